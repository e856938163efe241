package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.GetCursorResult;
import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;
import shaded.datahub.com.aliyun.datahub.client.model.PutRecordsByShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.TopicInfo;

/** Stand-in for the DataHub client library: shard reads and writes of one topic through the provider's data client. */
public class DataClientImpl {
    private final ClientProvider clientProvider;
    protected final TopicInfo topicInfo;

    public DataClientImpl(ClientProvider clientProvider, TopicInfo topicInfo) {
        this.clientProvider = clientProvider;
        this.topicInfo = topicInfo;
    }

    public GetCursorResult getCursor(String shardId, CursorType cursorType, long param) {
        return clientProvider.getDataClient(shardId).getCursor(
            topicInfo.getProjectName(), topicInfo.getTopicName(), shardId, cursorType, param);
    }

    public GetRecordsResult getRecords(String shardId, String cursor, int limit) {
        return clientProvider.getDataClient(shardId).getRecords(topicInfo.getProjectName(),
            topicInfo.getTopicName(), shardId, topicInfo.getRecordSchema(), cursor, limit);
    }

    public PutRecordsByShardResult putRecordsByShard(String shardId, List<RecordEntry> records) {
        return clientProvider.getDataClient(shardId).putRecordsByShard(
            topicInfo.getProjectName(), topicInfo.getTopicName(), shardId, records);
    }
}
