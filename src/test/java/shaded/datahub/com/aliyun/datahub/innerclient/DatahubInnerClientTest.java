/*
 * Exercises DatahubInnerClient against a StubServer. It covers shard shrinking and routing,
 * metrics and metering, connectors and clusters, users and project or topic switches, alarm rules,
 * and token-based reads and writes in plain and batch form. One non-batch client built in start is
 * shared by all tests. Most tests create their own topic (t13 to t18), so their records stay
 * apart, while alarmRules and the routing steps use the seeded tuple_topic. Some steps read
 * server.state() to check a result or edit it to set up a condition such as an expired token.
 */
package shaded.datahub.com.aliyun.datahub.innerclient;

import java.util.*;
import java.util.stream.Collectors;

import datahub.stub.server.StubServer;
import datahub.stub.server.StubState;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import shaded.datahub.com.aliyun.datahub.client.auth.AliyunAccount;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.exception.*;
import shaded.datahub.com.aliyun.datahub.client.model.*;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.DatahubInnerClientBatchImpl;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.request.*;
import shaded.datahub.com.aliyun.datahub.innerclient.model.*;

import static org.junit.jupiter.api.Assertions.*;

/** The inner client, built by DatahubInnerClientBuilder, against the DataHub stand-in. */
class DatahubInnerClientTest {
    private static final String P = "flink_project";
    private static final String T = "tuple_topic";
    /**
     * Two fields, id and name, which records fills for each entry.
     */
    private static final RecordSchema SCHEMA = new RecordSchema().addField(new Field("id", FieldType.BIGINT))
            .addField(new Field("name", FieldType.STRING));
    private static StubServer server;
    private static DatahubInnerClient client;

