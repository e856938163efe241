/*
 * Consumes Datahub shards as a dynamically parallel Flink source. The topic's shard ids are
 * fetched through a client provider, sorted numerically and cached by initShardsList, so split
 * creation, split reassignment and reader creation all work from the same list. On a fresh start
 * splits come from SourceUtils.modAssign over shard positions; on restore the private modAssign
 * picks shards by numeric id and reuses saved cursors, using -1 for shards with no state.
 * createReader builds a DatahubRecordReader configured with the options set on this object, so the
 * setters must be called before it runs.
 */
package com.alibaba.ververica.connectors.datahub.source;

import com.alibaba.ververica.connectors.common.source.AbstractDynamicParallelSource;
import com.alibaba.ververica.connectors.common.source.SourceUtils;
import com.alibaba.ververica.connectors.common.source.reader.RecordReader;
import com.alibaba.ververica.connectors.datahub.DatahubClientProvider;
import com.alibaba.ververica.connectors.datahub.DatahubUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.auth.AliyunAccount;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.client.model.ListShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.ShardEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ClientProviderConfig;

/**
 * The source function to consume messages from Datahub. It takes the following parameters to
 * create a DatahubSourceFunction: endPoint/projectName/topic, subId, accessId/accessKey, runMode,
 * and the start/stop time of reading.
 */
