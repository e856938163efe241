/*
 * Drives DatahubSourceFunction through real DataStream jobs and also tests its split assignment
 * and the DatahubRecordReader directly, all against one StubServer started per class. The job test
 * runs two jobs that feed the static SEEN queue. The first job reads the eight seeded records at
 * parallelism 2 and is stopped with a savepoint. The second job resumes from that savepoint at
 * parallelism 3 after four more records are written, so SEEN must end with each shardId:sequence
 * once. The reader test writes its own records into blob_topic and uses a server that is stopped
 * before use to observe retry timing.
 */
package com.alibaba.ververica.connectors.datahub.source;

import static com.alibaba.ververica.connectors.datahub.source.DatahubSourceSqlTest.T0;
import static com.alibaba.ververica.connectors.datahub.source.DatahubSourceSqlTest.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.ververica.connectors.common.source.AbstractDynamicParallelSource.InnerProgress;

import datahub.stub.server.StubServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.StateRecoveryOptions;
import org.apache.flink.core.execution.JobClient;
import org.apache.flink.core.execution.SavepointFormatType;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.ShardState;

/** DatahubSourceFunction in DataStream jobs, its shard assignment, and the reader's rules. */
@Timeout(120)
class DatahubSourceFunctionTest {

    /**
     * Filled by sink instances running on Flink task threads, hence a concurrent queue. The sink
     * is serialized into the job, so results return through this static field. It is never
     * cleared, so only the job test may add to it.
     */
    static final Queue<String> SEEN = new ConcurrentLinkedQueue<>();
    static StubServer server;

    @BeforeAll
    static void setUp() {
        server = StubServer.start(0, "datahub-seed.json");
        // Writes id i into shard i % 4 with time 0, so the server keeps its own system time. Each
        // shard gets sequences 0 and 1; for example, id 5 lands in shard 1 at sequence 1.
        for (int i = 0; i < 8; i++) {
            put(server, "four_shard_topic", String.valueOf(i % 4), 0, DatahubSourceSqlTest.tuple(server, i, "n" + i), "t");
        }
    }

    @AfterAll
    static void tearDown() {
        server.stop();
    }

    /**
     * The last constructor argument is the stop time, and start treats Long.MAX_VALUE as having
     * none.
     */
    static DatahubSourceFunction source(long stop) {
        return new DatahubSourceFunction(server.getEndpoint(), "flink_project", "four_shard_topic", "4004",
                "id", "key", "public", false, -1, stop);
    }

    /**
     * Submits the job without waiting. A finite stop also turns on exit-after-read, so that job
     * can finish and its execution result can complete.
     */
    static JobClient start(int parallelism, String savepoint, long stop) throws Exception {
        Configuration conf = new Configuration();
        if (savepoint != null) {
            conf.set(StateRecoveryOptions.SAVEPOINT_PATH, savepoint);
        }
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment(conf);
        env.setParallelism(parallelism);
        // Object reuse is acceptable because map turns each entry into a new String before the
        // sink stores it.
        env.getConfig().enableObjectReuse();
        DatahubSourceFunction source = source(stop);
        if (stop != Long.MAX_VALUE) {
            source.enableExitAfterReadFinished();
        }
        // The fixed uid is what lets the second job match the savepoint state to this source.
        env.addSource(source).uid("datahub")
                .map(e -> e.getShardId() + ":" + e.getSequence()).returns(Types.STRING)
                .addSink(new SinkFunction<String>() {
                    @Override
                    public void invoke(String value, Context context) {
                        SEEN.add(value);
                    }
                });
        return env.executeAsync();
    }

