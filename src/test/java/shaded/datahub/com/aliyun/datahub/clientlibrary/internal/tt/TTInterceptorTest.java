/*
 * Passes three TT records through the producer's write interceptor and then through the consumer's
 * read interceptor: a large repetitive payload, a short one, and a heartbeat. It checks
 * compression, checksum attributes, heartbeat filtering and the behavior of each checksum
 * strategy. write and read build their interceptors from configs on each call, so every test and
 * loop pass works on freshly written entries.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.timetunnel.crc.VerifyCheckSumStrategy;

import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordKey;
import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ClientException;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.Constant;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible.TTRecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalConsumerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalProducerConfig;

import static org.junit.jupiter.api.Assertions.*;

/** TT blocks through the TT write interceptor and back through the internal read interceptor. */
class TTInterceptorTest {
    /**
     * Two thousand bytes of one repeated line, so deflate can shrink it below a tenth of its size.
     */
    private static final byte[] BIG = "This is a demo NO.7\n".repeat(100).getBytes();
    private static final byte[] SMALL = "short".getBytes();

    /**
     * An instance field, so the per-method test instance of JUnit 5 gives each test a config with
     * checksums enabled.
     */
    private final InternalProducerConfig producerConfig = new InternalProducerConfig("http://127.0.0.1:1", "key").useTTFormat();

    private List<RecordEntry> write() {
        TTRecordEntry big = new TTRecordEntry(BIG);
        big.setFilename("file");
        big.addAttribute("my attribute", "value");
        List<RecordEntry> in = Arrays.asList(big, new TTRecordEntry(SMALL),
                producerConfig.getHeartbeatGenerator().genHeartbeat());
        List<RecordEntry> out = producerConfig.getInterceptorBuilder().buildFor("p", "t").beforeWrite(in);
        // The input entry still holds the original bytes, while the written list carries the
        // compressed form.
        assertSame(BIG, big.getData());
        return out;
    }

    private List<RecordEntry> read(List<RecordEntry> written, VerifyCheckSumStrategy strategy, boolean ignoreHeartbeat) {
        InternalConsumerConfig config = new InternalConsumerConfig("http://127.0.0.1:1", "key");
        config.setPayloadVerifyCheckSumStrategy(strategy);
        config.setIgnoreHeartbeatPack(ignoreHeartbeat);
        return config.getInterceptorBuilder().buildReadInterceptor().afterRead(written);
    }

    private static byte[] data(RecordEntry record) {
        return ((BlobRecordData) record.getRecordData()).getData();
    }

    @Test
    void writeCompressesAndChecksums() {
        List<RecordEntry> written = write();
        RecordEntry big = written.get(0);
        assertEquals("deflate", big.getAttributes().get(Constant.DECOMPRESS_KEY));
        assertTrue(data(big).length < BIG.length / 10);
        assertNotNull(big.getAttributes().get(Constant.TT_PAYLOAD_CHECKSUM));
        assertEquals("file", big.getAttributes().get("__filename__"));
        // The short record is left uncompressed but still checksummed, and the heartbeat gets no
        // checksum.
        assertNull(written.get(1).getAttributes().get(Constant.DECOMPRESS_KEY));
        assertArrayEquals(SMALL, data(written.get(1)));
        assertNotNull(written.get(1).getAttributes().get(Constant.TT_PAYLOAD_CHECKSUM));
        assertNull(written.get(2).getAttributes().get(Constant.TT_PAYLOAD_CHECKSUM));

        // With checksums off, the short record ends up with no attributes at all.
        producerConfig.getTtDataConifig().setEnableChecksum(false);
        assertNull(write().get(1).getAttributes());
    }

    @Test
    void readBackWithEachStrategy() {
        for (VerifyCheckSumStrategy strategy : VerifyCheckSumStrategy.values()) {
            List<RecordEntry> written = write();
            // An empty key lambda lets the test check that the same key object survives the read.
            RecordKey key = () -> { };
            written.get(0).setKey(key);
            written.get(0).setSequence(5);
            List<RecordEntry> read = read(written, strategy, true);
            // With ignoreHeartbeat set, only the two data records come back.
            assertEquals(2, read.size(), "heartbeat skipped");
            TTRecordEntry tt = TTRecordEntry.convertFromRecordEntry(read.get(0));
            assertArrayEquals(BIG, tt.getData());
            assertNull(tt.getSchema());
            assertSame(key, tt.getKey());
            assertEquals(5, tt.getSequence());
            assertEquals("value", tt.getAttributes().get("my attribute"));
            // Reading decompresses the data and drops the decompress attribute, but keeps the key,
            // sequence and user attributes.
            assertNull(tt.getAttributes().get(Constant.DECOMPRESS_KEY));
            assertArrayEquals(SMALL, data(read.get(1)));
        }
        // With heartbeats kept, all three entries return, and the third carries the heartbeat tag.
        List<RecordEntry> kept = read(write(), VerifyCheckSumStrategy.fail, false);
        assertEquals(3, kept.size());
        assertEquals(Constant.P_HEARTBEAT, kept.get(2).getAttributes().get(Constant.TT_MESSAGE_TAG));
    }

    @Test
    void badChecksum() {
        for (VerifyCheckSumStrategy strategy : VerifyCheckSumStrategy.values()) {
            List<RecordEntry> written = write();
            // Replaces the big record's checksum with a wrong value. The fail strategy throws, and
            // every other strategy still returns the decompressed data.
            written.get(0).addAttribute(Constant.TT_PAYLOAD_CHECKSUM, "1");
            if (strategy == VerifyCheckSumStrategy.fail) {
                assertThrows(ClientException.class, () -> read(written, strategy, true));
            } else {
                assertArrayEquals(BIG, data(read(written, strategy, true).get(0)));
            }
        }
    }
}
