/*
 * Declares, as a Retrofit service interface, the HTTP endpoints of an internal DataHub API: shard
 * listing and shrinking, record reads and writes by shard, tokens, metering, projects, users,
 * alarms, connectors and clusters. A caller obtains an implementation through Retrofit.create on
 * an instance built with a base URL and converters. Each method maps to one request: its
 * annotations fix the verb and path, @Path arguments fill the placeholders, and the @Body object
 * is serialized by the instance's converter. Calling a method sends nothing; the returned Call
 * must be executed or enqueued, runs once, and must be cloned to retry. Many operations share one
 * verb and path, so the body type, and for shard calls a fixed action header, is all that tells
 * their requests apart.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import shaded.datahub.com.aliyun.datahub.client.impl.request.GetCursorRequest;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.GetBatchRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.GetRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.PutBatchRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.PutRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.model.GetTokenResult;
import shaded.datahub.com.aliyun.datahub.client.model.ListShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.PutRecordsByShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.protobuf.GetBatchRecordsResultPB;
import shaded.datahub.com.aliyun.datahub.client.model.protobuf.GetRecordsResultPB;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.CreateUserRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetConnectorDiscardRecordRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetConsumerPlanRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTokenRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTopicMeteringInfoRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTopicMetricRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetTopicRouterRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetUserMeteringInfoRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.GetUserProjectMeteringInfoRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.ListConnectorClusterRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.ListConnectorClusterResult;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.ListTotalClusterRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.ListUserAlarmRuleRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.MigrateConnectorRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.ShrinkShardRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.SwitchProjectRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.SwitchTopicRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.SwitchUserRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.UpdateAlarmRuleConfigRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.UpdateConnectorExtraConfigRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.UpdateSubscriptionRouterPriorityRequest;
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
import shaded.datahub.com.aliyun.datahub.innerclient.model.MigrateConnectorResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.ShrinkShardResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SwitchProjectResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SwitchTopicResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SwitchUserResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UpdateAlarmRuleConfigResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UpdateConnectorExtraConfigResult;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UpdateSubscriptionRouterPriorityResult;

/**
 * The paths below have no leading slash, so Retrofit resolves them against the whole base URL,
 * keeping any path segments the base URL carries, instead of resolving them from the host root.
 */
public interface DataHubInnerService {

  /**
   * The cache=false query is fixed in the template, which Retrofit allows because that part holds
   * no placeholder. Path values are URL-encoded before substitution, so project p and topic t give
   * GET projects/p/topics/t/shards?cache=false.
   */
  @GET("projects/{projectName}/topics/{topicName}/shards?cache=false")
  Call<ListShardResult> listShardNoCache(@Path("projectName") String projectName,
                                         @Path("topicName") String topicName);

  /**
   * Uses the same shard-collection path as listShardNoCache but with POST and a ShrinkShardRequest
   * body, so the verb and the body tell the two requests apart.
   */
  @POST("projects/{projectName}/topics/{topicName}/shards")
  Call<ShrinkShardResult> shrinkShard(@Path("projectName") String projectName,
                                      @Path("topicName") String topicName,
                                      @Body ShrinkShardRequest request);

  /**
   * Shares POST projects/{projectName} with switchProject; only the body type,
   * GetTopicRouterRequest here, differs between the two requests.
   */
  @POST("projects/{projectName}")
  Call<GetTopicRouterResult> getTopicRouter(@Path("projectName") String projectName,
                                            @Body GetTopicRouterRequest request);

  /**
   * Shares POST projects/{projectName}/topics/{topicName} with getWriteToken, getTopicMeteringInfo
   * and switchTopic, so a GetTopicMetricRequest body is all that sets this request apart from
   * theirs.
   */
  @POST("projects/{projectName}/topics/{topicName}")
  Call<GetTopicMetricResult> getTopicMetric(@Path("projectName") String projectName,
                                            @Path("topicName") String topicName,
                                            @Body GetTopicMetricRequest request);

  /**
   * Targets one connector by id. updateConnectorExtraConfig and getConnectorDiscardRecord POST to
   * this exact path, so the MigrateConnectorRequest body is the only difference in the request.
   */
  @POST("projects/{projectName}/topics/{topicName}/connectors/{connectorId}")
  Call<MigrateConnectorResult> migrateConnector(@Path("projectName") String projectName,
                                                @Path("topicName") String topicName,
                                                @Path("connectorId") String connectorId,
                                                @Body MigrateConnectorRequest request);

  /**
   * Takes no path arguments; the whole request sits in the body. listClusterOffset POSTs to the
   * same clusters path with a ListTotalClusterRequest instead.
   */
  @POST("clusters")
  Call<ListConnectorClusterResult> listConnectorCluster(@Body ListConnectorClusterRequest request);

