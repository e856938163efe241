/*
 * Compresses and decompresses single byte arrays with timetunnel codecs looked up by name. Each
 * codec is loaded once through CodecLoader and cached in a shared map. Load failures and codec
 * errors surface as ClientException carrying the original message.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common;

import com.alibaba.timetunnel.compress.CodecLoader;
import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.compress.TTCompressNotSupportException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ClientException;

public class CompressionUtil {
    private final static Map<String, CompressionCodec> codecs = Collections.synchronizedMap(new HashMap<>(1));

    public static byte[] decompress(byte[] data, String compressName) {
        CompressionCodec codec = getCompressionCodec(compressName);

        try {
            Iterator<byte[]> it = codec.decompress(data);
            // If the codec yields no block, the input is returned as it is; otherwise only the
            // first decompressed block is returned.
            if (!it.hasNext()) {
                return data;
            }
            return it.next();
        } catch (Exception e) {
            throw new ClientException(e.getMessage());
        }
    }

    public static byte[] compress(byte[] data, String compressName) {
        CompressionCodec codec = getCompressionCodec(compressName);
        try {
            // The codec takes an iterator of blocks, so the array is passed as a one-element
            // sequence.
            return codec.compress(Collections.singleton(data).iterator());
        } catch (IOException e) {
            throw new ClientException(e.getMessage());
        }
    }

    static CompressionCodec getCompressionCodec(String name) {
        // Double-checked on the synchronized map: a known name skips the lock, and the recheck
        // inside it keeps two threads from loading the same codec twice. A failed load caches
        // nothing, so the next call tries again.
        if (!codecs.containsKey(name)) {
            synchronized (codecs) {
                if (!codecs.containsKey(name)) {
                    try {
                        codecs.put(name, CodecLoader.load(name));
                    } catch (TTCompressNotSupportException e) {
                        throw new ClientException(e.getMessage());
                    }
                }
            }
        }
        return codecs.get(name);
    }
}
