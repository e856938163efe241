/*
 * Walks a DatahubInnerClient through each group of calls and prints every answer as a label and a
 * value. It creates, disables and deletes a new user, then creates and shrinks a topic. It opens a
 * subscription session and prints the consumer plan, and writes and reads one tuple record with
 * write and read tokens. It then exercises metrics, metering, connectors and alarm rules on the
 * fixed project P and topic T. Calls that may throw DatahubClientException go through attempt, so
 * the error code is printed instead of the run ending.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import shaded.datahub.com.aliyun.datahub.client.auth.AliyunAccount;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.model.*;
import shaded.datahub.com.aliyun.datahub.innerclient.DatahubInnerClient;
import shaded.datahub.com.aliyun.datahub.innerclient.DatahubInnerClientBuilder;
import shaded.datahub.com.aliyun.datahub.innerclient.model.*;

/** Calls each group of the inner client against the stand-in's seed and prints the answers. */
public class InnerClientExample {
    private static final String P = "flink_project";
    private static final String T = "tuple_topic";

    public static void main(String[] args) throws Exception {
        // The first argument, when given, is the endpoint; the account is fixed.
        DatahubInnerClient c = DatahubInnerClientBuilder.newBuilder().setDatahubConfig(new DatahubConfig(
                args.length > 0 ? args[0] : "http://127.0.0.1:18080", new AliyunAccount("id", "key"))).build();
        // nanoTime makes the user and topic names unlikely to clash with those of earlier runs.
        String user = "user_" + System.nanoTime();
        String topic = "topic_" + user;
        c.createUser(user, "example");
        print("created user", c.getUser(user).getStatus());
        c.switchUser(user, UserStatus.DISABLED);
        print("switched user", c.getUser(user).getStatus());
        c.deleteUser(user);
        // If getUser throws for the deleted user, attempt prints the error code instead.
        print("deleted user", attempt(() -> c.getUser(user).getStatus()));
        print("projects", c.listProjectByUid("1000001").getProjectNames());
        // The new topic borrows the schema of T and is created with 4 shards and a lifecycle of 1.
        c.createTopic(P, topic, "example", 4, 1, RecordType.TUPLE, c.getTopic(P, T).getRecordSchema(), null);
        c.shrinkShard(P, topic, 2);
        print("shards after shrinking to 2", Arrays.toString(c.listShardNoCache(P, topic).getShards().stream()
                .map(ShardEntry::getState).toArray()));
        print("router", c.getTopicRouter(P, topic).getRouterInfos().get(0).getLeaderAddr());
        c.openSubscriptionSession(P, T, "1001", Collections.singletonList("0"));
        for (ShardStatus s : c.getConsumerPlan(P, T, "1001").getTotalPlan().getRunningShardStatus()) {
            print("plan: shard " + s.getShardInfo().getShardId() + " at " + s.getShardInfo().getAddress() + ", session", s.getConsumerId());
        }

        TupleRecordData data = new TupleRecordData(c.getTopic(P, T).getRecordSchema());
        data.setField("c_int", 1);
        RecordEntry record = new RecordEntry();
        record.setRecordData(data);
        // The write token is passed in the requestId slot, which the client sends as the access
        // token header.
        c.putRecordsByShard(P, T, "0", Collections.singletonList(record), c.getWriteToken(P, T, -1).getToken());
        GetTokenResult token = c.getReadToken(P, T, "0", 1001);
        String cursor = c.getCursor(P, T, "0", CursorType.OLDEST, 0, "1001", token.getToken()).getCursor();
        print("read with read token", attempt(() -> read(c, cursor, token.getToken())));
        long wait = token.getExpireTime() - System.currentTimeMillis();
        // The expired-token reads run only when the token expires within 30 seconds. The sleep
        // goes 100 ms past expiry, and a negative wait for an already expired token becomes 0.
        if (wait < 30_000) {
            Thread.sleep(Math.max(wait, 0) + 100);
            print("read with expired token", attempt(() -> read(c, cursor, token.getToken())));
            print("read with new token", read(c, cursor, c.getReadToken(P, T, "0", 1001).getToken()));
        }

        long now = System.currentTimeMillis();
        // The window is the last 3,600,000 ms, one hour, and the WRITE_RPS values of every
        // returned point are summed.
        print("records written in the last hour", c.getMetric(P, T, now - 3_600_000, now, Arrays.asList(MetricType.WRITE_RPS),
                TimeGranularity.HOUR, AggType.SUM).getMetricData().stream().mapToDouble(m -> m.getMetricValue(MetricType.WRITE_RPS)).sum());
        // Only the first metering entry is printed; an empty list would throw
        // IndexOutOfBoundsException.
        print("write requests to shard 0", c.getTopicMeteringInfo(P, T, null).getMeterData().get(0).getWriteTimes());

        String connectorId = c.createConnector(P, T, null, ConnectorType.SINK_ODPS, 0, Arrays.asList("c_int", "c_string"),
                new ConnectorConfig(), Collections.singletonMap("batchSize", "100")).getConnectorId();
        c.migrateConnector(P, T, connectorId, "2");
        c.listConnectorCluster().getClusters().forEach(cl -> print("cluster " + cl.getClusterId(), cl.getConnectorIds()));
        print("extra config", c.updateConnectorExtraConfig(P, T, connectorId, new SinkExtraConfig().put("flushInterval", "5000"))
                .getExtraConfig().getConfig());
        // Asks for discarded records of shard 0 from timestamp 0 with a limit of 1 and prints the
        // first reason.
        print("discarded", c.getConnectorDiscardRecord(P, T, "0", connectorId, 0, 1).getRecords().get(0).getReason());

        String rule = c.createAlarmRule(P, T, "1001", new AlarmRule().setThreshold(60)).getRuleId();
        print("rules of topic", ids(c.listAlarmRule(P, T, null).getAlarmRules()));
        print("rules of user", ids(c.listUserAlarmRule("1000001").getAlarmRules()));
        AlarmRuleConfig config = new AlarmRuleConfig();
        config.setMaxReportTimes(3);
        c.updateAlarmRuleConfig(P, T, rule, config);
        // Reading the rule back by its id shows whether the maxReportTimes of 3 was stored.
        print("updated rule maxReportTimes", c.listAlarmRule(P, T, rule).getAlarmRules().get(0).getMaxReportTimes());
    }

    private static void print(String label, Object value) {
        System.out.println(label + ": " + value);
    }

    private static Object attempt(Supplier<Object> call) {
        try {
            return call.get();
        } catch (DatahubClientException e) {
            // Only DatahubClientException is caught, so other exceptions still end the program.
            return e.getErrorCode();
        }
    }

    private static String read(DatahubInnerClient c, String cursor, String token) {
        return c.getRecords(P, T, "0", cursor, 100, "1001", null, token).getRecordCount() + " records";
    }

    private static Object ids(List<AlarmRule> rules) {
        return Arrays.toString(rules.stream().map(AlarmRule::getRuleId).toArray());
    }
}