  /**
   * The second of three operations on the connector path, with the same three placeholders as
   * migrateConnector; the response is converted into UpdateConnectorExtraConfigResult.
   */
  @POST("projects/{projectName}/topics/{topicName}/connectors/{connectorId}")
  Call<UpdateConnectorExtraConfigResult> updateConnectorExtraConfig(@Path("projectName") String projectName,
                                                                    @Path("topicName") String topicName,
                                                                    @Path("connectorId") String connectorId,
                                                                    @Body UpdateConnectorExtraConfigRequest request);
  /******** Shard ********/
  @POST("projects/{projectName}/topics/{topicName}/shards/{shardId}")
  Call<GetCursorDetailResult> getCursor(@Path("projectName") String projectName,
                                        @Path("topicName") String topicName,
                                        @Path("shardId") String shardId,
                                        @Body GetCursorRequest request,
                                        @HeaderMap Map<String, String> token);

  /**
   * The fixed sub action header is sent together with every entry of the caller's header map.
   * Project p, topic t and shard 0 give POST projects/p/topics/t/shards/0, the same URL that
   * getCursor and both put methods use.
   */
  @Headers({"x-datahub-request-action:sub"})
  @POST("projects/{projectName}/topics/{topicName}/shards/{shardId}")
  Call<GetRecordsResultPB> getPBRecords(@Path("projectName") String projectName,
                                        @Path("topicName") String topicName,
                                        @Path("shardId") String shardId,
                                        @Body GetRecordsRequestPB getRecordsRequest,
                                        @HeaderMap Map<String, String> token);

  /**
   * Same URL and sub header as getPBRecords; only the request body type and the result type
   * change, GetBatchRecordsRequestPB in and GetBatchRecordsResultPB out.
   */
  @Headers({"x-datahub-request-action:sub"})
  @POST("projects/{projectName}/topics/{topicName}/shards/{shardId}")
  Call<GetBatchRecordsResultPB> getBatchRecords(@Path("projectName") String projectName,
                                                @Path("topicName") String topicName,
                                                @Path("shardId") String shardId,
                                                @Body GetBatchRecordsRequestPB getBatchRecordsRequest,
                                                @HeaderMap Map<String, String> token);

  /**
   * The pub action header marks this shard POST as a write, whereas getPBRecords and
   * getBatchRecords carry sub and getCursor carries no fixed action header. The header map is
   * added on top for each call.
   */
  @Headers({"x-datahub-request-action:pub"})
  @POST("projects/{projectName}/topics/{topicName}/shards/{shardId}")
  Call<PutRecordsByShardResult> putPbRecordsByShard(@Path("projectName") String projectName,
                                                    @Path("topicName") String topicName,
                                                    @Path("shardId") String shardId,
                                                    @Body PutRecordsRequestPB putRecordsRequest,
                                                    @HeaderMap Map<String, String> token);

  /**
   * Batch counterpart of putPbRecordsByShard: same URL, same pub header, same
   * PutRecordsByShardResult response, but with a PutBatchRecordsRequestPB body.
   */
  @Headers({"x-datahub-request-action:pub"})
  @POST("projects/{projectName}/topics/{topicName}/shards/{shardId}")
  Call<PutRecordsByShardResult> putBatchRecordsByShard(@Path("projectName") String projectName,
                                                       @Path("topicName") String topicName,
                                                       @Path("shardId") String shardId,
                                                       @Body PutBatchRecordsRequestPB putBatchRecordsRequest,
                                                       @HeaderMap Map<String, String> token);

  /******** Token ********/
  @POST("projects/{projectName}/topics/{topicName}")
  Call<GetTokenResult> getWriteToken(@Path("projectName") String projectName,
                                     @Path("topicName") String topicName,
                                     @Body GetTokenRequest getWriteTokenRequest);

  /**
   * getConsumerPlan POSTs to this same subscription path.
   */
  @POST("projects/{projectName}/topics/{topicName}/subscriptions/{subId}")
  Call<GetTokenResult> getReadToken(@Path("projectName") String projectName,
                                    @Path("topicName") String topicName,
                                    @Path("subId") String subId,
                                    @Body GetTokenRequest getReadTokenRequest);

  @POST("users/{userId}")
  Call<GetUserMeteringInfoResult> getUserMeteringInfoByUserId(@Body GetUserMeteringInfoRequest getUserMeteringInfoRequest,
                                                              @Path("userId") String userId);

  /**
   * Sends POST users/{userId}, the same URL shape as getUserMeteringInfoByUserId, createUser,
   * switchUser and listUserAlarmRule; the GetUserProjectMeteringInfoRequest body is what differs.
   */
  @POST("users/{userId}")
  Call<GetUserProjectMeteringInfoResult> getUserProjectMeteringInfoByUserId(@Body GetUserProjectMeteringInfoRequest getUserProjectMeteringInfoRequest,
                                                                            @Path("userId") String userId);