    @BeforeAll
    static void start() {
        server = StubServer.start(0, "datahub-seed.json");
        client = build(false);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * The batch flag decides which implementation the builder returns, as the batch test asserts.
     */
    private static DatahubInnerClient build(boolean batch) {
        return DatahubInnerClientBuilder.newBuilder().setDatahubConfig(new DatahubConfig(server.getEndpoint(),
                new AliyunAccount("id", "key")).setEnableBatch(batch)).build();
    }

    private static void createTopic(String topic, int shards) {
        client.createTopic(P, topic, "test", shards, 1, RecordType.TUPLE, SCHEMA, null);
    }

    /**
     * Each entry's id is its index in the list, and a name may be null, as the connector test
     * uses.
     */
    private static List<RecordEntry> records(String... names) {
        List<RecordEntry> out = new ArrayList<>();
        for (String name : names) {
            TupleRecordData data = new TupleRecordData(SCHEMA);
            data.setField("id", out.size());
            data.setField("name", name);
            RecordEntry r = new RecordEntry();
            r.setRecordData(data);
            out.add(r);
        }
        return out;
    }

    @Test
    void shardsAndRouting() {
        createTopic("t13", 4);
        // Shrinking four shards to 2 leaves 0 and 1 active and 2 and 3 closed. Repeating the
        // shrink with the same count is rejected.
        client.shrinkShard(P, "t13", 2);
        assertEquals(Arrays.asList(ShardState.ACTIVE, ShardState.ACTIVE, ShardState.CLOSED, ShardState.CLOSED),
                client.listShardNoCache(P, "t13").getShards().stream().map(ShardEntry::getState).collect(Collectors.toList()));
        assertThrows(InvalidParameterException.class, () -> client.shrinkShard(P, "t13", 2));

        String address = client.getTopicRouter(P, "t13").getRouterInfos().get(0).getLeaderAddr();
        assertEquals(server.state().address(), address);
        // The session covers shard 1 only, so the plan shows 1 as running and 0 as waiting.
        client.openSubscriptionSession(P, T, "1001", Collections.singletonList("1"));
        GetConsumerPlanResult plan = client.getConsumerPlan(P, T, "1001");
        ShardStatus running = plan.getTotalPlan().getRunningShardStatus().get(0);
        assertEquals("1", running.getShardInfo().getShardId());
        assertEquals(address, running.getShardInfo().getAddress());
        assertEquals("0", plan.getTotalPlan().getWaitingShardInfo().get(0).getShardId());

        client.updateSubscriptionRouterPriority(P, T, "1001",
                new SubscriptionRouterPriority().setPreferredAddresses(Collections.singletonList(address)));
        // The priority is checked in the server's stored subscription rather than through the
        // client.
        assertEquals(address, server.state().subscription(P, T, "1001").routerPriority
                .path("PreferredAddresses").get(0).asText());
    }

    @Test
    void metricsAndMeteringCountTheWrittenRecords() {
        createTopic("t14", 1);
        String token = client.getWriteToken(P, "t14", -1).getToken();
        client.putRecordsByShard(P, "t14", "0", records("a", "b"), token);
        client.putRecordsByShard(P, "t14", "0", records("c"), token);
        long now = System.currentTimeMillis();

        // Two puts wrote three records, so over this hour the RPS sum is 3 and the QPS sum is 2.
        GetTopicMetricResult sum = client.getMetric(P, "t14", now - 3_600_000, now + 1000,
                Arrays.asList(MetricType.WRITE_RPS, MetricType.WRITE_QPS), TimeGranularity.HOUR, AggType.SUM);
        assertEquals(3, total(sum, MetricType.WRITE_RPS));
        assertEquals(2, total(sum, MetricType.WRITE_QPS));
        // The default overload returns values whose sum times 60 equals the three records written.
        assertEquals(3, total(client.getMetric(P, "t14", now - 3_600_000, now + 1000), MetricType.WRITE_RPS) * 60, 1e-9);

        MeterRecord topic = client.getTopicMeteringInfo(P, "t14", null).getMeterData().get(0);
        assertEquals(2, topic.getWriteTimes());
        // The single topic record shows two writes, and its write size equals its storage.
        assertTrue(topic.getWriteDataSize() > 0 && topic.getWriteDataSize() == topic.getStorage());
        // The bound is at least 2 because other tests also write into the same project.
        assertTrue(client.getUserProjectMeteringInfoByUserId("1000001", Collections.singletonList(P), null)
                .getMeterData().get(0).getRecord().getWriteTimes() >= 2);
    }

    private static double total(GetTopicMetricResult result, MetricType type) {
        return result.getMetricData().stream().mapToDouble(m -> m.getMetricValue(type)).sum();
    }

    @Test
    void connectorsAndClusters() {
        createTopic("t15", 1);
        // The second record has a null name; it reappears below as the discarded record.
        client.putRecordsByShard(P, "t15", "0", records("a", null), null);
        // A connector column that the topic lacks is rejected.
        assertThrows(InvalidParameterException.class, () -> client.createConnector(P, "t15", null,
                ConnectorType.SINK_ODPS, 0, Collections.singletonList("nope"), new ConnectorConfig(), null));
        String id = client.createConnector(P, "t15", null, ConnectorType.SINK_ODPS, 0, Arrays.asList("id", "name"),
                new ConnectorConfig(), Collections.singletonMap("a", "1")).getConnectorId();
        assertTrue(connectorsOf("1").contains(id));
        // Migration moves the connector from cluster 1 to cluster 2, which connectorsOf confirms
        // on both sides.
        client.migrateConnector(P, "t15", id, "2");
        assertTrue(connectorsOf("2").contains(id) && !connectorsOf("1").contains(id));

        // The new key merges with the existing extra config, and TreeMap orders the keys so the
        // string is stable.
        assertEquals("{a=1, b=2}", new TreeMap<>(client.updateConnectorExtraConfig(P, "t15", id,
                new SinkExtraConfig().put("b", "2")).getExtraConfig().getConfig()).toString());
        List<ConnectorDiscardRecord> discarded = client.getConnectorDiscardRecord(P, "t15", "0", id, 0, 10).getRecords();
        assertEquals(1, discarded.size());
        // Only the null-name record was discarded, with this reason.
        assertEquals("column name is null", discarded.get(0).getReason());

        // The offset listing reports the migrated connector with sequence 1.
        ListClusterOffsetResult.ClusterOffset offset = client.listClusterOffset(2, 0, 0).getOffsets().get(0);
        assertEquals(id, offset.getConnectorId());
        assertEquals(1, offset.getSequence());
    }

    private static List<String> connectorsOf(String cluster) {
        // get() throws if no cluster has this id.
        return client.listConnectorCluster().getClusters().stream().filter(c -> c.getClusterId().equals(cluster))
                .findFirst().get().getConnectorIds();
    }

    @Test
    void usersProjectsAndTopics() {
        client.createUser("u16", "test user");
        // A new user starts enabled; after deletion, a lookup throws ResourceNotFoundException.
        assertEquals(UserStatus.ENABLED, client.getUser("u16").getStatus());
        client.switchUser("u16", UserStatus.DISABLED);
        assertEquals(UserStatus.DISABLED, client.getUser("u16").getStatus());
        client.deleteUser("u16");
        assertThrows(ResourceNotFoundException.class, () -> client.getUser("u16"));
        assertTrue(client.listProjectByUid("1000001").getProjectNames().contains(P));

        createTopic("t16", 3);
        assertEquals(3, client.listShardNoCache(P, "t16").getShards().size());
        // Turning either the topic or the project off makes writes fail with
        // NoPermissionException. The project is switched back on because other tests share it.
        client.switchTopic(P, "t16", SwitchTopicRequest.Status.OFF);
        assertThrows(NoPermissionException.class, () -> client.putRecordsByShard(P, "t16", "0", records("a"), null));
        client.switchTopic(P, "t16", SwitchTopicRequest.Status.ON);
        client.switchProject(P, SwitchProjectRequest.Status.OFF);
        assertThrows(NoPermissionException.class, () -> client.putRecordsByShard(P, "t16", "0", records("a"), null));
        client.switchProject(P, SwitchProjectRequest.Status.ON);
        client.putRecordsByShard(P, "t16", "0", records("a"), null);
    }

    @Test
    void alarmRules() {
        // Creates two rules on sub_1 of tuple_topic; the listing puts the later one, threshold
        // 600, first.
        String id = client.createAlarmRule(P, T, "sub_1", new AlarmRule().setThreshold(60)).getRuleId();
        client.createAlarmRule(P, T, "sub_1", new AlarmRule().setThreshold(600));
        ListAlarmRuleResult page = client.listAlarmRule(P, T, null, 1, 2);
        assertEquals(2, page.getTotalCount());
        assertEquals(600, page.getAlarmRules().get(0).getThreshold());
        assertTrue(client.listUserAlarmRule("1000001").getAlarmRules().stream().anyMatch(r -> r.getRuleId().equals(id)));

        AlarmRuleConfig config = new AlarmRuleConfig();
        config.setMaxReportTimes(3);
        client.updateAlarmRuleConfig(P, T, id, config);
        // Looking up the rule by id shows the updated max report count.
        assertEquals(Integer.valueOf(3), client.listAlarmRule(P, T, id).getAlarmRules().get(0).getMaxReportTimes());
    }

    @Test
    void p2pDataWithTokensInPlainAndBatchForm() {
        DatahubInnerClient batch = build(true);
        assertInstanceOf(DatahubInnerClientBatchImpl.class, batch);
        createTopic("t18", 1);
        String write = client.getWriteToken(P, "t18", -1).getToken();
        client.putRecordsByShard(P, "t18", "0", records("a"), write);
        batch.putRecordsByShard(P, "t18", "0", records("b"), write);
        // The detailed cursor for sequence 1 carries the serial number the server stored for that
        // record.
        GetCursorDetailResult detail = client.getCursor(P, "t18", "0", CursorType.SEQUENCE, 1, null, write, true);
        assertEquals(1, detail.getSequence());
        assertEquals(server.state().topic(P, "t18").shard("0").records.get(1).get("Serial").asInt(), detail.getSerialNum());
        String cursor = client.getCursor(P, "t18", "0", CursorType.OLDEST, 0, null, write).getCursor();

        // Registers subscription 1801 directly in the server state before a read token is
        // requested for it.
        server.state().topic(P, "t18").subscriptions.put("1801", new StubState.Subscription("1801"));
        long sub = 1801;
        String read = client.getReadToken(P, "t18", "0", sub).getToken();
        // Both clients see a and b, so the plain and the batch write both landed.
        for (DatahubInnerClient c : Arrays.asList(client, batch)) {
            List<RecordEntry> got = c.getRecords(P, "t18", "0", cursor, 10, "1801", null, read).getRecords();
            assertEquals(Arrays.asList("a", "b"), got.stream()
                    .map(r -> ((TupleRecordData) r.getRecordData()).getField("name")).collect(Collectors.toList()));
        }
        StubState.Token old = server.state().tokens.get(read);
        // The token is replaced by a copy with expire time 0, so both client forms must now reject
        // it.
        server.state().tokens.put(read, new StubState.Token(read, old.project, old.topic, old.subId, 0));
        for (DatahubInnerClient c : Arrays.asList(client, batch)) {
            assertThrows(ExpiredAccessTokenException.class,
                    () -> c.getRecords(P, "t18", "0", cursor, 10, "1801", null, read));
        }
        // A freshly fetched token reads both records again.
        String fresh = batch.getReadToken(P, "t18", "0", sub).getToken();
        assertEquals(2, batch.getRecords(P, "t18", "0", cursor, 10, "1801", null, fresh).getRecordCount());
    }
}
