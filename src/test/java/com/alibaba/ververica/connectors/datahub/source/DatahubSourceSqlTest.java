/*
 * Runs Flink SQL queries through the datahub table connector against a StubServer. It covers
 * bounded and unbounded reads, metadata columns, the inner run mode, a debezium-json changelog,
 * time option errors and the collector options. setUp seeds four_shard_topic with eight tuples and
 * creates one streaming TableEnvironment at parallelism 2 that every test shares. table registers
 * a temporary table that points at the server, and rows runs a finite query and applies its
 * changes so that tests compare net results. DatahubSourceFunctionTest reuses T0, put and tuple.
 */
package com.alibaba.ververica.connectors.datahub.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import datahub.stub.server.StubServer;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.CloseableIterator;
import org.apache.flink.util.ExceptionUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.DatahubClientBuilder;
import shaded.datahub.com.aliyun.datahub.client.auth.AliyunAccount;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.TupleRecordData;

/** SELECT through the factory against the stand-in server: four_shard_topic holds ids 0..7, id i in shard i % 4 at T0 + i s. */
@Timeout(120)
class DatahubSourceSqlTest {

    /**
     * Base system time: the setup stamps record i at T0 + i seconds.
     */
    static final long T0 = Timestamp.valueOf("2024-01-01 00:00:00").getTime();
    /**
     * A time window that, per the assertions, admits ids 2 through 5. It also makes a query
     * bounded, so rows can finish.
     */
    static final String WINDOW = "'startTime'='2024-01-01 00:00:02', 'endTime'='2024-01-01 00:00:05'";
    static StubServer server;
    static TableEnvironment env;

    @BeforeAll
    static void setUp() {
        server = StubServer.start(0, "datahub-seed.json");
        for (int i = 0; i < 8; i++) {
            // Each record gets tag t plus its id; the header test reads this tag back as a column.
            put(server, "four_shard_topic", String.valueOf(i % 4), T0 + i * 1000L, tuple(server, i, "n" + i), "t" + i);
        }
        env = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        env.getConfig().set("parallelism.default", "2");
    }

    @AfterAll
    static void tearDown() {
        server.stop();
    }

    /**
     * Builds a new client on each call with the same credentials the tables use.
     */
    static DatahubClient client(StubServer server) {
        return DatahubClientBuilder.newBuilder()
                .setDatahubConfig(new DatahubConfig(server.getEndpoint(), new AliyunAccount("id", "key"))).build();
    }

    static TupleRecordData tuple(StubServer server, long id, String name) {
        // The schema comes from four_shard_topic, so tuples built here fit its id and name fields
        // even when written elsewhere.
        TupleRecordData data = new TupleRecordData(client(server).getTopic("flink_project", "four_shard_topic").getRecordSchema());
        data.setField("id", id);
        data.setField("name", name);
        return data;
    }

    /** Writes one record and, when time > 0, sets its system time in the server state. */
    static void put(StubServer server, String topic, String shard, long time, RecordData data, String tag) {
        RecordEntry entry = new RecordEntry();
        entry.setRecordData(data);
        entry.addAttribute("tag", tag);
        client(server).putRecordsByShard("flink_project", topic, shard, Collections.singletonList(entry));
        // The record just written is the last in the shard list, so its SystemTime is overwritten
        // there. The size lookup and the write both happen while holding the state object's
        // monitor.
        if (time > 0) {
            synchronized (server.state()) {
                var records = server.state().topic("flink_project", topic).shard(shard).records;
                records.get(records.size() - 1).put("SystemTime", time);
            }
        }
    }

    static String table(String name, String columns, String topic, String options) {
        // Extra options are joined with a leading comma only when present, so an empty options
        // string still gives valid SQL.
        env.executeSql(String.format("CREATE TEMPORARY TABLE %s (%s) WITH ('connector'='datahub', 'endpoint'='%s',"
                        + " 'project'='flink_project', 'topic'='%s', 'subId'='4004', 'accessId'='id', 'accessKey'='key'%s)",
                name, columns, server.getEndpoint(), topic, options.isEmpty() ? "" : ", " + options));
        return name;
    }

