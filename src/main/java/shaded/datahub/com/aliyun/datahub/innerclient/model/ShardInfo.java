/*
 * Pairs a shard id with an address. Unlike the response models, the JSON keys are lowercase
 * "shard" and "address", so renaming them breaks parsing.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Lowercase keys, parsed as part of ConsumerPlan's JSON.
 */
public class ShardInfo {
    @JsonProperty("shard")
    private String shardId;

    @JsonProperty("address")
    private String address;

    public String getShardId() {
        return shardId;
    }

    public String getAddress() {
        return address;
    }
}
