/*
 * Drives the datahub table factory through Flink SQL. Each test declares tables with CREATE TABLE
 * against a StubServer shared by the class and runs INSERT statements to completion. It then
 * inspects the server's shards and logged write requests. The tests cover type conversion with a
 * time zone, shard routing by primary key or hash fields with retractions dropped, rejection of
 * bad tables, and the inner run mode's token. Table names differ in each test because the table
 * environment is shared.
 */
package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.errorcode.ConnectorErrors;

import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.types.RowKind;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import datahub.stub.server.StubServer;
import datahub.stub.server.StubState;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** INSERT INTO datahub tables through the factory, against the stand-in server. */
class DatahubSinkSqlTest {
    static StubServer server;
    static StreamExecutionEnvironment env;
    static StreamTableEnvironment tEnv;

    @BeforeAll
    static void setUp() throws Exception {
        server = StubServer.start(0, "datahub-seed.json");
        env = StreamExecutionEnvironment.getExecutionEnvironment().setParallelism(1);
        tEnv = StreamTableEnvironment.create(env);
        // With upsert materialization off, the changelog rows reach the sink as the planner
        // produces them.
        tEnv.getConfig().set("table.exec.sink.upsert-materialize", "NONE");
    }

    @AfterAll
    static void tearDown() {
        server.stop();
    }

    /**
     * Adds endpoint, project, topic and credentials. options must be empty or start with a comma,
     * since it is appended after the accessKey option.
     */
    static void table(String name, String columns, String topic, String options) {
        tEnv.executeSql("CREATE TABLE " + name + " (" + columns + ") WITH ('connector'='datahub', 'endpoint'='"
            + server.getEndpoint() + "', 'project'='flink_project', 'topic'='" + topic
            + "', 'accessId'='id', 'accessKey'='key'" + options + ")");
    }

    /**
     * await() blocks until the insert job ends, so server state can be read right afterwards.
     */
    static void insert(String sql) throws Exception {
        tEnv.executeSql(sql).await();
    }

    static List<StubState.Shard> shards(String topic) {
        return server.state().topic("flink_project", topic).shards;
    }

    /**
     * Collects the messages of the thrown error and each of its causes, one per line, so checks
     * can match text wrapped at any depth.
     */
    static String failure(Executable executable) {
        StringBuilder messages = new StringBuilder();
        for (Throwable t = assertThrows(Throwable.class, executable); t != null; t = t.getCause()) {
            messages.append(t.getMessage()).append('\n');
        }
        return messages.toString();
    }

    @Test
    void writesEveryTypeWithTimeZone() throws Exception {
        // Expects c_ts as epoch millis: 1704164645678 is 2024-01-02 03:04:05.678 in UTC. The
        // decimal is expected as the string "12.34". The timestamp and date columns stored as
        // strings are expected in Shanghai time, computed from the JVM default zone, so the check
        // holds whatever that zone is.
        table("all_types", "c_int INT, c_bigint BIGINT, c_double DOUBLE, c_decimal DECIMAL(10, 2), c_bool BOOLEAN,"
            + " c_string STRING, c_ts TIMESTAMP(3), c_ts_str TIMESTAMP(3), c_date_str DATE", "tuple_topic",
            ", 'timeZone'='Asia/Shanghai'");
        insert("INSERT INTO all_types VALUES (7, 10000000000, 1.5, 12.34, TRUE, 'hello',"
            + " TIMESTAMP '2024-01-02 03:04:05.678', TIMESTAMP '2024-01-02 23:04:05.678', DATE '2024-01-02')");

        List<Object> all = new ArrayList<>();
        shards("tuple_topic").forEach(shard -> all.addAll(shard.records));
        assertEquals(1, all.size());
        ZoneId shanghai = ZoneId.of("Asia/Shanghai");
        String tsStr = Timestamp.valueOf("2024-01-02 23:04:05.678").toInstant().atZone(shanghai)
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
        String dateStr = Timestamp.valueOf("2024-01-02 00:00:00").toInstant().atZone(shanghai).toLocalDate().toString();
        assertEquals("[7,10000000000,1.5,\"12.34\",true,\"hello\",1704164645678,\"" + tsStr + "\",\"" + dateStr + "\"]",
            shards("tuple_topic").stream().filter(s -> !s.records.isEmpty()).findFirst().get().records.get(0)
                .get("Values").toString());
        // The first write to tuple_topic must carry access id "id" and a user agent ending in
        // "-blink_normal".
        var write = server.state().writes.stream()
            .filter(w -> w.get("Topic").asText().equals("tuple_topic")).findFirst().get();
        assertEquals("id", write.get("AccessId").asText());
        assertTrue(write.get("UserAgent").asText().endsWith("-blink_normal"));
    }

