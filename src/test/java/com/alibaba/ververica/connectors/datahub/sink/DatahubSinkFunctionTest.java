/*
 * Runs DatahubSinkFunction and DatahubOutputFormat against a StubServer started once from
 * datahub-seed.json and shared by both tests, then reads the server state to see what arrived.
 * IdConverter turns Long ids into two-column records, dropping some and failing on others, which
 * makes record counts predictable. The first test runs small DataStream jobs through several
 * constructors. The second drives the output format directly to see when it flushes and how it
 * fails once its server is stopped. Counts are compared against a before value because both tests
 * write to the same topic.
 */
package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.sink.converter.RecordConverter;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import datahub.stub.server.StubServer;
import datahub.stub.server.StubState;
import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.client.model.Field;
import shaded.datahub.com.aliyun.datahub.client.model.FieldType;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.TupleRecordData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** DatahubSinkFunction in DataStream jobs, and the batching and retry rules of DatahubOutputFormat. */
class DatahubSinkFunctionTest {
    /**
     * P and T name the project and the four-shard topic that most writes go to.
     */
    static final String P = "flink_project";
    static final String T = "four_shard_topic";
    /**
     * Started with port 0; every test reaches it only through getEndpoint().
     */
    static StubServer server;

    @BeforeAll
    static void setUp() throws Exception {
        server = StubServer.start(0, "datahub-seed.json");
    }

    @AfterAll
    static void tearDown() {
        server.stop();
    }

    /** (id, name) records of four_shard_topic; multiples of 3 are skipped, negative ids refused, id 1 names shard 3. */
    static class IdConverter implements RecordConverter<Long, RecordEntry> {
        @Override
        public RecordEntry convert(Long id) throws IOException {
            // Negative ids throw, which makes the failing job at the end of the first test.
            if (id < 0) {
                throw new IOException("bad id " + id);
            }
            // Null drops the record, so ids 1..6 keep only 1, 2, 4 and 5, adding 4 records.
            if (id % 3 == 0) {
                return null;
            }
            RecordSchema schema = new RecordSchema();
            schema.addField(new Field("id", FieldType.BIGINT));
            schema.addField(new Field("name", FieldType.STRING));
            TupleRecordData data = new TupleRecordData(schema);
            data.setField(0, id);
            data.setField(1, "n" + id);
            RecordEntry record = new RecordEntry();
            record.setRecordData(data);
            // Only id 1 gets an explicit shard, "3", so the tests can check that a preset shard id
            // is kept.
            if (id == 1) {
                record.setShardId("3");
            }
            return record;
        }
    }

    /**
     * Sums records over all shards of a topic. It holds the state's lock while reading, since the
     * sink writes from other threads.
     */
    static int count(String topic) {
        synchronized (server.state()) {
            return server.state().topic(P, topic).shards.stream().mapToInt(s -> s.records.size()).sum();
        }
    }

    /**
     * Finds the shard holding the record whose second value equals name; get() throws if none
     * matches.
     */
    static String shardOf(String name) {
        synchronized (server.state()) {
            return server.state().topic(P, T).shards.stream().filter(s -> s.records.stream()
                .anyMatch(r -> r.path("Values").path(1).asText().equals(name))).findFirst().get().id;
        }
    }

    /**
     * Reads one key, such as "UserAgent" or "AccessId", from the last write request the server
     * logged.
     */
    static String lastWrite(String key) {
        StubState state = server.state();
        synchronized (state) {
            return state.writes.get(state.writes.size() - 1).get(key).asText();
        }
    }

    /**
     * Parallelism 1 gives a single sink instance, so counts and the last logged write are
     * predictable. Object reuse is switched on for every job here.
     */
    static StreamExecutionEnvironment env() {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment().setParallelism(1);
        env.getConfig().enableObjectReuse();
        return env;
    }

