/*
 * Declares the extended client contract. It inherits every DatahubClient operation and adds calls
 * for shard maintenance, topic routing and metrics, connector placement and settings, cursor and
 * record access with a caller-supplied requestId, read and write tokens, metering queries, status
 * switches for projects, topics and users, alarm rules and cluster offsets. Several operations
 * come as overload pairs in which the longer form adds filters, paging, a schema or a detail flag.
 * The interface holds no state and requires no call order. Most methods name their target by plain
 * project and topic strings and return a dedicated result type.
 */
package shaded.datahub.com.aliyun.datahub.innerclient;

import java.util.List;
import java.util.Map;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.model.AlarmRule;
import shaded.datahub.com.aliyun.datahub.client.model.ConnectorConfig;
import shaded.datahub.com.aliyun.datahub.client.model.ConnectorType;
import shaded.datahub.com.aliyun.datahub.client.model.CreateAlarmRuleResult;
import shaded.datahub.com.aliyun.datahub.client.model.CreateConnectorResult;
import shaded.datahub.com.aliyun.datahub.client.model.CreateTopicResult;
import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.GetCursorResult;
import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;
import shaded.datahub.com.aliyun.datahub.client.model.GetTokenResult;
import shaded.datahub.com.aliyun.datahub.client.model.ListAlarmRuleResult;
import shaded.datahub.com.aliyun.datahub.client.model.ListShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.PutRecordsByShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.RecordType;
import shaded.datahub.com.aliyun.datahub.client.model.SubscriptionRouterPriority;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.ListConnectorClusterResult;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.SwitchProjectRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.SwitchTopicRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.model.AggType;
import shaded.datahub.com.aliyun.datahub.innerclient.model.AlarmRuleConfig;
import shaded.datahub.com.aliyun.datahub.innerclient.model.CreateUserResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.DeleteUserResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetConnectorDiscardRecordResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetConsumerPlanResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetCursorDetailResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetTopicMeteringInfoResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetTopicMetricResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetTopicRouterResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetUserMeteringInfoResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetUserProjectMeteringInfoResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.GetUserResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.ListClusterOffsetResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.ListProjectByUidResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.ListUserAlarmRuleResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.MetricType;
import shaded.datahub.com.aliyun.datahub.innerclient.model.MigrateConnectorResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.ShrinkShardResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SinkExtraConfig;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SwitchProjectResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SwitchTopicResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SwitchUserResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.TimeGranularity;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UpdateAlarmRuleConfigResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UpdateConnectorExtraConfigResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UpdateSubscriptionRouterPriorityResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UserStatus;

public interface DatahubInnerClient extends DatahubClient {

    /**
     * Separate from the shard listing inherited from DatahubClient; it takes only the project and
     * topic names and returns the same ListShardResult type.
     */
    ListShardResult listShardNoCache(String projectName, String topicName);

    /**
     * The interface places no bound on shardCount; any validation happens in the implementing
     * class.
     */
    ShrinkShardResult shrinkShard(String projectName, String topicName, int shardCount);

    GetTopicRouterResult getTopicRouter(String projectName, String topicName);

    /**
     * Short form of the metric query, taking only the project, the topic and a window given as two
     * longs; the overload below adds metric types, time granularity and aggregation type.
     */
    GetTopicMetricResult getMetric(String projectName, String topicName, long startTime, long endTime);

    /**
     * The MetricType list allows several metric kinds to be requested in one call over the same
     * startTime to endTime window.
     */
    GetTopicMetricResult getMetric(String projectName, String topicName, long startTime, long endTime,
                                   List<MetricType> metricTypes, TimeGranularity timeGranularity, AggType aggType);

    /**
     * Identifies the connector by id within its project and topic, and the destination by
     * targetClusterId; listConnectorCluster below is the declared way to list connector clusters.
     */
    MigrateConnectorResult migrateConnector(String projectName, String topicName, String connectorId, String targetClusterId);

    ListConnectorClusterResult listConnectorCluster();

    UpdateConnectorExtraConfigResult updateConnectorExtraConfig(String projectName, String topicName, String connectorId,
                                                                SinkExtraConfig extraConfig);

    /**
     * Adds session and requestId to the inherited cursor lookup; param is a single long passed
     * together with type.
     */
    GetCursorResult getCursor(String projectName, String topicName, String shardId, CursorType type,
                              long param, String session, String requestId);

    /**
     * Takes the same arguments as the overload above plus needDetail, and returns
     * GetCursorDetailResult instead of GetCursorResult, so only this form yields the detailed
     * result type.
     */
    GetCursorDetailResult getCursor(String projectName, String topicName, String shardId, CursorType type,
                                    long param, String session, String requestId, boolean needDetail);

