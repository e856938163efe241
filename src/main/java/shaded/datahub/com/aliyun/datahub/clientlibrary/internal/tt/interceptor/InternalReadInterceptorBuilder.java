/*
 * Turns each batch read from Datahub into the records the TT consumer sees. The interceptor walks
 * the batch in order and passes records without attributes straight through. It skips
 * heartbeat-tagged records only when the config says to ignore them, and hands every other record
 * to decode. decode compares the stored sum against TTWriteInterceptorBuilder.checksum and then
 * inflates the payload with the codec the writer named.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.timetunnel.crc.VerifyCheckSumStrategy;

import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ClientException;
import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.ReadInterceptor;
import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.ReadInterceptorBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.CompressionUtil;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.Constant;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalConsumerConfig;

/**
 * Reads TT blocks written by {@link TTWriteInterceptorBuilder}: checks the payload checksum as the
 * config's strategy says, decompresses, and drops heartbeats when asked. Records are changed in
 * place so they keep their keys for acking.
 */
public class InternalReadInterceptorBuilder extends ReadInterceptorBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(InternalReadInterceptorBuilder.class);
    private final InternalConsumerConfig config;

    public InternalReadInterceptorBuilder(InternalConsumerConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public ReadInterceptor buildReadInterceptor() {
        return records -> {
            List<RecordEntry> result = new ArrayList<>(records.size());
            for (RecordEntry record : records) {
                Map<String, String> attrs = record.getAttributes();
                // A record without attributes cannot carry a heartbeat tag, checksum or codec, so
                // it is kept as it is.
                if (attrs == null) {
                    result.add(record);
                } else if (!(config.isIgnoreHeartbeatPack()
                        && Constant.P_HEARTBEAT.equals(attrs.get(Constant.TT_MESSAGE_TAG)))) {
                    // When ignoring is off, heartbeats are decoded and kept like any other record,
                    // and every kept record keeps its place in the batch.
                    result.add(decode(record, attrs));
                }
            }
            return result;
        };
    }

    private RecordEntry decode(RecordEntry record, Map<String, String> attrs) {
        String sum = attrs.get(Constant.TT_PAYLOAD_CHECKSUM);
        String codec = attrs.get(Constant.DECOMPRESS_KEY);
        // With neither marker present, the payload is left alone and is not cast, so it need not
        // be blob data.
        if (sum == null && codec == null) {
            return record;
        }
        byte[] data = ((BlobRecordData) record.getRecordData()).getData();
        VerifyCheckSumStrategy strategy = config.getPayloadVerifyCheckSumStrategy();
        // The sum is taken over the bytes as stored, before decompression, which matches the
        // writer, since it sums after compressing.
        if (sum != null && strategy != VerifyCheckSumStrategy.none
                && !sum.equals(TTWriteInterceptorBuilder.checksum(data))) {
            // fail throws and so aborts the whole batch; otherwise the mismatch is only logged and
            // the record is still returned.
            if (strategy == VerifyCheckSumStrategy.fail) {
                throw new ClientException("TT payload checksum mismatch, sequence " + record.getSequence());
            }
            LOG.warn("TT payload checksum mismatch, sequence {}, kept", record.getSequence());
        }
        if (codec != null) {
            record.setRecordData(new BlobRecordData(CompressionUtil.decompress(data, codec)));
            // Removing the codec marker leaves the attributes describing the now-decompressed
            // payload; the checksum attribute is left in place.
            attrs.remove(Constant.DECOMPRESS_KEY);
        }
        return record;
    }
}
