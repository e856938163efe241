package shaded.datahub.com.aliyun.datahub.clientlibrary.consumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.exception.SeekOutOfRangeException;
import shaded.datahub.com.aliyun.datahub.client.exception.ShardSealedException;
import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordKey;
import shaded.datahub.com.aliyun.datahub.client.model.SubscriptionOffset;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelper;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.DataClientImpl;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ConsumerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ExceptionRetryer;
import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.ReadInterceptor;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.Offset;

/**
 * Stand-in for the DataHub client library: reads the given shards (all shards when the map is
 * empty) after the subscription's committed offset, else from the given offset, else from the
 * oldest record. With a subscription it opens a session and commits the offsets of acked records
 * (every record read counts as acked under auto commit).
 */
public class Consumer {
    private static final Logger LOG = LoggerFactory.getLogger(Consumer.class);
    private static final int FETCH_SIZE = 100;
    private static final long COMMIT_INTERVAL_MS = 5_000;

    private final ClientHelper helper;
    private final String project;
    private final String topic;
    private final String subId;
    private final boolean autoCommit;
    private final ReadInterceptor interceptor;
    private final List<ShardReader> readers = new ArrayList<>();
    private int turn;
    private long lastCommit = System.currentTimeMillis();

    public Consumer(String project, String topic, String subId, Map<String, Offset> offsetMap, ConsumerConfig config) {
        this.helper = config.getClientHelperBuilder().setProject(project).setTopic(topic).setSubId(subId).build();
        this.project = project;
        this.topic = topic;
        this.subId = subId;
        this.autoCommit = config.isAutoCommit();
        this.interceptor = config.getInterceptorBuilder().buildReadInterceptor();
        List<String> shardIds = offsetMap.isEmpty()
            ? helper.getShardManager().getShardMeta().getShardIds() : new ArrayList<>(offsetMap.keySet());
        Map<String, SubscriptionOffset> session = subId == null ? Collections.emptyMap()
            : metaClient().openSubscriptionSession(project, topic, subId, shardIds).getOffsets();
        for (String shardId : shardIds) {
            readers.add(new ShardReader(shardId, offsetMap.get(shardId), session.get(shardId)));
        }
    }

    /** The next record of the shards in turn, or null when none has one; errors are retried maxRetry times. */
    public RecordEntry read(int maxRetry) {
        if (System.currentTimeMillis() - lastCommit >= COMMIT_INTERVAL_MS) {
            commit();
        }
        for (int i = 0; i < readers.size(); i++) {
            ShardReader reader = readers.get(turn++ % readers.size());
            if (reader.buffer.isEmpty() && !reader.sealed) {
                fetch(reader, maxRetry);
            }
            RecordEntry record = reader.buffer.poll();
            if (record != null) {
                if (autoCommit) {
                    record.getKey().ack();
                }
                return record;
            }
        }
        return null;
    }

    /** Commits what was acked (errors are only logged) and lets go of the clients. */
    public void close() {
        try {
            commit();
        } catch (DatahubClientException e) {
            LOG.warn("commit on close failed", e);
        }
        helper.close();
    }

    private DatahubClient metaClient() {
        return helper.getClientProvider().getMetaClient();
    }

    private void fetch(ShardReader reader, int maxRetry) {
        DataClientImpl data = helper.getDataClient();
        for (int retry = 0; ; retry++) {
            try {
                if (reader.cursor == null) {
                    reader.cursor = reader.startCursor(data);
                }
                GetRecordsResult result = data.getRecords(reader.shardId, reader.cursor, FETCH_SIZE);
                List<RecordEntry> records = new ArrayList<>();
                for (RecordEntry record : result.getRecords()) {
                    if (record.getSequence() > reader.skipTo) {
                        records.add(record);
                    }
                }
                // the reader moves on only once the interceptor has passed the batch
                List<RecordEntry> passed = records.isEmpty() ? records : interceptor.afterRead(records);
                reader.cursor = result.getNextCursor();
                if (!records.isEmpty()) {
                    RecordEntry last = records.get(records.size() - 1);
                    reader.lastSequence = last.getSequence();
                    reader.lastTimestamp = last.getSystemTime();
                }
                for (RecordEntry record : passed) {
                    Key key = new Key(record.getSequence(), record.getSystemTime());
                    record.setKey(key);
                    reader.keys.add(key);
                    reader.buffer.add(record);
                }
                return;
            } catch (ShardSealedException e) {
                reader.sealed = true;
                return;
            } catch (DatahubClientException e) {
                if (ExceptionRetryer.isFatalException(e) || retry >= maxRetry) {
                    throw e;
                }
                LOG.debug("read shard {} failed, retry", reader.shardId, e);
            }
        }
    }

