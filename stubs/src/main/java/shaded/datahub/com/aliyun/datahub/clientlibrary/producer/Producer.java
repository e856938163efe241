package shaded.datahub.com.aliyun.datahub.clientlibrary.producer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.exception.ShardNotFoundException;
import shaded.datahub.com.aliyun.datahub.client.exception.ShardSealedException;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelper;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ProducerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ClientException;
import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ExceptionRetryer;
import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.WriteInterceptor;

/**
 * Stand-in for the DataHub client library: writes batches through the write interceptor to the
 * active shards in turn, retrying on another shard after errors; with a heartbeat generator, a
 * timer writes a heartbeat to every active shard that had no write for a while.
 */
public class Producer {
    private static final Logger LOG = LoggerFactory.getLogger(Producer.class);
    private static final long HEARTBEAT_INTERVAL_MS = 5_000;

    private final ClientHelper helper;
    private final WriteInterceptor interceptor;
    private final HeartbeatGenerator heartbeatGenerator;
    private final Map<String, Long> lastWrite = new ConcurrentHashMap<>();
    private ScheduledExecutorService timer;
    private int turn;

    public Producer(String project, String topic, ProducerConfig config) {
        this.helper = config.getClientHelperBuilder().setProject(project).setTopic(topic).build();
        this.interceptor = config.getInterceptorBuilder().buildFor(project, topic);
        this.heartbeatGenerator = config.getHeartbeatGenerator();
        if (heartbeatGenerator != null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "producer-heartbeat");
                thread.setDaemon(true);
                return thread;
            });
            timer.scheduleWithFixedDelay(this::sendHeartbeats, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS,
                TimeUnit.MILLISECONDS);
        }
    }

    /** Writes the records to one shard and returns its id; errors are retried maxRetry times. */
    public String send(List<RecordEntry> records, int maxRetry) {
        List<RecordEntry> prepared = interceptor.beforeWrite(records);
        for (int retry = 0; ; retry++) {
            String shardId = nextShard();
            try {
                write(shardId, prepared);
                return shardId;
            } catch (DatahubClientException e) {
                if (e instanceof ShardSealedException || e instanceof ShardNotFoundException) {
                    helper.getShardManager().triggerUpdateAndWait();
                }
                if (ExceptionRetryer.isFatalException(e) || retry >= maxRetry) {
                    throw e;
                }
                LOG.debug("write to shard {} failed, retry", shardId, e);
            }
        }
    }

    public void close() {
        if (timer != null) {
            timer.shutdownNow();
        }
        helper.close();
    }

    private synchronized String nextShard() {
        List<String> shards = helper.getShardManager().getShardMeta().getActiveShardIds();
        if (shards.isEmpty()) {
            throw new ClientException("no active shard");
        }
        return shards.get(turn++ % shards.size());
    }

    private void write(String shardId, List<RecordEntry> records) {
        helper.getDataClient().putRecordsByShard(shardId, records);
        lastWrite.put(shardId, System.currentTimeMillis());
    }

    private void sendHeartbeats() {
        long now = System.currentTimeMillis();
        for (String shardId : helper.getShardManager().getShardMeta().getActiveShardIds()) {
            if (now - lastWrite.getOrDefault(shardId, 0L) >= HEARTBEAT_INTERVAL_MS) {
                try {
                    write(shardId, interceptor.beforeWrite(Collections.singletonList(heartbeatGenerator.genHeartbeat())));
                } catch (RuntimeException e) {
                    LOG.debug("heartbeat to shard {} failed", shardId, e);
                }
            }
        }
    }
}
