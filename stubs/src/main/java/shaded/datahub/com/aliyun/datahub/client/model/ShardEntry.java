package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: a shard of a topic with its state and serving address (host:port). */
public class ShardEntry {
    @JsonProperty("ShardId") private String shardId;
    @JsonProperty("State") private ShardState state;
    @JsonProperty("Address") private String address;

    public String getShardId() { return shardId; }
    public ShardState getState() { return state; }
    public String getAddress() { return address; }
}
