package com.alibaba.ververica.connectors.common.source.reader;

import java.io.IOException;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.core.io.InputSplit;

/**
 * Stand-in for connector-common's split reader: reads the messages of one split for
 * AbstractDynamicParallelSource, which runs each reader in its own thread.
 */
public interface RecordReader<OUT, CURSOR> {

    /** Opens the reader on its split; called once before seek and next. */
    void open(InputSplit split, RuntimeContext context) throws IOException;

    /**
     * Called after open only when the split comes from restored state (or the subclass's
     * reassignment): the reader continues after this cursor.
     */
    void seek(CURSOR cursor) throws IOException;

    /**
     * Waits for the next message; true when one is ready in getMessage(), false once the split
     * is finished for good. Must end promptly (return false or throw) when the thread is
     * interrupted.
     */
    boolean next() throws IOException, InterruptedException;

    OUT getMessage();

    /** The cursor after the last message returned by next(); it is checkpointed. */
    CURSOR getProgress() throws IOException;

    void close() throws IOException;
}
