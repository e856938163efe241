/*
 * Lets Flink hand one Datahub shard to a reader as an InputSplit. getSplitNumber serves Flink's
 * split bookkeeping, and getShardId tells the reader which shard to open. Both values are fixed in
 * the constructor, so a split never changes after it is built.
 */
package com.alibaba.ververica.connectors.datahub.source;

import org.apache.flink.core.io.InputSplit;

/** One shard of a topic: the split number and the shard id. */
public class DatahubShardInputSplit implements InputSplit {

    private static final long serialVersionUID = 1L;
    private final int splitNumber;
    private final String shardId;

    public DatahubShardInputSplit(int splitNumber, String shardId) {
        this.splitNumber = splitNumber;
        this.shardId = shardId;
    }

    @Override
    public int getSplitNumber() {
        return splitNumber;
    }

    public String getShardId() {
        return shardId;
    }

    @Override
    public String toString() {
        return "DatahubShardInputSplit{" + splitNumber + ", shard " + shardId + "}";
    }
}
