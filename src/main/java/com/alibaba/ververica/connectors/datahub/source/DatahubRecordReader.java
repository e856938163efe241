/*
 * Reads one shard as a stream. next takes records from a local queue and refills it with
 * getRecords calls, and each client call is wrapped in a timed retry. The client helper and the
 * first cursor are built lazily on the first fetch, so open only prepares the config, and seek
 * takes effect on the start position only if it comes before that fetch. The first cursor starts
 * at the restored sequence, else at startTimeInMs, else at the oldest record. Reading ends when
 * the shard is sealed, when a record is newer than stopTimeInMs, or when the shard is caught up
 * after stopTimeInMs has passed on the wall clock.
 */
package com.alibaba.ververica.connectors.datahub.source;

import com.alibaba.ververica.connectors.common.source.reader.RecordReader;
import com.alibaba.ververica.connectors.datahub.DatahubClientProvider;
import com.alibaba.ververica.connectors.datahub.DatahubClientProviderBuilder;
import com.alibaba.ververica.connectors.datahub.DatahubUtils;

import java.util.ArrayDeque;
import java.util.function.Supplier;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.exception.SeekOutOfRangeException;
import shaded.datahub.com.aliyun.datahub.client.exception.ShardSealedException;
import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelper;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ConsumerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalConsumerConfig;

/**
 * Reads the records of one shard through the client library (a ConsumerConfig in public run
 * mode, an InternalConsumerConfig otherwise). The progress is the sequence of the last record
 * returned, -1 before the first.
 */
public class DatahubRecordReader implements RecordReader<RecordEntry, Long> {

    private static final Logger LOG = LoggerFactory.getLogger(DatahubRecordReader.class);

    private final String endpoint;
    private final String projectName;
    private final String topicName;
    private final String subId;
    private final String accessId;
    private final String accessKey;
    private final String runMode;
    private final boolean enableSchemaRegistry;
    private final Configuration properties;
    private final int shardCount;
    private final long startTimeInMs;
    private final long stopTimeInMs;
    /**
     * The tuning values below stay at zero unless their setters are called.
     */
    private int requestTimeout;
    private int maxFetchSize;
    private int maxBufferSize;
    private int retryInterval;
    private int retryTimeout;
    private int fetchLatestDelay;
    private CompressType compressType;
    private String jobId;

    /**
     * Records that were fetched but not yet returned by next, already filtered to sequences above
     * lastSequence.
     */
    private final ArrayDeque<RecordEntry> buffer = new ArrayDeque<>();
    private BaseConfig config;
    private ClientHelper clientHelper;
    private String shardId;
    /**
     * Cursor for the next getRecords call; null until the first fetch.
     */
    private String cursor;
    private RecordEntry current;
    private long lastSequence = -1;
    /**
     * Set once the shard is sealed or past the stop time. After that, next returns false without
     * fetching.
     */
    private boolean finished;

    public DatahubRecordReader(String endpoint, String projectName, String topicName, String subId,
            String accessId, String accessKey, String runMode, boolean enableSchemaRegistry,
            int shardCount, long startTimeInMs, long stopTimeInMs) {
        this(endpoint, projectName, topicName, subId, accessId, accessKey, runMode, enableSchemaRegistry,
                new Configuration(), shardCount, startTimeInMs, stopTimeInMs);
    }

    public DatahubRecordReader(String endpoint, String projectName, String topicName, String subId,
            String runMode, boolean enableSchemaRegistry, Configuration properties,
            int shardCount, long startTimeInMs, long stopTimeInMs) {
        this(endpoint, projectName, topicName, subId, null, null, runMode, enableSchemaRegistry,
                properties, shardCount, startTimeInMs, stopTimeInMs);
    }

    private DatahubRecordReader(String endpoint, String projectName, String topicName, String subId,
            String accessId, String accessKey, String runMode, boolean enableSchemaRegistry,
            Configuration properties, int shardCount, long startTimeInMs, long stopTimeInMs) {
        this.endpoint = endpoint;
        this.projectName = projectName;
        this.topicName = topicName;
        this.subId = subId;
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.runMode = runMode;
        this.enableSchemaRegistry = enableSchemaRegistry;
        this.properties = properties;
        this.shardCount = shardCount;
        this.startTimeInMs = startTimeInMs;
        this.stopTimeInMs = stopTimeInMs;
    }

