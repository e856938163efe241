package shaded.datahub.com.aliyun.datahub.clientlibrary.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shaded.datahub.com.aliyun.datahub.client.model.ShardEntry;
import shaded.datahub.com.aliyun.datahub.client.model.ShardState;

/** Stand-in for the DataHub client library: shard ids (all and active), shard addresses and the data protocol. */
public class ShardMeta {
    private final List<String> shardIds = new ArrayList<>();
    private final List<String> activeShardIds = new ArrayList<>();
    private final Map<String, String> addressMap = new HashMap<>();
    private final Set<String> addressSet = new HashSet<>();
    private final String protocol;

    public ShardMeta(List<ShardEntry> shards, String protocol) {
        this.protocol = protocol == null ? "http" : protocol;
        for (ShardEntry shard : shards) {
            shardIds.add(shard.getShardId());
            if (shard.getState() == ShardState.ACTIVE) {
                activeShardIds.add(shard.getShardId());
            }
            if (shard.getAddress() != null) {
                addressMap.put(shard.getShardId(), shard.getAddress());
                // keyed like the per-address client cache: protocol#address
                addressSet.add(this.protocol + "#" + shard.getAddress());
            }
        }
    }

    public List<String> getShardIds() {
        return shardIds;
    }

    public List<String> getActiveShardIds() {
        return activeShardIds;
    }

    public Map<String, String> getAddressMap() {
        return addressMap;
    }

    public Set<String> getAddressSet() {
        return addressSet;
    }

    public String getProtocol() {
        return protocol;
    }
}