public class DatahubSourceFunction extends
        AbstractDynamicParallelSource<RecordEntry, Long> {

    private static final long serialVersionUID = 1L;
    private static Logger logger = LoggerFactory.getLogger(DatahubSourceFunction.class);
    private String endpoint;
    // datahub parameters
    private String projectName;
    private String topicName;
    private String subId;
    private String accessId = null;
    private String accessKey = null;
    private String runMode;
    private boolean enableSchemaRegistry;

    private Configuration properties;

    private long startTimeInMs;
    private long stopTimeInMs;

    /**
     * Milliseconds, used for both the HTTP connect and read timeouts and passed on to each reader;
     * 30 000 by default.
     */
    private int requestTimeout = 30 * 1000;
    private int maxFetchSize = 50;
    private int maxBufferSize = 50;
    private int retryInterval = 1000;
    /**
     * Milliseconds; 30 * 60 * 1000 = 1 800 000, i.e. 30 minutes by default.
     */
    private int retryTimeout = 30 * 60 * 1000;
    private int fetchLatestDelay = 500;
    /**
     * Transient, so it is null after Java deserialization; getPartitionList rebuilds it when
     * needed.
     */
    private transient DatahubClientProvider clientProvider;
    /**
     * Sorted shard id strings, fetched once and refetched only while null or empty.
     */
    private List<String> initShardsList;
    private CompressType compressType;

    public DatahubSourceFunction(
            String endpoint,
            String projectName,
            String topicName,
            String subId,
            String accessId,
            String accessKey,
            String runMode,
            boolean enableSchemaRegistry,
            long startTimeInMs,
            long stopTimeInMs) {
        this(endpoint, projectName, topicName, subId, accessId, accessKey, runMode, enableSchemaRegistry, new Configuration(),
                startTimeInMs, stopTimeInMs);
    }

    public DatahubSourceFunction(
            String endpoint,
            String projectName,
            String topicName,
            String subId,
            String accessId,
            String accessKey,
            String runMode,
            boolean enableSchemaRegistry,
            Configuration properties,
            long startTimeInMs,
            long stopTimeInMs) {
        this.endpoint = endpoint;
        this.projectName = projectName;
        this.topicName = topicName;
        this.subId = subId;
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.runMode = runMode;
        this.enableSchemaRegistry = enableSchemaRegistry;
        this.startTimeInMs = startTimeInMs;
        this.stopTimeInMs = stopTimeInMs;
        this.properties = properties;
        // The provider is built eagerly using requestTimeout as it is at this point (the 30 s
        // default), so a later setRequestTimeout only reaches a provider rebuilt after
        // deserialization.
        this.clientProvider = createProvider();
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setMaxFetchSize(int maxFetchSize) {
        this.maxFetchSize = maxFetchSize;
    }

    public void setMaxBufferSize(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setRetryTimeout(int retryTimeout) {
        this.retryTimeout = retryTimeout;
    }

    public void setFetchLatestDelay(int fetchLatestDelay) {
        this.fetchLatestDelay = fetchLatestDelay;
    }

    public void setCompressType(CompressType compressType) {
        this.compressType = compressType;
    }

    @Override
    public RecordReader<RecordEntry, Long> createReader(Configuration config) throws IOException {
        // The reader is given the total shard count, so the list must be loaded before the reader
        // is built.
        initShardsList();

        DatahubRecordReader reader;
        // The reader receives explicit credentials only when both id and key are non-blank;
        // otherwise it is built from the configuration properties alone.
        if (!StringUtils.isNullOrWhitespaceOnly(accessId) && !StringUtils.isNullOrWhitespaceOnly(
                accessKey)) {
            reader =
                    new DatahubRecordReader(
                            endpoint,
                            projectName,
                            topicName,
                            subId,
                            accessId,
                            accessKey,
                            this.runMode,
                            this.enableSchemaRegistry,
                            initShardsList.size(),
                            startTimeInMs,
                            stopTimeInMs);
        } else {
            reader =
                    new DatahubRecordReader(
                            endpoint,
                            projectName,
                            topicName,
                            subId,
                            this.runMode,
                            this.enableSchemaRegistry,
                            properties,
                            initShardsList.size(),
                            startTimeInMs,
                            stopTimeInMs);
        }

        // Every option set on this function is copied onto the reader; the job id comes from the
        // runtime context, so this runs only inside an opened task.
        reader
                .setRequestTimeout(requestTimeout)
                .setMaxFetchSize(maxFetchSize)
                .setMaxBufferSize(maxBufferSize)
                .setRetryInterval(retryInterval)
                .setRetryTimeout(retryTimeout)
                .setFetchLatestDelay(fetchLatestDelay)
                .setClientProvider(clientProvider)
                .setCompressType(compressType)
                .setJobId(getRuntimeContext().getJobId().toString());

        return reader;
    }

    @Override
    public InputSplit[] createInputSplitsForCurrentSubTask(
            int numberOfParallelSubTasks, int indexOfThisSubTask)
            throws IOException {
        initShardsList();
        // Positions assigned below are indexes into the numerically sorted shard list.
        int totalPartitionCount = initShardsList.size();
        List<Integer> subscribedShardIndexList =
                SourceUtils.modAssign(
                        "datahub-" + projectName + ":" + topicName,
                        numberOfParallelSubTasks,
                        indexOfThisSubTask,
                        totalPartitionCount);

        DatahubShardInputSplit[] inputSplits =
                new DatahubShardInputSplit[subscribedShardIndexList.size()];
        int i = 0;
        for (Integer shardIndex : subscribedShardIndexList) {
            // Each split records the assigned position and the shard id found at that position in
            // the sorted list.
            inputSplits[i++] = new DatahubShardInputSplit(shardIndex, initShardsList.get(shardIndex));
        }
        return inputSplits;
    }

    @Override
    public List<Tuple2<InputSplit, Long>> reAssignInputSplitsForCurrentSubTask(int numberOfParallelSubTasks, int indexOfThisSubTask,
            List<InnerProgress<Long>> allSplitsInState) throws IOException {
        initShardsList();
        List<Tuple2<InputSplit, Long>> initProgress = new ArrayList<>();
        // On restore, shards are chosen by numeric id modulo the parallelism rather than by list
        // position.
        List<String> subscribedPartitions = modAssign(numberOfParallelSubTasks, indexOfThisSubTask);
        for (String shard : subscribedPartitions) {
            boolean existBefore = false;
            for (InnerProgress<Long> progress : allSplitsInState) {
                DatahubShardInputSplit split = (DatahubShardInputSplit) progress.getInputSplit();
                // just match the shard_id (String to int)
                if (Integer.parseInt(shard) == Integer.parseInt(split.getShardId())) {
                    logger.info("Current subTask [{}], split [{}], progress: [{}]", indexOfThisSubTask,
                            shard, progress.getCursor());
                    // The stored split object and its saved cursor are reused unchanged, so
                    // reading resumes where the checkpoint left off.
                    initProgress.add(new Tuple2(progress.getInputSplit(), progress.getCursor()));
                    existBefore = true;
                    break;
                }
            }
            if (!existBefore) {
                // A shard with no saved state gets a split whose index is its parsed numeric id.
                InputSplit inputSplit = new DatahubShardInputSplit(Integer.parseInt(shard), shard);
                // new split, we use -1 to progress.get() as the empty cursor
                logger.info("Current subTask [{}], new split [{}]", indexOfThisSubTask, inputSplit);
                // A cursor of -1 marks "no saved progress" for the reader.
                initProgress.add(Tuple2.of(inputSplit, -1L));
            }
        }
        return initProgress;
    }

    @Override
    public List<String> getPartitionList() throws Exception {
        List<String> shardIds = new ArrayList<>();
        // Covers the case where deserialization cleared the transient provider.
        if (null == this.clientProvider) {
            this.clientProvider = createProvider();
        }
        ListShardResult shardResult = this.clientProvider.getClient().listShard(this.projectName, this.topicName);
        for (ShardEntry shardEntry : shardResult.getShards()) {
            shardIds.add(shardEntry.getShardId());
        }
        // Numeric sort, e.g. "10", "2", "1" becomes "1", "2", "10"; a non-numeric id throws
        // NumberFormatException.
        shardIds.sort(Comparator.comparingInt(Integer::parseInt));
        return shardIds;
    }

    private void initShardsList () {
        // Any failure to list shards is logged and rethrown unchecked, so split creation and
        // reader creation fail instead of using an empty list.
        if (null == initShardsList || initShardsList.size() == 0) {
            try {
                initShardsList = this.getPartitionList();
            } catch (Exception e) {
                logger.error("init shard list failed", e);
                throw new RuntimeException(e);
            }
        }

    }

    @Override
    public String toString() {
        return String.format("%s:%s:%s", this.getClass().getSimpleName(), this.projectName, this.topicName);
    }

    private DatahubClientProvider createProvider() {
        // The same value bounds both connecting and reading.
        HttpConfig httpConfig = new HttpConfig()
                .setConnTimeout(requestTimeout)
                .setReadTimeout(requestTimeout);

        DatahubConfig datahubConfig = new DatahubConfig(endpoint, new AliyunAccount(accessId, accessKey));
        ClientProviderConfig config = new ClientProviderConfig(DatahubUtils.DATAHUB_USER_AGENT,
                subId, datahubConfig, httpConfig);
        // The credentials are passed again alongside the configuration properties and the client
        // config.
        return new DatahubClientProvider(accessId, accessKey, properties, config);
    }

    private List<String> modAssign(int consumerCount, int consumerIndex) {
        List<String> assignedShards = new LinkedList<>();
        for (String shard : initShardsList) {
            // just match the shard_id (String to int)
            if (Integer.parseInt(shard) % consumerCount == consumerIndex) {
                assignedShards.add(shard);
            }
        }
        return assignedShards;
    }

}