    @Test
    void dataStreamJobEmitsEveryShardAndRestoresAtAnotherParallelism(@TempDir Path dir) throws Exception {
        JobClient first = start(2, null, Long.MAX_VALUE);
        // Polls until all eight seeded records have arrived; the class-level @Timeout bounds the
        // wait.
        while (SEEN.size() < 8) {
            Thread.sleep(50);
        }
        // The savepoint is taken without drain, and its returned path is the restore point for the
        // second job.
        String savepoint = first.stopWithSavepoint(false, dir.toUri().toString(), SavepointFormatType.CANONICAL).get();
        // Ids 8 to 11 become sequence 2 of shards 0 to 3.
        for (int i = 8; i < 12; i++) {
            put(server, "four_shard_topic", String.valueOf(i % 4), 0, DatahubSourceSqlTest.tuple(server, i, "n" + i), "t");
        }
        // Parallelism 3 differs from 2, so the four shard states must be spread anew. A stop time
        // of now plus exit-after-read lets this job end, so get() returns.
        start(3, savepoint, System.currentTimeMillis()).getJobExecutionResult().get();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // For example, i = 9 gives "1:2".
            expected.add(i % 4 + ":" + i / 4);
        }
        // Sorting both lists ignores the arrival order across subtasks, while a duplicate or a gap
        // still fails the check.
        assertEquals(expected.stream().sorted().toList(), SEEN.stream().sorted().toList());
    }

    @Test
    void shardAssignmentAndReassignment() throws Exception {
        DatahubSourceFunction source = source(Long.MAX_VALUE);
        // With these arguments the splits are shards 1 and 3, in that order.
        InputSplit[] splits = source.createInputSplitsForCurrentSubTask(2, 1);
        assertEquals("1,3", ((DatahubShardInputSplit) splits[0]).getShardId() + "," + ((DatahubShardInputSplit) splits[1]).getShardId());
        List<InnerProgress<Long>> state = List.of(
                new InnerProgress<>(new DatahubShardInputSplit(0, "0"), 5L),
                new InnerProgress<>(new DatahubShardInputSplit(2, "2"), 7L));
        // With three subtasks, subtask 0 takes shards 0 and 3 and keeps progress 5 for shard 0.
        // Shard 3, absent from the state, gets -1. Subtask 2 takes only shard 2 with its progress
        // 7.
        assertEquals("[(0,5), (3,-1)]", progress(source.reAssignInputSplitsForCurrentSubTask(3, 0, state)));
        assertEquals("[(2,7)]", progress(source.reAssignInputSplitsForCurrentSubTask(3, 2, state)));
    }

    /**
     * Renders each split and progress pair as (shardId,progress) so a whole assignment compares as
     * one string.
     */
    static String progress(List<org.apache.flink.api.java.tuple.Tuple2<InputSplit, Long>> list) {
        return list.stream().map(t -> "(" + ((DatahubShardInputSplit) t.f0).getShardId() + "," + t.f1 + ")").toList().toString();
    }

    /**
     * Fetch and buffer sizes of 2 force several fetches for four records. Failing requests are
     * retried every 100 ms until retryTimeout runs out.
     */
    static DatahubRecordReader reader(String endpoint, String shard, long stop, int retryTimeout) {
        DatahubRecordReader reader = new DatahubRecordReader(endpoint, "flink_project", "blob_topic", "4004",
                "id", "key", "public", false, 1, -1, stop)
                .setMaxFetchSize(2).setMaxBufferSize(2).setRetryInterval(100).setRetryTimeout(retryTimeout)
                .setFetchLatestDelay(10).setRequestTimeout(1000);
        // Opens split index 0 on the given shard with null restored state.
        reader.open(new DatahubShardInputSplit(0, shard), null);
        return reader;
    }

    /**
     * Drains the reader until next() is false. After each record it checks that getProgress equals
     * the sequence just returned, then it closes the reader.
     */
    static List<Long> readAll(DatahubRecordReader reader) throws Exception {
        List<Long> sequences = new ArrayList<>();
        while (reader.next()) {
            RecordEntry entry = reader.getMessage();
            sequences.add(entry.getSequence());
            assertEquals(entry.getSequence(), reader.getProgress());
        }
        reader.close();
        return sequences;
    }

    @Test
    void readerStopsAtStopTimeAtClosedShardEndAndRetriesUntilTimeout() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Shard 0 gets four blob records stamped T0, T0+1s, T0+2s and T0+3s.
            put(server, "blob_topic", "0", T0 + i * 1000L, new BlobRecordData(new byte[] {(byte) i}), "t");
        }
        // The record stamped exactly at the stop time T0+2000 is still read, and the one at
        // T0+3000 is not.
        assertEquals(List.of(0L, 1L, 2L), readAll(reader(server.getEndpoint(), "0", T0 + 2000, 1000)));
        // Marks the shard closed in the server state, so an unbounded reader can end at the
        // shard's last record.
        server.state().topic("flink_project", "blob_topic").shard("0").state = ShardState.CLOSED;
        DatahubRecordReader restored = reader(server.getEndpoint(), "0", Long.MAX_VALUE, 1000);
        // seek(1) resumes after sequence 1, so only 2 and 3 follow.
        restored.seek(1L);
        assertEquals(List.of(2L, 3L), readAll(restored));

        // Started and stopped at once to get an endpoint where nothing answers.
        StubServer down = StubServer.start(0, "datahub-seed.json");
        down.stop();
        long begin = System.currentTimeMillis();
        DatahubRecordReader failing = reader(down.getEndpoint(), "0", Long.MAX_VALUE, 600);
        assertThrows(DatahubClientException.class, failing::next);
        // At least 400 ms elapsed shows next() kept retrying for most of the 600 ms timeout before
        // throwing.
        assertTrue(System.currentTimeMillis() - begin >= 400);
    }
}