    @Test
    void writesWithEachConstructor() throws Exception {
        StreamExecutionEnvironment env = env();
        // Three blob records with a batch count of 2 leave one record past the last full batch,
        // yet all 3 must be stored once execute returns.
        env.fromSequence(1, 3).map(i -> {
            RecordEntry record = new RecordEntry();
            record.setRecordData(new BlobRecordData(("blob" + i).getBytes()));
            return record;
        }).returns(RecordEntry.class).addSink(new DatahubSinkFunction<RecordEntry>(server.getEndpoint(), P,
            "blob_topic", "id", "key", "public", false, -1).setBatchCount(2).setCompressType(CompressType.DEFLATE));
        env.execute();
        assertEquals(3, count("blob_topic"));

        int before = count(T);
        env = env();
        // Ids 1..6 minus 3 and 6 add 4 records. A 1-byte batch size sends each record on its own,
        // and n1 must land on shard "3".
        env.fromSequence(1, 6).addSink(new DatahubSinkFunction<>(server.getEndpoint(), P, T, "id", "key", "public",
            false, -1, new IdConverter()).setBatchSize(1).setFlushInterval(100).setRetryInterval(10)
            .setRetryTimeout(1000).setRequestTimeout(5000));
        env.execute();
        assertEquals(before + 4, count(T));
        assertEquals("3", shardOf("n1"));
        assertTrue(lastWrite("UserAgent").endsWith("-blink_normal"));

        // STS credentials passed through a Configuration. The server must see the STS access id, a
        // security token flag of "true" and a user agent ending in "-blink_sts". Ids 1 and 2 are
        // both kept, giving before + 6.
        Configuration sts = new Configuration();
        sts.setString("stsAccessId", "sts_id");
        sts.setString("stsAccessKey", "sts_key");
        sts.setString("stsSecurityToken", "sts_token");
        env = env();
        env.fromSequence(1, 2).addSink(new DatahubSinkFunction<>(server.getEndpoint(), P, T, "public", false, -1,
            sts, new IdConverter()));
        env.execute();
        assertEquals(before + 6, count(T));
        assertEquals("sts_id", lastWrite("AccessId"));
        assertEquals("true", lastWrite("SecurityToken"));
        assertTrue(lastWrite("UserAgent").endsWith("-blink_sts"));

        // Id -1 makes the converter throw. The job fails, and its innermost cause carries the
        // converter's message.
        StreamExecutionEnvironment failing = env();
        failing.fromSequence(-1, -1).addSink(new DatahubSinkFunction<>(server.getEndpoint(), P, T, "id", "key",
            "public", false, -1, new IdConverter()));
        Throwable error = assertThrows(Exception.class, failing::execute);
        while (error.getCause() != null) {
            error = error.getCause();
        }
        assertEquals("bad id -1", error.getMessage());
    }

    /**
     * Builds a format against the given server with short retries (50 ms apart, 300 ms timeout).
     * Its RuntimeContext is a proxy whose every method returns null. It then opens the format as
     * task 0 of 1.
     */
    static DatahubOutputFormat<Long> open(StubServer on, int batchCount, int batchSize, int flushInterval)
            throws IOException {
        DatahubOutputFormat<Long> format = new DatahubOutputFormat<>(on.getEndpoint(), P, T, "id", "key", "public",
            false, -1, new IdConverter());
        format.setBatchCount(batchCount);
        format.setBatchSize(batchSize);
        format.setFlushInterval(flushInterval);
        format.setRetryInterval(50);
        format.setRetryTimeout(300);
        format.setRuntimeContext((RuntimeContext) Proxy.newProxyInstance(RuntimeContext.class.getClassLoader(),
            new Class<?>[] {RuntimeContext.class}, (proxy, method, args) -> null));
        format.open(0, 1);
        return format;
    }

    @Test
    void flushesOnCountSizeIntervalAndCloseThenRetriesUntilTimeout() throws Exception {
        int before = count(T);
        // With a batch count of 3, ids 1 and 2 wait. Id 4 makes three and triggers a flush, and id
        // 5 is written only by close.
        DatahubOutputFormat<Long> format = open(server, 3, 1 << 20, 0);
        format.writeRecord(1L);
        format.writeRecord(2L);
        assertEquals(before, count(T));
        format.writeRecord(4L);
        assertEquals(before + 3, count(T));
        format.writeRecord(5L);
        format.close();
        assertEquals(before + 4, count(T));

        // A 1-byte batch size is exceeded by any record, so id 7 is sent at once.
        format = open(server, 100, 1, 0);
        format.writeRecord(7L);
        assertEquals(before + 5, count(T));
        format.close();

        // Batch limits are too large to be reached here, so only the 50 ms timer can send id 8.
        // The loop polls for up to 100 × 20 ms.
        format = open(server, 100, 1 << 20, 50);
        format.writeRecord(8L);
        for (int i = 0; i < 100 && count(T) == before + 5; i++) {
            Thread.sleep(20);
        }
        assertEquals(before + 6, count(T));
        format.close();

        // This server stops after both formats are open, so every later write fails. With a batch
        // count of 1, writeRecord flushes at once and retries until the timeout, taking at least
        // 250 ms before the IOException with a cause.
        StubServer down = StubServer.start(0, "datahub-seed.json");
        format = open(down, 1, 1 << 20, 0);
        DatahubOutputFormat<Long> timed = open(down, 100, 1 << 20, 50);
        down.stop();
        long start = System.currentTimeMillis();
        DatahubOutputFormat<Long> failing = format;
        IOException error = assertThrows(IOException.class, () -> failing.writeRecord(1L));
        assertTrue(System.currentTimeMillis() - start >= 250);
        assertNotNull(error.getCause());
        format.close();

        // After a failed timed flush the next flush fails too, so no checkpoint completes without the record.
        timed.writeRecord(2L);
        // One second lets the 50 ms timer fire and its 300 ms of retries run out. After that,
        // flush reports "Scheduled flush failed" and close fails too.
        Thread.sleep(1000);
        assertEquals("Scheduled flush failed", assertThrows(IOException.class, timed::flush).getMessage());
        assertThrows(IOException.class, timed::close);
    }
}