    private void commit() {
        lastCommit = System.currentTimeMillis();
        Map<String, SubscriptionOffset> offsets = new HashMap<>();
        for (ShardReader reader : readers) {
            reader.advance();
            if (reader.session != null && reader.doneSequence > reader.committed) {
                offsets.put(reader.shardId, new SubscriptionOffset().setSequence(reader.doneSequence)
                    .setTimestamp(reader.doneTimestamp).setSessionId(reader.session.getSessionId())
                    .setVersionId(reader.session.getVersionId()));
            }
        }
        if (subId != null && !offsets.isEmpty()) {
            metaClient().commitSubscriptionOffset(project, topic, subId, offsets);
            for (ShardReader reader : readers) {
                reader.committed = reader.doneSequence;
            }
        }
    }

    /** Acked flag of one record handed out. */
    private static final class Key implements RecordKey {
        private final long sequence;
        private final long timestamp;
        private volatile boolean acked;

        Key(long sequence, long timestamp) {
            this.sequence = sequence;
            this.timestamp = timestamp;
        }

        @Override
        public void ack() {
            acked = true;
        }
    }

    /** Read position, buffered records and keys (in read order) of one shard. */
    private static final class ShardReader {
        final String shardId;
        final Offset start;
        final SubscriptionOffset session;
        final ArrayDeque<RecordEntry> buffer = new ArrayDeque<>();
        final ArrayDeque<Key> keys = new ArrayDeque<>();
        String cursor;
        boolean sealed;
        long skipTo = -1;
        long committed = -1;
        long lastSequence = -1;
        long lastTimestamp = -1;
        long doneSequence = -1;
        long doneTimestamp = -1;

        ShardReader(String shardId, Offset given, SubscriptionOffset session) {
            this.shardId = shardId;
            this.session = session;
            if (session != null && (session.getSequence() >= 0 || session.getTimestamp() >= 0)) {
                // the subscription's offset wins: resume after the committed record
                given = new Offset(session.getSequence(), session.getTimestamp());
                skipTo = session.getSequence();
            }
            this.start = given;
            if (session != null) {
                committed = doneSequence = lastSequence = session.getSequence();
                doneTimestamp = lastTimestamp = session.getTimestamp();
            }
        }

        String startCursor(DataClientImpl data) {
            if (start != null && start.getCursor() != null) {
                return start.getCursor();
            }
            try {
                if (start != null && start.getSequence() >= 0) {
                    return data.getCursor(shardId, CursorType.SEQUENCE, start.getSequence()).getCursor();
                }
                if (start != null && start.getTimestamp() >= 0) {
                    return data.getCursor(shardId, CursorType.SYSTEM_TIME, start.getTimestamp()).getCursor();
                }
            } catch (SeekOutOfRangeException e) {
                LOG.info("offset of shard {} out of range, read from the oldest record", shardId);
            }
            return data.getCursor(shardId, CursorType.OLDEST, 0).getCursor();
        }

        /** Moves the done point past the acked records; a record split in parts (same sequence) is done when all are. */
        void advance() {
            Key last = null;
            while (!keys.isEmpty() && keys.peek().acked) {
                last = keys.poll();
            }
            if (keys.isEmpty()) {
                doneSequence = lastSequence;
                doneTimestamp = lastTimestamp;
            } else if (last != null) {
                doneSequence = last.sequence == keys.peek().sequence ? last.sequence - 1 : last.sequence;
                doneTimestamp = last.timestamp;
            }
        }
    }
}
