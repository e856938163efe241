/*
 * Implements DatahubInnerClient over two Retrofit services built with the parent's createService.
 * DataHubInnerService carries most calls, while the local AdminService carries topic, connector
 * and alarm-rule creation and alarm-rule listing. Each method builds a request object or an Action
 * body map and hands the call to callWrapper. Data calls pass their trailing requestId through
 * token() as a header map, while createTopic, createConnector and the metering calls do not send
 * theirs. DatahubInnerClientBatchImpl overrides the two record calls and relies on the protected
 * service field and token().
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import shaded.datahub.com.aliyun.datahub.client.auth.Account;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.impl.AbstractDatahubClient;
import shaded.datahub.com.aliyun.datahub.client.impl.request.GetCursorRequest;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.GetRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.PutRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.model.*;
import shaded.datahub.com.aliyun.datahub.innerclient.DatahubInnerClient;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.*;
import shaded.datahub.com.aliyun.datahub.innerclient.model.*;

/**
 * Sends the DatahubInnerClient calls through DataHubInnerService; the trailing requestId of the data
 * calls is the access token, sent in the header map. DatahubInnerClientBatchImpl reads and writes in batches.
 */
public class DatahubInnerClientImpl extends AbstractDatahubClient implements DatahubInnerClient {
    /**
     * Protected so the batch subclass can issue its batch record calls on the same service.
     */
    protected final DataHubInnerService service;
    private final AdminService admin;

    /** The admin calls that DataHubInnerService does not hold; bodies carry their "Action". */
    interface AdminService {
        /**
         * Topic creation posts to the topic path, with Action create and the topic settings as
         * body fields.
         */
        @POST("projects/{p}/topics/{t}")
        Call<CreateTopicResult> createTopic(@Path("p") String project, @Path("t") String topic, @Body Map<String, Object> body);

        @POST("projects/{p}/topics/{t}/connectors")
        Call<CreateConnectorResult> createConnector(@Path("p") String project, @Path("t") String topic, @Body Map<String, Object> body);

        @POST("projects/{p}/topics/{t}/alarms")
        Call<CreateAlarmRuleResult> createAlarmRule(@Path("p") String project, @Path("t") String topic, @Body Map<String, Object> body);

        /**
         * Same path and method as createAlarmRule; only the body's Action, list instead of create,
         * and the result type differ.
         */
        @POST("projects/{p}/topics/{t}/alarms")
        Call<ListAlarmRuleResult> listAlarmRule(@Path("p") String project, @Path("t") String topic, @Body Map<String, Object> body);
    }

    public DatahubInnerClientImpl(String endpoint, Account account, DatahubConfig datahubConfig,
                                  HttpConfig httpConfig, String userAgent) {
        super(endpoint, account, datahubConfig, httpConfig, userAgent);
        this.service = createService(DataHubInnerService.class);
        this.admin = createService(AdminService.class);
    }

    protected static Map<String, String> token(String token) {
        // A null token sends no header rather than an empty one; e.g. token("abc") gives a single
        // entry of TOKEN_HEADER to "abc". Both maps are immutable, so callers must not add to
        // them.
        return token == null ? Collections.emptyMap() : Collections.singletonMap(TOKEN_HEADER, token);
    }

