package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.model.ListShardResult;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.ShardMeta;

/** Stand-in for the DataHub client library: the topic's shards, listed again when older than a minute or on demand. */
public class ShardManager {
    private static final long REFRESH_MS = 60_000;
    private final DatahubClient metaClient;
    private final String project;
    private final String topic;
    private volatile ShardMeta shardMeta;
    private volatile long updated;

    public ShardManager(DatahubClient metaClient, String project, String topic) {
        this.metaClient = metaClient;
        this.project = project;
        this.topic = topic;
    }

    public ShardMeta getShardMeta() {
        if (shardMeta == null || System.currentTimeMillis() - updated > REFRESH_MS) {
            triggerUpdateAndWait();
        }
        return shardMeta;
    }

    public synchronized void triggerUpdateAndWait() {
        ListShardResult result = metaClient.listShard(project, topic);
        shardMeta = new ShardMeta(result.getShards(), result.getProtocol());
        updated = System.currentTimeMillis();
    }
}
