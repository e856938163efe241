/*
 * Checks InternalClientHelper's mapping between row keys and offsets on shard 0 of one topic,
 * first with the default consumer config and then with P2P disabled. It then checks how access
 * tokens are shared and refreshed. A producer helper writes three TT records, and consumer helpers
 * seek row keys by sequence and turn them back into offsets. The later parts age tokens by editing
 * the server state directly, or shorten their lifetime through a system property that a finally
 * block clears.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import datahub.stub.server.StubServer;
import datahub.stub.server.StubState;
import shaded.datahub.com.aliyun.datahub.client.exception.ExpiredAccessTokenException;
import shaded.datahub.com.aliyun.datahub.client.model.CursorType;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelper;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.InternalClientHelper;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible.TTRecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalConsumerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalProducerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.Offset;

import static org.junit.jupiter.api.Assertions.*;

/** Row key to offset and back through InternalClientHelper, P2P with a shared token against the stand-in. */
class RowKeyOffsetTest {
    private static final String PROJECT = "proj_tt_migrate";
    private static final String TOPIC = "schema_and_batch_test";
    private static StubServer server;

    @BeforeAll
    static void start() {
        server = StubServer.start(0, "datahub-seed.json");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void rowKeyToOffsetAndBack() throws InterruptedException {
        ClientHelper producer = new InternalProducerConfig(server.getEndpoint(), "key").getClientHelperBuilder()
                .setProject(PROJECT).setTopic(TOPIC).build();
        List<RecordEntry> records = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Writes three records, which take sequences 0, 1 and 2 in shard 0.
            records.add(new TTRecordEntry(("row " + i).getBytes()));
        }
        producer.getDataClient().putRecordsByShard("0", records);
        producer.close();

        InternalClientHelper helper = consumerHelper();
        String first = helper.seekRowKey("0", 0);
        String second = helper.seekRowKey("0", 1);
        // A row key here is four space-separated numbers, beginning with 0 and ending with 300.
        assertTrue(first.matches("0 \\d+ \\d+ 300"), first);
        assertNotEquals(first, second);
        assertEquals(0, helper.getOffset("0", first).getSequence());
        // getNextOffset of the first row key points at the following record, sequence 1.
        assertEquals(1, helper.getNextOffset("0", first).getSequence());
        assertEquals(1, helper.getOffset("0", second).getSequence());
        // After the last record there is no next sequence, so -1 is returned with a positive
        // timestamp.
        Offset end = helper.getNextOffset("0", helper.seekRowKey("0", 2));
        assertEquals(-1, end.getSequence());
        assertTrue(end.getTimestamp() > 0);

        // Sequence 99 is past the data, yet it still yields a row key, "0 0 0 300", which maps
        // back to sequence 0.
        assertEquals("0 0 0 300", helper.seekRowKey("0", 99));
        assertEquals(0, helper.getOffset("0", "0 0 0 300").getSequence());
        // A two-part key is accepted as well: "5 1000" gives next sequence 6 with timestamp 1000.
        Offset two = helper.getNextOffset("0", "5 1000");
        assertEquals(6, two.getSequence());
        assertEquals(1000, two.getTimestamp());
        // A single token is returned as a cursor, and a three-part key is rejected.
        assertEquals("c1", helper.getOffset("0", "c1").getCursor());
        assertThrows(IllegalArgumentException.class, () -> helper.getOffset("0", "1 2 3"));

        // With P2P off, row keys and offsets are sought all the same.
        InternalConsumerConfig noP2P = new InternalConsumerConfig(server.getEndpoint(), "key");
        noP2P.setEnableP2P(false);
        InternalClientHelper direct = (InternalClientHelper) noP2P.getClientHelperBuilder()
                .setProject(PROJECT).setTopic(TOPIC).setSubId("<your-sub-id>").build();
        // The helper without P2P yields the same row key and offset as the P2P helper.
        assertEquals(first, direct.seekRowKey("0", 0));
        assertEquals(1, direct.getOffset("0", second).getSequence());
        direct.close();

        // Both helpers share one token; once it expires, the first refresh fetches a new one for both.
        ClientHelper other = consumerHelper();
        Map<String, StubState.Token> tokens = server.state().tokens;
        synchronized (server.state()) {
            // Rebuilds every token with expire time 0, keeping its other fields, so all of them
            // are already expired.
            tokens.replaceAll((k, t) -> new StubState.Token(k, t.project, t.topic, t.subId, 0));
        }
        int issued = tokens.size();
        for (ClientHelper h : new ClientHelper[]{helper, other}) {
            // On each helper, the first call fails on the expired token and the repeated call then
            // succeeds.
            assertThrows(ExpiredAccessTokenException.class, () -> h.getDataClient().getCursor("0", CursorType.OLDEST, 0));
            assertEquals(0, h.getDataClient().getCursor("0", CursorType.OLDEST, 0).getSequence());
        }
        // Only one new token was issued for both helpers, so they share it.
        assertEquals(issued + 1, tokens.size());
        other.close();
        helper.close();

        // A token that has passed its expire time is fetched again before row keys and offsets are sought.
        System.setProperty("datahub.stub.tokenSeconds", "2");
        try {
            InternalClientHelper shortLived = consumerHelper();
            assertEquals(first, shortLived.seekRowKey("0", 0));
            // Sleeping past the 2 s lifetime means the following seeks succeed only if the token
            // is fetched again.
            Thread.sleep(2500);
            assertEquals(second, shortLived.seekRowKey("0", 1));
            assertEquals(1, shortLived.getOffset("0", second).getSequence());
            shortLived.close();
        } finally {
            System.clearProperty("datahub.stub.tokenSeconds");
        }
    }

    private static InternalClientHelper consumerHelper() {
        return (InternalClientHelper) new InternalConsumerConfig(server.getEndpoint(), "key")
                .getClientHelperBuilder().setProject(PROJECT).setTopic(TOPIC).setSubId("<your-sub-id>").build();
    }
}
