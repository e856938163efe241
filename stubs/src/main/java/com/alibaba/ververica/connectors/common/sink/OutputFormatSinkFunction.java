package com.alibaba.ververica.connectors.common.sink;

import java.io.Flushable;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.io.OutputFormat;
import org.apache.flink.api.common.io.RichOutputFormat;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;

/**
 * Stand-in for connector-common's sink over an OutputFormat: opens it on the task, writes every
 * value, and on each checkpoint flushes it when it is {@link Flushable}, so checkpointed values
 * are written.
 */
public class OutputFormatSinkFunction<IN> extends RichSinkFunction<IN> implements CheckpointedFunction {

    private static final long serialVersionUID = 1L;
    private final OutputFormat<IN> outputFormat;

    public OutputFormatSinkFunction(OutputFormat<IN> outputFormat) {
        this.outputFormat = outputFormat;
    }

    public OutputFormat<IN> getOutputFormat() {
        return outputFormat;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        RuntimeContext context = getRuntimeContext();
        if (outputFormat instanceof RichOutputFormat) {
            ((RichOutputFormat<IN>) outputFormat).setRuntimeContext(context);
        }
        outputFormat.configure(parameters);
        outputFormat.open(new OutputFormat.InitializationContext() {
            @Override
            public int getNumTasks() {
                return context.getNumberOfParallelSubtasks();
            }

            @Override
            public int getTaskNumber() {
                return context.getIndexOfThisSubtask();
            }

            @Override
            public int getAttemptNumber() {
                return context.getAttemptNumber();
            }
        });
    }

    @Override
    public void invoke(IN value, Context context) throws Exception {
        outputFormat.writeRecord(value);
    }

    @Override
    public void snapshotState(FunctionSnapshotContext context) throws Exception {
        if (outputFormat instanceof Flushable) {
            ((Flushable) outputFormat).flush();
        }
    }

    @Override
    public void initializeState(FunctionInitializationContext context) {
    }

    @Override
    public void close() throws Exception {
        outputFormat.close();
    }
}
