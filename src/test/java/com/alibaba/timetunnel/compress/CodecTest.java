/*
 * Checks the compression codecs. CodecLoader.load picks a codec by name, and each codec packs an
 * iterator of byte arrays into one array that decompress turns back into an iterator.
 * CompressionUtil compresses and decompresses a single array by codec name. roundTrips covers
 * deflate, zstd and the pass-through "none" codec. errors covers unknown and unsupported names,
 * per-array size limits and damaged input.
 */
package com.alibaba.timetunnel.compress;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ClientException;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.CompressionUtil;

import static org.junit.jupiter.api.Assertions.*;

/** The TT codecs through CodecLoader and CompressionUtil. */
class CodecTest {
    /**
     * 500 copies of a 20-byte line give 10000 repetitive bytes, so a real codec must shrink the
     * whole batch below BIG.length / 10 = 1000 bytes.
     */
    private static final byte[] BIG = "This is a demo NO.1\n".repeat(500).getBytes(StandardCharsets.UTF_8);

    @Test
    void roundTrips() throws Exception {
        // The null element does not come back: decompression yields only BIG, the empty array and
        // {1, 2, 3}. Empty arrays are kept, but nulls are skipped.
        List<byte[]> arrays = Arrays.asList(BIG, new byte[0], null, new byte[]{1, 2, 3});
        for (String name : new String[]{"deflate", "zstd"}) {
            CompressionCodec codec = CodecLoader.load(name);
            assertEquals(name, codec.getName());
            byte[] packed = codec.compress(arrays.iterator());
            assertTrue(packed.length < BIG.length / 10);
            Iterator<byte[]> it = codec.decompress(packed);
            assertArrayEquals(BIG, it.next());
            assertArrayEquals(new byte[0], it.next());
            assertArrayEquals(new byte[]{1, 2, 3}, it.next());
            assertFalse(it.hasNext());
            // The single-array path through CompressionUtil must round-trip with the same codec
            // name.
            assertArrayEquals(BIG, CompressionUtil.decompress(CompressionUtil.compress(BIG, name), name));
        }
        // The none codec must hand back the very array BIG (assertSame), with no copy, from
        // compress, decompress and CompressionUtil alike.
        CompressionCodec none = CodecLoader.load("none");
        assertSame(BIG, none.compress(arrays.iterator()));
        assertSame(BIG, none.decompress(BIG).next());
        assertSame(BIG, CompressionUtil.decompress(CompressionUtil.compress(BIG, "none"), "none"));
    }

    @Test
    void errors() throws Exception {
        // lz4 is a known but unsupported name. It must throw the not-supported exception, but not
        // its not-found kind.
        TTCompressNotSupportException lz4 = assertThrows(TTCompressNotSupportException.class, () -> CodecLoader.load("lz4"));
        assertFalse(lz4 instanceof TTCompressNotFoundException);
        // Lookup is case-sensitive: "ZSTD" fails just as empty, null and unknown names do.
        for (String name : new String[]{"ZSTD", "", null, "snappy"}) {
            assertThrows(TTCompressNotFoundException.class, () -> CodecLoader.load(name));
        }
        // CompressionUtil reports the same unsupported codec as a ClientException.
        assertThrows(ClientException.class, () -> CompressionUtil.compress(BIG, "lz4"));

        for (String name : new String[]{"deflate", "zstd"}) {
            CompressionCodec codec = CodecLoader.load(name);
            // Packs a 10-byte array and BIG, 10010 bytes in total.
            byte[] packed = codec.compress(Arrays.asList(new byte[10], BIG).iterator());
            // A 100-byte limit is exceeded, and the cause names maxSize(100. With a limit of
            // 10000, both arrays decode even though together they hold 10010 bytes, so the limit
            // applies to each array, not the total.
            TTCompressException tooBig = assertThrows(TTCompressException.class, () -> codec.decompress(packed, 100));
            assertTrue(tooBig.getCause().getMessage().contains("maxSize(100"));
            assertEquals(2, countOf(codec.decompress(packed, BIG.length)));

            // XOR-ing two middle bytes with 0x55 must be detected, as must cutting the input to
            // half its length.
            byte[] corrupt = packed.clone();
            corrupt[corrupt.length / 2] ^= 0x55;
            corrupt[corrupt.length / 2 + 1] ^= 0x55;
            assertThrows(TTCompressException.class, () -> codec.decompress(corrupt));
            assertThrows(TTCompressException.class, () -> codec.decompress(Arrays.copyOf(packed, packed.length / 2)));
            // Input that was never compressed surfaces from CompressionUtil as a ClientException.
            assertThrows(ClientException.class, () -> CompressionUtil.decompress("garbage".getBytes(), name));
        }
    }

    /**
     * Consumes the iterator, calling next() in the loop update, and returns how many elements it
     * yielded.
     */
    private static int countOf(Iterator<byte[]> it) {
        int n = 0;
        for (; it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }
}