  /**
   * The fourth operation that POSTs to a topic's own path, alongside getTopicMetric, getWriteToken
   * and switchTopic.
   */
  @POST("projects/{projectName}/topics/{topicName}")
  Call<GetTopicMeteringInfoResult> getTopicMeteringInfo(
      @Path("projectName") String projectName, @Path("topicName") String topicName,
      @Body GetTopicMeteringInfoRequest request);

  /**
   * uid becomes a query parameter, so uid 42 gives GET projects?uid=42. Retrofit omits a query
   * parameter whose value is null, which would send a bare GET projects.
   */
  @GET("projects")
  Call<ListProjectByUidResult> listProjectByUid(@Query("uid") String uid);

  /**********************inner cmd start**********************/
  @POST("projects/{projectName}/topics/{topicName}")
  Call<SwitchTopicResult> switchTopic(@Path("projectName") String projectName,
                                      @Path("topicName") String topicName,
                                      @Body SwitchTopicRequest request);

  /**
   * Same URL and verb as getTopicRouter; the SwitchProjectRequest body is the only thing that
   * distinguishes this inner command.
   */
  @POST("projects/{projectName}")
  Call<SwitchProjectResult> switchProject(@Path("projectName") String projectName,
                                          @Body SwitchProjectRequest request);

  /**
   * One of three operations that POST to users/{uid}. It is separated from switchUser and
   * listUserAlarmRule only by its CreateUserRequest body.
   */
  @POST("users/{uid}")
  Call<CreateUserResult> createUser(@Path("uid") String uid,
                                    @Body CreateUserRequest request);

  /**
   * Shares POST users/{uid} with createUser; the SwitchUserRequest body and the SwitchUserResult
   * response type are what differ.
   */
  @POST("users/{uid}")
  Call<SwitchUserResult> switchUser(@Path("uid") String uid,
                                    @Body SwitchUserRequest request);

  /**
   * GET with no body. It is the only GET under users/{uid}, so the verb alone sets it apart from
   * the POSTs to that path.
   */
  @GET("users/{uid}")
  Call<GetUserResult> getUser(@Path("uid") String uid);

  /**
   * DELETE with no request body. The server's reply is still converted into a DeleteUserResult by
   * the instance's converter.
   */
  @DELETE("users/{uid}")
  Call<DeleteUserResult> deleteUser(@Path("uid") String uid);

  /**
   * The only PUT in the interface; mode=internal is fixed in the template. Project p, topic t and
   * subscription s give PUT projects/p/topics/t/subscriptions/s?mode=internal.
   */
  @PUT("projects/{projectName}/topics/{topicName}/subscriptions/{subId}?mode=internal")
  Call<UpdateSubscriptionRouterPriorityResult> updateSubscriptionRouterPriority(
      @Path("projectName") String projectName,
      @Path("topicName") String topicName,
      @Path("subId") String subId,
      @Body UpdateSubscriptionRouterPriorityRequest request);

  /**
   * Unlike the shard-level calls, it takes no header map, so no per-call headers are sent beyond
   * those the Retrofit client adds on its own.
   */
  @POST("projects/{projectName}/topics/{topicName}/subscriptions/{subId}")
  Call<GetConsumerPlanResult> getConsumerPlan(@Path("projectName") String projectName,
                                              @Path("topicName") String topicName,
                                              @Path("subId") String subId,
                                              @Body GetConsumerPlanRequest request);

  /**
   * Adds an alarmId segment under the topic; no other method here uses the alarms path.
   */
  @POST("projects/{projectName}/topics/{topicName}/alarms/{alarmId}")
  Call<UpdateAlarmRuleConfigResult> updateAlarmRuleConfig(@Path("projectName") String projectName,
                                                          @Path("topicName") String topicName,
                                                          @Path("alarmId") String alarmId,
                                                          @Body UpdateAlarmRuleConfigRequest request);

  /**
   * The annotation value uid, not the Java parameter name userId, picks the placeholder, so the
   * argument still fills users/{uid}.
   */
  @POST("users/{uid}")
  Call<ListUserAlarmRuleResult> listUserAlarmRule(@Path("uid") String userId,
                                                  @Body ListUserAlarmRuleRequest request);

  /**
   * The third operation on the connector path, after migrateConnector and
   * updateConnectorExtraConfig; the GetConnectorDiscardRecordRequest body is the only thing that
   * tells it apart in the request.
   */
  @POST("projects/{projectName}/topics/{topicName}/connectors/{connectorId}")
  Call<GetConnectorDiscardRecordResult> getConnectorDiscardRecord(@Path("projectName") String projectName,
                                                                  @Path("topicName") String topicName,
                                                                  @Path("connectorId") String connectorId,
                                                                  @Body GetConnectorDiscardRecordRequest request);

  /**
   * Shares POST clusters with listConnectorCluster; the request and result types differ,
   * ListTotalClusterRequest in and ListClusterOffsetResult out.
   */
  @POST("clusters")
  Call<ListClusterOffsetResult> listClusterOffset(@Body ListTotalClusterRequest request);
  /**********************inner cmd end**********************/
}
