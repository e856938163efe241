/*
 * Wraps DatahubSourceFunction so the table source emits rows. Each record the source collects goes
 * through the parser, and every row the parser yields goes to the outer context. Runtime context,
 * state initialization, open, snapshot, cancel and close are forwarded to the source, so the
 * source keeps its own checkpointed progress and lifecycle inside this function.
 */
package com.alibaba.ververica.connectors.datahub.source;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.source.RichParallelSourceFunction;
import org.apache.flink.streaming.api.watermark.Watermark;
import org.apache.flink.table.data.RowData;
import org.apache.flink.util.Collector;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** The table source's function: runs DatahubSourceFunction and turns each record into rows with the parser. */
public class DatahubRowDataSourceAdapter extends RichParallelSourceFunction<RowData> implements CheckpointedFunction {

    private static final long serialVersionUID = 1L;
    private final DatahubSourceFunction source;
    private final DatahubParser parser;

    public DatahubRowDataSourceAdapter(DatahubSourceFunction source, DatahubParser parser) {
        this.source = source;
        this.parser = parser;
    }

    @Override
    public void setRuntimeContext(RuntimeContext context) {
        super.setRuntimeContext(context);
        // Forwarded so that getRuntimeContext on the inner source returns this task's context.
        source.setRuntimeContext(context);
    }

    @Override
    public void initializeState(FunctionInitializationContext context) throws Exception {
        source.initializeState(context);
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        // The source opens first, then the parser is opened with this function's context.
        source.open(parameters);
        parser.open(getRuntimeContext());
    }

    @Override
    public void run(SourceContext<RowData> ctx) throws Exception {
        Collector<RowData> rows = new Collector<RowData>() {
            @Override
            public void collect(RowData row) {
                ctx.collect(row);
            }

            @Override
            public void close() {
            }
        };
        source.run(new SourceContext<RecordEntry>() {
            @Override
            public void collect(RecordEntry record) {
                try {
                    // Parsing runs inside the source's collect call, on the source's thread. A
                    // parse failure stops the source, with the shard id in the message.
                    parser.parse(record, rows);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot parse a record of shard " + record.getShardId(), e);
                }
            }

            @Override
            public void collectWithTimestamp(RecordEntry record, long timestamp) {
                // The timestamp is dropped and rows are emitted without it.
                collect(record);
            }

            @Override
            public void emitWatermark(Watermark mark) {
                ctx.emitWatermark(mark);
            }

            @Override
            public void markAsTemporarilyIdle() {
                ctx.markAsTemporarilyIdle();
            }

            @Override
            public Object getCheckpointLock() {
                // Returns the outer lock, so the source synchronizes on the same lock this
                // function's checkpoints use.
                return ctx.getCheckpointLock();
            }

            @Override
            public void close() {
                ctx.close();
            }
        });
    }

    @Override
    public void snapshotState(FunctionSnapshotContext context) throws Exception {
        source.snapshotState(context);
    }

    @Override
    public void cancel() {
        source.cancel();
    }

    @Override
    public void close() throws Exception {
        source.close();
    }
}
