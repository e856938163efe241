package shaded.datahub.com.aliyun.datahub.client;

import java.util.List;
import java.util.Map;

import shaded.datahub.com.aliyun.datahub.client.model.*;

/** Stand-in for the DataHub SDK: the client operations that this project calls. */
public interface DatahubClient {
    GetTopicResult getTopic(String projectName, String topicName);

    GetTopicSchemaResult getTopicSchema(String projectName, String topicName, int versionId);

    ListShardResult listShard(String projectName, String topicName);

    GetCursorResult getCursor(String projectName, String topicName, String shardId, CursorType type, long param);

    GetRecordsResult getRecords(String projectName, String topicName, String shardId, RecordSchema schema,
                                String cursor, int limit);

    PutRecordsByShardResult putRecordsByShard(String projectName, String topicName, String shardId,
                                              List<RecordEntry> records);

    OpenSubscriptionSessionResult openSubscriptionSession(String projectName, String topicName, String subId,
                                                          List<String> shardIds);

    CommitSubscriptionOffsetResult commitSubscriptionOffset(String projectName, String topicName, String subId,
                                                            Map<String, SubscriptionOffset> offsets);
}