    /** The net rows of a query that ends by itself (changes applied), sorted. */
    static List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        // forEachRemaining blocks until the job ends, so a query given here must be bounded.
        try (CloseableIterator<Row> it = env.executeSql(sql).collect()) {
            it.forEachRemaining(row -> {
                RowKind kind = row.getKind();
                // Resetting the kind before toString makes a retraction print like the row it
                // cancels. For example, -U[1, 10] becomes +I[1, 10] and removes that earlier
                // entry.
                row.setKind(RowKind.INSERT);
                if (kind == RowKind.INSERT || kind == RowKind.UPDATE_AFTER) {
                    out.add(row.toString());
                } else {
                    // remove drops a single matching occurrence, so duplicate rows net out
                    // correctly.
                    out.remove(row.toString());
                }
            });
        }
        Collections.sort(out);
        return out;
    }

    static List<String> expected(long... ids) {
        // Builds the row that SELECT id, name, sid, ts, seq gives for id i. For example, id 5
        // gives name n5, shard 1, timestamp T0+5000 and sequence 1.
        return LongStream.of(ids).mapToObj(i -> String.format("+I[%d, n%d, %d, %d, %d]", i, i, i % 4, T0 + i * 1000, i / 4))
                .collect(Collectors.toList());
    }

    @Test
    void boundedReadWithMetadataOverAllShardsEndsByItself() throws Exception {
        String columns = "id BIGINT, name STRING, sid STRING METADATA FROM 'shard-id',"
                + " st TIMESTAMP_LTZ(3) METADATA FROM 'system-time', ts BIGINT METADATA FROM 'timestamp',"
                + " seq BIGINT METADATA FROM 'sequence'";
        // The filter keeps only rows whose system-time metadata equals the timestamp metadata read
        // as epoch milliseconds.
        String sql = "SELECT id, name, sid, ts, seq FROM %s WHERE st = TO_TIMESTAMP_LTZ(ts, 3)";
        assertEquals(expected(2, 3, 4, 5), rows(String.format(sql, table("pub", columns, "four_shard_topic", WINDOW))));
        // Clearing the tokens first makes the later check see only tokens issued during the
        // inner-mode run.
        server.state().tokens.clear();
        // non-public run mode: read through the internal P2P path with read tokens of the subscription
        String inner = table("inner_mode", columns, "four_shard_topic", WINDOW + ", 'runMode'='inner'");
        assertEquals(expected(2, 3, 4, 5), rows(String.format(sql, inner)));
        assertTrue(server.state().tokens.values().stream().anyMatch(t -> "4004".equals(t.subId)));
    }

    @Test
    void unboundedReadShowsRowsWrittenLater() throws Exception {
        table("live", "id BIGINT, name STRING", "four_shard_topic", "");
        try (CloseableIterator<Row> it = env.executeSql("SELECT id FROM live").collect()) {
            // Reads the eight seeded rows first, then writes id 8 into shard 1 and waits for it,
            // showing that the unbounded job keeps polling.
            List<Object> ids = take(it, 8);
            put(server, "four_shard_topic", "1", 0, tuple(server, 8, "n8"), "t8");
            ids.addAll(take(it, 1));
            assertEquals(LongStream.range(0, 9).boxed().collect(Collectors.toList()),
                    ids.stream().sorted().collect(Collectors.toList()));
        }
    }

    static List<Object> take(Iterator<Row> it, int n) {
        List<Object> out = new ArrayList<>();
        while (out.size() < n) {
            out.add(it.next().getField(0));
        }
        return out;
    }

    @Test
    void cdcFormatOverBlobTopicGivesChangelogRows() throws Exception {
        // The changes create ids 1 and 2, update 1 from 10 to 30 and delete 2, leaving one net
        // row: id 1 with v 30.
        String[] changes = {
            "{\"before\":null,\"after\":{\"id\":1,\"v\":10},\"op\":\"c\"}",
            "{\"before\":null,\"after\":{\"id\":2,\"v\":5},\"op\":\"c\"}",
            "{\"before\":{\"id\":1,\"v\":10},\"after\":{\"id\":1,\"v\":30},\"op\":\"u\"}",
            "{\"before\":{\"id\":2,\"v\":5},\"after\":null,\"op\":\"d\"}"};
        for (int i = 0; i < changes.length; i++) {
            // Records are stamped milliseconds apart from T0, so all four fall inside the endTime
            // bound.
            put(server, "blob_topic", "0", T0 + i, new BlobRecordData(changes[i].getBytes(StandardCharsets.UTF_8)), "c");
        }
        table("cdc", "id INT, v INT, sid STRING METADATA FROM 'shard-id'", "blob_topic",
                "'format'='debezium-json', 'endTime'='2024-01-01 00:00:01'");
        // One shard, "0", holds the single net row, so the count is 1 and the sum is 30.
        assertEquals(List.of("+I[0, 1, 30]"), rows("SELECT sid, COUNT(*), SUM(v) FROM cdc GROUP BY sid"));
        assertEquals(List.of("+I[1, 30, 0]"), rows("SELECT * FROM cdc"));
    }

    @Test
    void wrongTimesFailWithTheirMessages() {
        // Each case checks its own message in the failure chain: bad start format, date-only end,
        // and start after end.
        assertFails("Incorrect datetime format: 2024/01/01", "'startTime'='2024/01/01'");
        assertFails("Incorrect datetime format: 2024-01-01", "'endTime'='2024-01-01'");
        assertFails("Start time should be less than stop time",
                "'startTime'='2024-01-02 00:00:00', 'endTime'='2024-01-01 00:00:00'");
    }

    void assertFails(String message, String options) {
        // The name is derived from the options hash, so each call registers a distinct temporary
        // table.
        String name = table("bad" + Math.abs(options.hashCode()), "id BIGINT", "four_shard_topic", options);
        Exception e = assertThrows(Exception.class, () -> rows("SELECT * FROM " + name));
        // The message may sit on any cause in the chain; on failure, the full stack trace is
        // shown.
        assertTrue(ExceptionUtils.findThrowableWithMessage(e, message).isPresent(), ExceptionUtils.stringifyException(e));
    }

    @Test
    void collectorOptions() throws Exception {
        // Three columns against two-field records: SKIP drops every row rather than failing.
        table("skipped", "id BIGINT, name STRING, extra STRING", "four_shard_topic", WINDOW + ", 'lengthCheck'='SKIP'");
        assertEquals(List.of(), rows("SELECT * FROM skipped"));
        // One column against two fields with EXCEPTION makes the query fail.
        table("strict", "id BIGINT", "four_shard_topic", WINDOW + ", 'lengthCheck'='EXCEPTION'");
        assertThrows(Exception.class, () -> rows("SELECT * FROM strict"));
        // name INT cannot hold values such as n2. With columnErrorDebug the field becomes null,
        // while without it (the typed table) the query fails.
        table("lenient", "id BIGINT, name INT", "four_shard_topic", WINDOW + ", 'columnErrorDebug'='true'");
        assertEquals(List.of("+I[2, null]", "+I[3, null]", "+I[4, null]", "+I[5, null]"), rows("SELECT * FROM lenient"));
        table("typed", "id BIGINT, name INT", "four_shard_topic", WINDOW);
        assertThrows(Exception.class, () -> rows("SELECT * FROM typed"));
        // The tag column is filled from the record attribute of that name, placed between the
        // schema fields.
        table("header", "id BIGINT, tag STRING, name STRING", "four_shard_topic", WINDOW + ", 'parserHeaderFields'='tag'");
        assertEquals(List.of("+I[2, t2, n2]", "+I[3, t3, n3]", "+I[4, t4, n4]", "+I[5, t5, n5]"),
                rows("SELECT * FROM header"));
    }
}