    @Test
    void routesByKeyAndSkipsRetractions() throws Exception {
        // by_pk routes by its primary key id and batches by 3, while by_hash routes by name.
        table("by_pk", "id BIGINT, name STRING, PRIMARY KEY (id) NOT ENFORCED", "four_shard_topic", ", 'batchCount'='3'");
        table("by_hash", "id BIGINT, name STRING", "four_shard_topic", ", 'hashFields'='name'");
        List<Row> changes = new ArrayList<>();
        // Each id yields insert, update-before, update-after and delete. Only inserts and
        // update-afters are expected to be stored, giving 8 × 2 records, plus 8 from by_hash with
        // ids 101..108.
        for (long id = 1; id <= 8; id++) {
            changes.add(Row.ofKind(RowKind.INSERT, id, "a"));
            changes.add(Row.ofKind(RowKind.UPDATE_BEFORE, id, "a"));
            changes.add(Row.ofKind(RowKind.UPDATE_AFTER, id, "b"));
            changes.add(Row.ofKind(RowKind.DELETE, id, "b"));
        }
        tEnv.createTemporaryView("changes", tEnv.fromChangelogStream(
            env.fromData(Types.ROW_NAMED(new String[] {"id", "name"}, Types.LONG, Types.STRING), changes.toArray(new Row[0]))));
        insert("INSERT INTO by_pk SELECT * FROM changes");
        insert("INSERT INTO by_hash SELECT CAST(id + 100 AS BIGINT), name FROM (VALUES (1, 'x'), (2, 'y'), (3, 'x'),"
            + " (4, 'z'), (5, 'y'), (6, 'x'), (7, 'w'), (8, 'z')) AS v(id, name)");

        Map<String, String> shardOfKey = new HashMap<>();
        int count = 0;
        for (StubState.Shard shard : shards("four_shard_topic")) {
            for (var record : shard.records) {
                long id = record.get("Values").get(0).asLong();
                // Ids of 1000 and above come from internalRunModeWritesWithToken, which shares
                // this topic and may run first.
                if (id >= 1000) {
                    continue;
                }
                // by_hash rows (id over 100) are keyed by name and the rest by id. Every record
                // with a given key must sit in the shard where that key was first seen.
                String key = id > 100 ? record.get("Values").get(1).asText() : String.valueOf(id);
                assertEquals(shardOfKey.computeIfAbsent(key, k -> shard.id), shard.id, key);
                count++;
            }
        }
        assertEquals(8 * 2 + 8, count);
        // More than one shard must be used, so routing cannot collapse onto a single shard.
        assertTrue(shardOfKey.values().stream().distinct().count() > 1);
    }

    @Test
    void refusesBadTables() {
        // tuple_topic has a c_bigint field that this table lacks, so the insert must fail with the
        // ConnectorErrors message naming it.
        table("missing_field", "c_int INT", "tuple_topic", "");
        assertTrue(failure(() -> insert("INSERT INTO missing_field VALUES (1)")).contains(
            ConnectorErrors.INST.datahubColumnTypeNoDefiendError("flink_project", "tuple_topic", "c_bigint")));
        // Writing to a blob topic is refused, and so is compressType zstd, with the listed
        // message.
        table("blob_sink", "data STRING", "blob_topic", "");
        assertTrue(failure(() -> insert("INSERT INTO blob_sink VALUES ('x')")).contains("not support write to blob topic"));
        table("zstd", "id BIGINT, name STRING", "four_shard_topic", ", 'compressType'='zstd'");
        assertTrue(failure(() -> insert("INSERT INTO zstd VALUES (1, 'x')")).contains(
            "Unknown `compressType` zstd, only [`deflate`, `lz4`] are supported currently."));
    }

    @Test
    void internalRunModeWritesWithToken() throws Exception {
        // In inner run mode the write request must carry a Token that the server maps back to
        // four_shard_topic.
        table("inner_mode", "id BIGINT, name STRING", "four_shard_topic", ", 'runMode'='inner', 'compressType'='deflate'");
        int before = server.state().writes.size();
        insert("INSERT INTO inner_mode VALUES (1000, 'p2p')");
        // Index before picks the first write logged after this insert.
        var write = server.state().writes.get(before);
        String token = write.get("Token").asText(null);
        assertNotNull(token);
        assertEquals("four_shard_topic", server.state().tokens.get(token).topic);
    }
}