    private static Map<String, Object> body(String action, Object... keyValues) {
        Map<String, Object> body = new LinkedHashMap<>();
        // The LinkedHashMap keeps Action first and the remaining pairs in the order given.
        body.put("Action", action);
        // keyValues alternates key and value; e.g. body("list", "RuleName", "r1", "PageSize", 0)
        // yields Action=list, RuleName=r1, PageSize=0. An odd count throws
        // ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a null
        // value is stored as null.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    @Override
    public ListShardResult listShardNoCache(String project, String topic) {
        return callWrapper(service.listShardNoCache(project, topic));
    }

    /** Shrinks the topic to the given number of active shards. */
    @Override
    public ShrinkShardResult shrinkShard(String project, String topic, int shardCount) {
        // The TO mode makes shardCount the count to end with; the example shrinks a 4-shard topic
        // by passing 2.
        return callWrapper(service.shrinkShard(project, topic,
                new ShrinkShardRequest().setShardCount(shardCount).setShrinkMode(ShrinkShardRequest.ShrinkMode.TO)));
    }

    @Override
    public GetTopicRouterResult getTopicRouter(String project, String topic) {
        // The router request takes a list of topics, and only this one is sent.
        return callWrapper(service.getTopicRouter(project,
                new GetTopicRouterRequest().setTopicNames(Collections.singletonList(topic))));
    }

    @Override
    public GetTopicMetricResult getMetric(String project, String topic, long startTime, long endTime) {
        // The short form sends null metric types, the DEFAULT granularity and AVG aggregation.
        return getMetric(project, topic, startTime, endTime, null, TimeGranularity.DEFAULT, AggType.AVG);
    }

    @Override
    public GetTopicMetricResult getMetric(String project, String topic, long startTime, long endTime,
                                          List<MetricType> metricTypes, TimeGranularity timeGranularity, AggType aggType) {
        return callWrapper(service.getTopicMetric(project, topic, new GetTopicMetricRequest()
                .setStartTime(startTime).setEndTime(endTime).setMetricTypes(metricTypes)
                .setTimeGranularity(timeGranularity).setAggType(aggType)));
    }

    @Override
    public MigrateConnectorResult migrateConnector(String project, String topic, String connectorId,
                                                   String targetClusterId) {
        // The target cluster id is sent as the request's cluster address.
        return callWrapper(service.migrateConnector(project, topic, connectorId,
                new MigrateConnectorRequest().setClusterAddress(targetClusterId)));
    }

    @Override
    public ListConnectorClusterResult listConnectorCluster() {
        return callWrapper(service.listConnectorCluster(new ListConnectorClusterRequest()));
    }

    @Override
    public UpdateConnectorExtraConfigResult updateConnectorExtraConfig(String project, String topic,
                                                                       String connectorId, SinkExtraConfig extraConfig) {
        return callWrapper(service.updateConnectorExtraConfig(project, topic, connectorId,
                new UpdateConnectorExtraConfigRequest().setConfig(extraConfig)));
    }

    @Override
    public GetCursorResult getCursor(String project, String topic, String shardId, CursorType type,
                                     long param, String session, String requestId) {
        // The short form always asks for detail and returns the detailed result under its narrower
        // declared type.
        return getCursor(project, topic, shardId, type, param, session, requestId, true);
    }

    @Override
    public GetCursorDetailResult getCursor(String project, String topic, String shardId, CursorType type,
                                           long param, String session, String requestId, boolean needDetail) {
        // session and needDetail are not part of the request; only type, parameter and the token
        // header are sent.
        return callWrapper(service.getCursor(project, topic, shardId,
                new GetCursorRequest().setType(type).setParameter(param), token(requestId)));
    }

    @Override
    public PutRecordsByShardResult putRecordsByShard(String project, String topic, String shardId,
                                                     List<RecordEntry> records, String requestId) {
        // All records go out in one protobuf request; the batch subclass overrides this with the
        // batch endpoint.
        return callWrapper(service.putPbRecordsByShard(project, topic, shardId,
                new PutRecordsRequestPB().setRecords(records), token(requestId)));
    }

    @Override
    public GetRecordsResult getRecords(String project, String topic, String shardId, String cursor, int limit,
                                       String subId, String version, String requestId) {
        // recordSchema is passed as null, which the full form does not send anyway.
        return getRecords(project, topic, shardId, null, cursor, limit, subId, version, requestId);
    }

    /** version is the read filter. */
    @Override
    public GetRecordsResult getRecords(String project, String topic, String shardId, RecordSchema recordSchema,
                                       String cursor, int limit, String subId, String version, String requestId) {
        // The recordSchema argument is not sent, and the returned records are not bound to any
        // schema here, unlike in the batch subclass.
        return callWrapper(service.getPBRecords(project, topic, shardId, new GetRecordsRequestPB()
                .setCursor(cursor).setLimit(limit).setSubId(subId).setFilter(version), token(requestId)));
    }

    /** No Duration: the token lives as long as the server grants by default. */
    @Override
    public GetTokenResult getReadToken(String project, String topic, String shardId, long subscriptionId) {
        // shardId is not sent, and the numeric subscription id goes into the path as decimal text;
        // e.g. 1001 becomes "1001".
        return callWrapper(service.getReadToken(project, topic, String.valueOf(subscriptionId),
                new GetTokenRequest().setDuration(-1)));
    }

    @Override
    public GetTokenResult getWriteToken(String project, String topic, long subscriptionId) {
        // subscriptionId is not sent, so the request depends only on project and topic.
        return callWrapper(service.getWriteToken(project, topic, new GetTokenRequest().setDuration(-1)));
    }

    @Override
    public CreateTopicResult createTopic(String project, String topic, String comment, int shardCount, int life,
                                         RecordType type, RecordSchema recordSchema, String requestId) {
        // Enums and the schema go into the body as objects and are left to the converter to
        // serialize; requestId is not sent.
        return callWrapper(admin.createTopic(project, topic, body("create", "Comment", comment,
                "ShardCount", shardCount, "Lifecycle", life, "RecordType", type, "RecordSchema", recordSchema)));
    }

    @Override
    public CreateConnectorResult createConnector(String project, String topic, String requestId, ConnectorType type,
                                                 long sinkStartTime, List<String> columns, ConnectorConfig config,
                                                 Map<String, String> extraConfig) {
        // A null ConnectorConfig sends a null Config field instead of throwing; the other fields
        // go in as given.
        return callWrapper(admin.createConnector(project, topic, body("create", "Type", type,
                "SinkStartTime", sinkStartTime, "ColumnFields", columns,
                "Config", config == null ? null : config.getConfig(), "ExtraConfig", extraConfig)));
    }

    @Override
    public GetUserMeteringInfoResult getUserMeteringInfoByUserId(String userId, String requestId) {
        // The user id comes after the request, unlike the path-first order of the other calls;
        // requestId is not sent.
        return callWrapper(service.getUserMeteringInfoByUserId(new GetUserMeteringInfoRequest(), userId));
    }

    @Override
    public GetUserProjectMeteringInfoResult getUserProjectMeteringInfoByUserId(String userId, List<String> projectNames,
                                                                               String requestId) {
        return callWrapper(service.getUserProjectMeteringInfoByUserId(
                new GetUserProjectMeteringInfoRequest().setProjectNames(projectNames), userId));
    }

    @Override
    public GetTopicMeteringInfoResult getTopicMeteringInfo(String project, String topic, String requestId) {
        // As with the user metering calls, requestId is not sent.
        return callWrapper(service.getTopicMeteringInfo(project, topic, new GetTopicMeteringInfoRequest()));
    }

    @Override
    public ListProjectByUidResult listProjectByUid(String uid) {
        return callWrapper(service.listProjectByUid(uid));
    }

    @Override
    public SwitchTopicResult switchTopic(String project, String topic, SwitchTopicRequest.Status status) {
        // The status enum is wrapped in a request body, the same shape that switchProject and
        // switchUser use.
        return callWrapper(service.switchTopic(project, topic, new SwitchTopicRequest().setStatus(status)));
    }

    @Override
    public SwitchProjectResult switchProject(String project, SwitchProjectRequest.Status status) {
        return callWrapper(service.switchProject(project, new SwitchProjectRequest().setStatus(status)));
    }

    @Override
    public CreateUserResult createUser(String userId, String describe) {
        // describe becomes the request's comment.
        return callWrapper(service.createUser(userId, new CreateUserRequest().setComment(describe)));
    }

    @Override
    public SwitchUserResult switchUser(String userId, UserStatus status) {
        return callWrapper(service.switchUser(userId, new SwitchUserRequest().setStatus(status)));
    }

    @Override
    public GetUserResult getUser(String userId) {
        return callWrapper(service.getUser(userId));
    }

    @Override
    public DeleteUserResult deleteUser(String userId) {
        return callWrapper(service.deleteUser(userId));
    }

    @Override
    public UpdateSubscriptionRouterPriorityResult updateSubscriptionRouterPriority(String project, String topic,
            String subId, SubscriptionRouterPriority routerPriority) {
        return callWrapper(service.updateSubscriptionRouterPriority(project, topic, subId,
                new UpdateSubscriptionRouterPriorityRequest().setRouterPriority(routerPriority)));
    }

    @Override
    public GetConsumerPlanResult getConsumerPlan(String project, String topic, String subId) {
        return callWrapper(service.getConsumerPlan(project, topic, subId, new GetConsumerPlanRequest()));
    }

    @Override
    public CreateAlarmRuleResult createAlarmRule(String project, String topic, String subId, AlarmRule alarmRule) {
        // The subscription id and the rule object are the only body fields besides Action.
        return callWrapper(admin.createAlarmRule(project, topic, body("create", "SubId", subId, "AlarmRule", alarmRule)));
    }

    @Override
    public UpdateAlarmRuleConfigResult updateAlarmRuleConfig(String project, String topic, String ruleName,
                                                             AlarmRuleConfig alarmRuleConfig) {
        // ruleName is the rule's id; the example passes the id returned by createAlarmRule.
        return callWrapper(service.updateAlarmRuleConfig(project, topic, ruleName,
                new UpdateAlarmRuleConfigRequest().setConfig(alarmRuleConfig)));
    }

    @Override
    public ListAlarmRuleResult listAlarmRule(String project, String topic, String ruleName) {
        // The short form sends page size 0 and page index 0 in the body.
        return listAlarmRule(project, topic, ruleName, 0, 0);
    }

    @Override
    public ListAlarmRuleResult listAlarmRule(String project, String topic, String ruleName, int pageSize, int pageIndex) {
        // A null ruleName still adds a RuleName key with a null value; the example passes null to
        // list a topic's rules and a rule id to read one back.
        return callWrapper(admin.listAlarmRule(project, topic,
                body("list", "RuleName", ruleName, "PageSize", pageSize, "PageIndex", pageIndex)));
    }

    @Override
    public ListUserAlarmRuleResult listUserAlarmRule(String userId) {
        // The paging fields are left at the request's defaults.
        return callWrapper(service.listUserAlarmRule(userId, new ListUserAlarmRuleRequest()));
    }

    /** The request holds only paging ints, so type and status fill PageIndex and PageSize in order. */
    @Override
    public ListUserAlarmRuleResult listUserAlarmRule(String userId, int type, int status) {
        // e.g. type 2 and status 1 send PageIndex 2 and PageSize 1.
        return callWrapper(service.listUserAlarmRule(userId,
                new ListUserAlarmRuleRequest().setPageIndex(type).setPageSize(status)));
    }

    /** page is the request's Limit. */
    @Override
    public GetConnectorDiscardRecordResult getConnectorDiscardRecord(String project, String topic, String shardId,
                                                                     String connectorId, long timestamp, int page) {
        // shardId and timestamp go into the request body rather than the path, which carries only
        // project, topic and connector.
        return callWrapper(service.getConnectorDiscardRecord(project, topic, connectorId,
                new GetConnectorDiscardRecordRequest().setShardId(shardId).setTimestamp(timestamp).setLimit(page)));
    }

    @Override
    public ListClusterOffsetResult listClusterOffset() {
        // Sends an empty request, so the paging fields keep their defaults.
        return callWrapper(service.listClusterOffset(new ListTotalClusterRequest()));
    }

    /** The ints fill PartitionId (the cluster), PageNumber and PageSize in order. */
    @Override
    public ListClusterOffsetResult listClusterOffset(int clusterId, int type, int pageSize) {
        // e.g. (3, 1, 50) sends PartitionId 3, PageNumber 1 and PageSize 50.
        return callWrapper(service.listClusterOffset(new ListTotalClusterRequest()
                .setPartitionId(clusterId).setPageNumber(type).setPageSize(pageSize)));
    }
}
