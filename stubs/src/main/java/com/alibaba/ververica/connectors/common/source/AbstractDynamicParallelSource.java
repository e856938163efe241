package com.alibaba.ververica.connectors.common.source;

import com.alibaba.ververica.connectors.common.source.reader.RecordReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.source.RichParallelSourceFunction;
import org.apache.flink.util.InstantiationUtil;

/**
 * Stand-in for connector-common's parallel source over splits. Each subtask takes its splits
 * (createInputSplitsForCurrentSubTask, or reAssignInputSplitsForCurrentSubTask with every
 * split's progress after a restore), runs one {@link RecordReader} per split in its own thread
 * and emits the messages under the checkpoint lock. The progress of every split is kept in union
 * list state, so a restore at another parallelism sees all of it. When all readers are finished
 * the source ends if exit after read finished is enabled, else it idles until cancelled.
 */
public abstract class AbstractDynamicParallelSource<T, CURSOR> extends RichParallelSourceFunction<T>
        implements CheckpointedFunction {

    private static final long serialVersionUID = 1L;

    private boolean exitAfterReadFinished;
    private transient ListState<byte[]> state;
    private transient List<InnerProgress<CURSOR>> restored;
    private transient List<InnerProgress<CURSOR>> progress;
    private transient List<RecordReader<T, CURSOR>> readers;
    private transient volatile boolean running;
    private transient volatile Throwable error;
    private transient int active;

    public abstract RecordReader<T, CURSOR> createReader(Configuration config) throws IOException;

    public abstract InputSplit[] createInputSplitsForCurrentSubTask(
            int numberOfParallelSubTasks, int indexOfThisSubTask) throws IOException;

    public abstract List<Tuple2<InputSplit, CURSOR>> reAssignInputSplitsForCurrentSubTask(
            int numberOfParallelSubTasks, int indexOfThisSubTask, List<InnerProgress<CURSOR>> allSplitsInState)
            throws IOException;

    public abstract List<String> getPartitionList() throws Exception;

    public void enableExitAfterReadFinished() {
        this.exitAfterReadFinished = true;
    }

    @Override
    public void initializeState(FunctionInitializationContext context) throws Exception {
        state = context.getOperatorStateStore().getUnionListState(
                new ListStateDescriptor<>("split-progress", byte[].class));
        if (context.isRestored()) {
            restored = new ArrayList<>();
            for (byte[] bytes : state.get()) {
                restored.add(InstantiationUtil.deserializeObject(bytes, getRuntimeContext().getUserCodeClassLoader()));
            }
        }
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        running = true;
        int parallelism = getRuntimeContext().getNumberOfParallelSubtasks();
        int index = getRuntimeContext().getIndexOfThisSubtask();
        List<Tuple2<InputSplit, CURSOR>> assigned = new ArrayList<>();
        if (restored != null) {
            assigned.addAll(reAssignInputSplitsForCurrentSubTask(parallelism, index, restored));
        } else {
            for (InputSplit split : createInputSplitsForCurrentSubTask(parallelism, index)) {
                assigned.add(Tuple2.of(split, null));
            }
        }
        progress = new ArrayList<>();
        readers = new ArrayList<>();
        for (Tuple2<InputSplit, CURSOR> split : assigned) {
            RecordReader<T, CURSOR> reader = createReader(parameters);
            readers.add(reader);
            reader.open(split.f0, getRuntimeContext());
            if (split.f1 != null) {
                reader.seek(split.f1);
            }
            progress.add(new InnerProgress<>(split.f0, split.f1));
        }
    }

    @Override
    public void run(SourceContext<T> ctx) throws Exception {
        List<Thread> threads = new ArrayList<>();
        synchronized (this) {
            active = readers.size();
        }
        for (int i = 0; i < readers.size(); i++) {
            RecordReader<T, CURSOR> reader = readers.get(i);
            InnerProgress<CURSOR> splitProgress = progress.get(i);
            Thread thread = new Thread(() -> read(ctx, reader, splitProgress),
                    getRuntimeContext().getTaskNameWithSubtasks() + "-reader-" + i);
            thread.setDaemon(true);
            threads.add(thread);
            thread.start();
        }
        try {
            synchronized (this) {
                while (running && error == null && (active > 0 || !exitAfterReadFinished)) {
                    wait();
                }
            }
        } finally {
            running = false;
            threads.forEach(Thread::interrupt);
            for (Thread thread : threads) {
                thread.join(5000);
            }
        }
        if (error != null) {
            throw new IOException("Reading a split failed", error);
        }
    }

    private void read(SourceContext<T> ctx, RecordReader<T, CURSOR> reader, InnerProgress<CURSOR> splitProgress) {
        try {
            while (running && reader.next()) {
                synchronized (ctx.getCheckpointLock()) {
                    ctx.collect(reader.getMessage());
                    splitProgress.cursor = reader.getProgress();
                }
            }
        } catch (Throwable t) {
            if (running) {
                error = t;
            }
        } finally {
            synchronized (this) {
                active--;
                notifyAll();
            }
        }
    }

    @Override
    public void snapshotState(FunctionSnapshotContext context) throws Exception {
        state.clear();
        List<InnerProgress<CURSOR>> current = progress != null ? progress : restored;
        if (current != null) {
            for (InnerProgress<CURSOR> p : current) {
                if (p.cursor != null) {
                    state.add(InstantiationUtil.serializeObject(p));
                }
            }
        }
    }

    @Override
    public void cancel() {
        running = false;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void close() throws Exception {
        cancel();
        if (readers != null) {
            for (RecordReader<T, CURSOR> reader : readers) {
                reader.close();
            }
        }
    }

    /** The saved position of one split: the split and the reader's cursor after its last message. */
    public static class InnerProgress<CURSOR> implements Serializable {

        private static final long serialVersionUID = 1L;
        private final InputSplit inputSplit;
        private CURSOR cursor;

        public InnerProgress(InputSplit inputSplit, CURSOR cursor) {
            this.inputSplit = inputSplit;
            this.cursor = cursor;
        }

        public InputSplit getInputSplit() {
            return inputSplit;
        }

        public CURSOR getCursor() {
            return cursor;
        }
    }
}