    /**
     * Writes a list of records to the single shard named by shardId, with a requestId passed
     * alongside.
     */
    PutRecordsByShardResult putRecordsByShard(String projectName, String topicName, String shardId,
                                              List<RecordEntry> records, String requestId);

    /**
     * The cursor and an int limit select what is read; subscriptionId, version and requestId are
     * all passed as strings.
     */
    GetRecordsResult getRecords(String projectName, String topicName, String shardId, String cursor, int limit,
                                String subscriptionId, String version, String requestId);

    /**
     * Same as the overload above, with a RecordSchema inserted after shardId for callers that
     * supply the schema themselves.
     */
    GetRecordsResult getRecords(String projectName, String topicName, String shardId, RecordSchema recordSchema, String cursor, int limit,
                                String subscriptionId, String version, String requestId);

    /**
     * Unlike most methods here, the subscription id is a long rather than a String, and the read
     * token takes a shardId while the write token below does not.
     */
    GetTokenResult getReadToken(String projectName, String topicName, String shardId, long subscriptionId);

    GetTokenResult getWriteToken(String projectName, String topicName, long subscriptionId);

    /**
     * Creates a topic in one call with comment, shard count, life, record type and schema; life
     * and shardCount are plain ints with no bounds stated here.
     */
    CreateTopicResult createTopic(String project, String topic, String comment, int shardCount, int life, RecordType type, RecordSchema recordSchema, String requestId);

    /**
     * Connector creation takes both a typed ConnectorConfig and a free-form string map of extra
     * settings, plus the column list and a sinkStartTime long.
     */
    CreateConnectorResult createConnector(String project, String topic, String requestId, ConnectorType type, long sinkStartTime,
                                          List<String> columns, ConnectorConfig config, Map<String, String> extraConfig);

    /**
     * First of three metering queries: per user, per user limited to a list of project names, and
     * per topic; each takes a requestId.
     */
    GetUserMeteringInfoResult getUserMeteringInfoByUserId(String userId, String requestId);

    GetUserProjectMeteringInfoResult getUserProjectMeteringInfoByUserId(String userId, List<String> projectNames, String requestId);

    GetTopicMeteringInfoResult getTopicMeteringInfo(String projectName, String topicName, String requestId);

    /**
     * Takes the uid as a String and has no paging arguments.
     */
    ListProjectByUidResult listProjectByUid(String uid);

    /**
     * The status argument is the nested Status type of SwitchTopicRequest, whereas switchProject
     * uses the one from SwitchProjectRequest and switchUser uses UserStatus.
     */
    SwitchTopicResult switchTopic(String projectName, String topicName, SwitchTopicRequest.Status status);

    SwitchProjectResult switchProject(String projectName, SwitchProjectRequest.Status status);

    /**
     * First of the user calls: create, switch status, get and delete, each keyed by userId.
     */
    CreateUserResult createUser(String userId, String describe);

    SwitchUserResult switchUser(String userId, UserStatus status);

    GetUserResult getUser(String userId);

    DeleteUserResult deleteUser(String userId);

    UpdateSubscriptionRouterPriorityResult updateSubscriptionRouterPriority(String projectName, String topicName, String subscriptionId,
                                                                            SubscriptionRouterPriority routerPriority);

    GetConsumerPlanResult getConsumerPlan(String projectName, String topicName, String subscriptionId);

    /**
     * Alarm rules are created against a subscription, but updated and listed by project, topic and
     * ruleName.
     */
    CreateAlarmRuleResult createAlarmRule(String projectName, String topicName, String subscriptionId, AlarmRule alarmRule);

    UpdateAlarmRuleConfigResult updateAlarmRuleConfig(String projectName, String topicName, String ruleName, AlarmRuleConfig alarmRuleConfig);

    ListAlarmRuleResult listAlarmRule(String projectName, String topicName, String ruleName);

    /**
     * Paged form of listAlarmRule, with pageSize and pageIndex as ints.
     */
    ListAlarmRuleResult listAlarmRule(String projectName, String topicName, String ruleName, int pageSize, int pageIndex);

    ListUserAlarmRuleResult listUserAlarmRule(String userId);

    /**
     * Here type and status are raw ints rather than enum types.
     */
    ListUserAlarmRuleResult listUserAlarmRule(String userId, int type, int status);

    /**
     * Selects the discarded records of one connector on one shard by a long timestamp and an int
     * page number.
     */
    GetConnectorDiscardRecordResult getConnectorDiscardRecord(String projectName, String topicName, String shardId, String connectorId, long timestamp, int page);

    ListClusterOffsetResult listClusterOffset();

    /**
     * The overload above takes no arguments; this form takes clusterId, type and pageSize, all as
     * ints.
     */
    ListClusterOffsetResult listClusterOffset(int clusterId, int type, int pageSize);
}
