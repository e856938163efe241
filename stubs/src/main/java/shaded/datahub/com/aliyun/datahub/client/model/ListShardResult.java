package shaded.datahub.com.aliyun.datahub.client.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: the shards of a topic and the protocol to reach their addresses. */
public class ListShardResult extends BaseResult {
    @JsonProperty("Shards") private List<ShardEntry> shards;
    @JsonProperty("Protocol") private String protocol;

    public List<ShardEntry> getShards() { return shards; }
    public String getProtocol() { return protocol; }
}
