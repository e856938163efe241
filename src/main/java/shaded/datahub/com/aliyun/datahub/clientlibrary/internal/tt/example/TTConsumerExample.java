/*
 * Two-thread consumer demo. A background Reader thread reads records with retries, converts each
 * one to TTRecordEntry and puts it into a bounded queue. The main thread takes records from the
 * queue, prints them and acks each one. Printing shows the raw bytes when there is no schema and
 * the tuple fields otherwise. The queue capacity of 16 makes the reader block when main falls
 * behind.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.example;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;
import shaded.datahub.com.aliyun.datahub.client.exception.SubscriptionOfflineException;
import shaded.datahub.com.aliyun.datahub.client.exception.SubscriptionOffsetResetException;
import shaded.datahub.com.aliyun.datahub.client.exception.SubscriptionSessionInvalidException;
import shaded.datahub.com.aliyun.datahub.client.http.HttpClient;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.TupleRecordData;
import shaded.datahub.com.aliyun.datahub.clientlibrary.consumer.Consumer;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible.TTRecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalConsumerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.Offset;

@SuppressWarnings("CheckReturnValue")
public class TTConsumerExample {

    private static final Logger LOG = LoggerFactory.getLogger(TTConsumerExample.class);

    static class Reader implements Runnable {
        /**
         * Project under which every Consumer in this demo is created.
         */
        private static final String DEFAULT_PROJECT = "proj_tt_migrate";
        private final InternalConsumerConfig config;
        private final BlockingQueue<TTRecordEntry> buffer;
        private final String topic;
        private final String subId;
        /**
         * Rebuilt by createConsumer after an offset reset and closed in run's finally block.
         */
        private Consumer consumer = null;

        public Reader(String topic, String subId, InternalConsumerConfig config, BlockingQueue<TTRecordEntry> buffer) {
            // Checked only when the JVM runs with assertions enabled.
            assert config != null && buffer != null;
            this.topic = topic;
            this.subId = subId;
            this.config = config;
            this.buffer = buffer;
        }

        /**
         * Closes any earlier consumer before replacing it, so a rebuild does not leave the old one
         * open. The new consumer starts shard "0" from Offset(-1, 1).
         */
        private void createConsumer() {
            try {
                if (consumer != null) {
                    consumer.close();
                }
                Map<String, Offset> offsetMap = new HashMap<>();
                offsetMap.put("0", new Offset(-1, 1));
                consumer = new Consumer(DEFAULT_PROJECT, topic, subId, offsetMap, config);
            } catch (DatahubClientException e) {
                LOG.error("init consumer failed", e);
                // Rethrown: from run this ends the reader thread, after the finally block closes
                // any consumer.
                throw e;
            }
        }

        private void sleep(long milliSeconds) {
            try {
                TimeUnit.MILLISECONDS.sleep(milliSeconds);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void run() {
            createConsumer();
            // Passed to every read call as its retry limit.
            int maxRetry = 3;
            RecordEntry recordEntry = null;
            try {
                do {
                    // Cleared on each pass, so a failed read falls through to the back-off instead
                    // of buffering the previous record again.
                    recordEntry = null;
                    try {
                        recordEntry = consumer.read(maxRetry);
                    } catch (SubscriptionOffsetResetException e) {
                        LOG.error("offset reset", e);
                        sleep(1000);
                        createConsumer();
                    } catch (InvalidParameterException e) { // 参数异常直接抛出
                        throw e;
                    } catch (SubscriptionSessionInvalidException e) {
                        LOG.warn("subId conflict", e);
                        sleep(1000);
                    } catch (SubscriptionOfflineException e) {
                        LOG.warn("subId offline", e);
                        sleep(10000);
                    } catch (DatahubClientException e) {
                        LOG.warn("consumer read failed");
                    }
                    if (recordEntry != null) {
                        try {
                            // put blocks while all 16 slots are full, which paces reading to
                            // main's printing.
                            buffer.put(TTRecordEntry.convertFromRecordEntry(recordEntry));
                        } catch (InterruptedException ignored) {
                        }
                    } else {
                        // Also reached after every handled error, which adds to the catch's own
                        // wait: an offline subscription pauses 10s + 1s = 11s per attempt.
                        sleep(1000);
                    }
                } while (true);
            } finally {
                LOG.info("consumer closed");
                if (consumer != null) {
                    consumer.close();
                }
            }
        }
    }


    /**
     * Repeats settings the InternalConsumerConfig constructor already applies (P2P on, auto-commit
     * off) and adds schema registry.
     */
    public static void main(String[] args) {
        String endpoint = "http://daily.tt.example";
        String topic = "schema_and_batch_test";
        String subId = "<your-sub-id>";
        String accessKey = "<your-access-key>";
        InternalConsumerConfig internalConsumerConfig = new InternalConsumerConfig(endpoint, accessKey);
        internalConsumerConfig.setEnableSchemaRegistry(true);
        internalConsumerConfig.setEnableP2P(true);
        internalConsumerConfig.setAutoCommit(false);
        // Capacity 16 bounds how many records can wait between the reader and main.
        BlockingQueue<TTRecordEntry> bufferQueue = new LinkedBlockingQueue<>(16);
        new Thread(new Reader(topic, subId, internalConsumerConfig, bufferQueue), "consumer").start();
        while (true) {
            TTRecordEntry record;
            try {
                // Interrupting main closes the shared HttpClient and returns; nothing here stops
                // the reader thread.
                record = bufferQueue.take();
            } catch (InterruptedException ignored) {
                HttpClient.close();
                return;
            }
            try {
                RecordSchema schema = record.getSchema();
                // A record without a schema is printed as its bytes decoded with the default
                // charset. Otherwise the data is cast to tuple data and each field is followed by
                // a comma, so fields a and b print as "a,b,".
                if (schema == null) {
                    byte[] data = record.getData();
                    if (data != null) {
                        System.out.println("Seq:"+record.getSequence()+", BatchIndex:"+record.getSegmentIndexForBatch()+":"+ record.getSegmentSizeForBatch()+"," + new String(data));
                    }
                } else {
                    TupleRecordData data = (TupleRecordData) record.getRecordData();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < schema.getFields().size(); i++) {
                        sb.append(data.getField(i)).append(",");
                    }
                    System.out.println("Seq:"+record.getSequence()+", BatchIndex:"+record.getSegmentIndexForBatch()+":"+ record.getSegmentSizeForBatch()+"," + sb.toString());
                }
            } finally {
                // ack record
                record.getKey().ack();
            }
            // ack记录
            record.getKey().ack();
        }
    }
}
