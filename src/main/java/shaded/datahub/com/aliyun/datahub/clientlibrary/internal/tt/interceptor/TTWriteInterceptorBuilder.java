/*
 * Prepares records for writing in the block format that InternalReadInterceptorBuilder undoes.
 * buildFor ignores project and topic and maps each record through encode. encode builds a new
 * RecordEntry rather than changing the caller's, and only the attributes and payload carry over to
 * the copy. Compression runs before the checksum, so the sum covers the stored bytes.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.interceptor;

import java.util.HashMap;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.WriteInterceptor;
import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.WriteInterceptorBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.CompressionUtil;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.Constant;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalProducerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.TTDataConifig;

/**
 * Writes TT blocks: copies each blob record, compresses its payload over the compress threshold and
 * adds the payload checksum over the checksum threshold, marking the copy for the reader.
 */
public class TTWriteInterceptorBuilder extends WriteInterceptorBuilder {
    private final TTDataConifig ttConfig;

    public TTWriteInterceptorBuilder(InternalProducerConfig config) {
        super(config);
        this.ttConfig = config.getTtDataConifig();
    }

    @Override
    public WriteInterceptor buildFor(String project, String topic) {
        return records -> records.stream().map(this::encode).collect(Collectors.toList());
    }

    private RecordEntry encode(RecordEntry record) {
        RecordEntry result = new RecordEntry();
        if (record.getAttributes() != null) {
            // The attribute map is copied, so adding the codec and checksum keys leaves the
            // input's map unchanged.
            result.setAttributes(new HashMap<>(record.getAttributes()));
        }
        byte[] data = ((BlobRecordData) record.getRecordData()).getData();
        // The threshold is strict: with a threshold of 1024, a 1024-byte payload stays raw and a
        // 1025-byte one is compressed.
        if (data.length > ttConfig.getCompressThreshold()) {
            // The codec name is the enum constant in lower case, and the reader passes it back to
            // CompressionUtil.decompress.
            String name = ttConfig.getCompressType().name().toLowerCase(Locale.ROOT);
            data = CompressionUtil.compress(data, name);
            result.addAttribute(Constant.DECOMPRESS_KEY, name);
        }
        // The checksum threshold is tested against the possibly compressed length, not the
        // original size.
        if (ttConfig.isEnableChecksum() && data.length > ttConfig.getChecksumThreshold()) {
            result.addAttribute(Constant.TT_PAYLOAD_CHECKSUM, checksum(data));
        }
        result.setRecordData(new BlobRecordData(data));
        return result;
    }

    static String checksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // The CRC32 value, from 0 to 2^32-1, is written in decimal, the form the reader compares
        // as a string.
        return Long.toString(crc.getValue());
    }
}