    public DatahubRecordReader setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
        return this;
    }

    public DatahubRecordReader setMaxFetchSize(int maxFetchSize) {
        this.maxFetchSize = maxFetchSize;
        return this;
    }

    public DatahubRecordReader setMaxBufferSize(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
        return this;
    }

    public DatahubRecordReader setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public DatahubRecordReader setRetryTimeout(int retryTimeout) {
        this.retryTimeout = retryTimeout;
        return this;
    }

    public DatahubRecordReader setFetchLatestDelay(int fetchLatestDelay) {
        this.fetchLatestDelay = fetchLatestDelay;
        return this;
    }

    /** The source function's meta client provider; reads use providers built per config instead. */
    public DatahubRecordReader setClientProvider(DatahubClientProvider clientProvider) {
        return this;
    }

    public DatahubRecordReader setCompressType(CompressType compressType) {
        this.compressType = compressType;
        return this;
    }

    public DatahubRecordReader setJobId(String jobId) {
        this.jobId = jobId;
        return this;
    }

    @Override
    public void open(InputSplit split, RuntimeContext context) {
        // The split must be a DatahubShardInputSplit; any other type fails with
        // ClassCastException.
        this.shardId = ((DatahubShardInputSplit) split).getShardId();
        config = DatahubUtils.isPublicMode(runMode)
                ? new ConsumerConfig(endpoint, accessId, accessKey)
                : new InternalConsumerConfig(endpoint, accessId, accessKey);
        new DatahubClientProviderBuilder(config, properties, accessId, accessKey); // registers itself on the config
        config.setEnableSchemaRegistry(enableSchemaRegistry);
        config.setUserAgent(DatahubUtils.DATAHUB_USER_AGENT);
        // The same timeout bounds both connecting and reading.
        config.getHttpConfig().setReadTimeout(requestTimeout).setConnTimeout(requestTimeout);
        if (compressType != null) {
            config.getHttpConfig().setCompressType(compressType);
        }
        LOG.info("Job {} reads shard {} of {} in {}/{} (run mode {})",
                jobId, shardId, shardCount, projectName, topicName, runMode);
    }

    @Override
    public void seek(Long sequence) {
        // A null restored progress means no position, so the first cursor falls back to the start
        // time or the oldest record.
        lastSequence = sequence == null ? -1 : sequence;
    }

    @Override
    public boolean next() throws InterruptedException {
        // A fetch may add nothing, for example when every record is at or below lastSequence or
        // the shard is caught up. So this loops until a record arrives or the shard ends.
        while (buffer.isEmpty()) {
            if (finished || !fetch()) {
                return false;
            }
        }
        current = buffer.poll();
        // The stop check uses the record's system time. The first record past stopTimeInMs ends
        // the shard, the rest of the buffer is dropped, and progress stays at the previous record.
        if (stopTimeInMs > 0 && current.getSystemTime() > stopTimeInMs) {
            finished = true;
            buffer.clear();
            return false;
        }
        // Progress advances only for records that are returned.
        lastSequence = current.getSequence();
        return true;
    }

    /** One read call; false when the shard is finished. */
    private boolean fetch() throws InterruptedException {
        // Built lazily with retries, so a failing connection shows up in next rather than in open.
        if (clientHelper == null) {
            clientHelper = retry(() -> config.getClientHelperBuilder()
                    .setProject(projectName).setTopic(topicName).setSubId(subId).build());
        }
        if (cursor == null) {
            cursor = retry(this::firstCursor);
        }
        GetRecordsResult result;
        try {
            // Example: maxFetchSize 1000 and maxBufferSize 500 ask for 500 records, and both left
            // at zero still ask for one.
            result = retry(() -> clientHelper.getDataClient()
                    .getRecords(shardId, cursor, Math.max(1, Math.min(maxFetchSize, maxBufferSize))));
        } catch (ShardSealedException e) {
            LOG.info("Shard {} is closed and fully read", shardId);
            // Sets finished and returns false in one step.
            return !(finished = true);
        }
        for (RecordEntry record : result.getRecords()) {
            // Drops records at or below the last returned sequence, so nothing already emitted is
            // emitted again after a seek.
            if (record.getSequence() > lastSequence) {
                // Sets the shard id on the record so later code, such as the properties
                // DatahubParser builds, can read it.
                record.setShardId(shardId);
                buffer.add(record);
            }
        }
        // An empty result whose next cursor equals the current one means the shard is caught up.
        if (result.getRecords().isEmpty() && cursor.equals(result.getNextCursor())) {
            // Here the stop time is compared with the wall clock, because there is no record to
            // compare with.
            if (stopTimeInMs > 0 && System.currentTimeMillis() > stopTimeInMs) {
                return !(finished = true);
            }
            // Waits before polling a caught-up shard again. With fetchLatestDelay left at zero it
            // polls again at once.
            Thread.sleep(fetchLatestDelay);
        }
        // The cursor moves on only after any sleep. The retried getRecords lambda reads this field
        // on its next call.
        cursor = result.getNextCursor();
        return true;
    }

    private String firstCursor() {
        try {
            // A restored sequence takes priority over the start time, and a start time of zero or
            // less counts as none.
            if (lastSequence >= 0) {
                return clientHelper.getDataClient().getCursor(shardId, CursorType.SEQUENCE, lastSequence).getCursor();
            } else if (startTimeInMs > 0) {
                return clientHelper.getDataClient().getCursor(shardId, CursorType.SYSTEM_TIME, startTimeInMs).getCursor();
            }
        } catch (SeekOutOfRangeException e) {
            LOG.warn("Shard {}: start position out of range, reading from the oldest record", shardId);
        }
        return clientHelper.getDataClient().getCursor(shardId, CursorType.OLDEST, 0).getCursor();
    }

    /** Runs the call, retrying every retryInterval until retryTimeout; a closed shard is not retried. */
    private <T> T retry(Supplier<T> call) throws InterruptedException {
        // Example: retryTimeout 5000 and retryInterval 1000 allow about five sleeps before the
        // last error is rethrown. Exceptions other than DatahubClientException are not retried.
        long deadline = System.currentTimeMillis() + retryTimeout;
        while (true) {
            try {
                return call.get();
            } catch (ShardSealedException e) {
                // Rethrown at once so that fetch can treat the shard as finished.
                throw e;
            } catch (DatahubClientException e) {
                if (System.currentTimeMillis() + retryInterval > deadline) {
                    throw e;
                }
                LOG.warn("Shard {}: call failed, retrying in {} ms: {}", shardId, retryInterval, e.getMessage());
                Thread.sleep(retryInterval);
            }
        }
    }

    @Override
    public RecordEntry getMessage() {
        return current;
    }

    @Override
    public Long getProgress() {
        return lastSequence;
    }

    @Override
    public void close() {
        // Null when no fetch ever ran.
        if (clientHelper != null) {
            clientHelper.close();
        }
    }
}
