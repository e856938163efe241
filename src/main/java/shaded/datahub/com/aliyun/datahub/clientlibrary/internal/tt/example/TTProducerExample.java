/*
 * Sends the same TT-format block over and over in an endless loop. Each pass sends one
 * TTRecordEntry holding 1000 numbered demo lines, sample file metadata and a custom attribute.
 * Fatal errors end the program at once. Errors that cannot be swallowed are counted, and the count
 * resets on every success, so more than 2000 failures in a row also end it. In every case the
 * finally block closes the producer and the shared HttpClient.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.example;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;
import shaded.datahub.com.aliyun.datahub.client.http.HttpClient;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.exception.ExceptionRetryer;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.compatible.TTRecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config.InternalProducerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.producer.Producer;

@SuppressWarnings("CheckReturnValue")
public class TTProducerExample {
    private static final Logger LOG = LoggerFactory.getLogger(TTProducerExample.class);
    private static final String DEFAULT_PROJECT = "proj_tt_migrate";

    private static void sleep(long milliSeconds) {
        try {
            TimeUnit.MILLISECONDS.sleep(milliSeconds);
        } catch (InterruptedException ignored) {

        }
    }

    public static void main(String[] args) {
        String endpoint = "http://daily.tt.example";
        String topic = "schema_and_batch_test";
        String accessKey = "<your-access-key>";
        InternalProducerConfig config = new InternalProducerConfig(endpoint, accessKey);
        // Called before the Producer is built from this config, so the producer starts with TT
        // compression, heartbeat and interceptor settings.
        config.useTTFormat();
        Producer producer = new Producer(DEFAULT_PROJECT, topic, config);
        // maxInnerRetry goes to each send call; maxRetryCount limits back-to-back outer failures.
        int maxInnerRetry = 3;
        int maxRetryCount = 2000;
        int retryCount = 0;
        StringBuilder sb = new StringBuilder();
        // Built once, for example "This is a demo NO.0\n" as the first line; each pass turns it
        // into new bytes with the default charset.
        for (int i = 0; i < 1000; i++) {
            sb.append("This is a demo NO.").append(i).append("\n");
        }
        try {
            do {
                try {
                    TTRecordEntry record = new TTRecordEntry(sb.toString().getBytes());
                    record.setFilectimeInSeconds(123);
                    record.setMessageLineNum(1);
                    record.setEncoding("encoding");
                    record.setOffset(123);
                    record.setIP("0.0.0.1");
                    record.setMD5("12");
                    record.setInode(12);
                    record.setFilename("file");
                    record.setFileSize(123);
                    record.setMessageSize(111);
                    record.addAttribute("my attribute", "value");
                    List<RecordEntry> records = new ArrayList<RecordEntry>();
                    records.add(record);
                    producer.send(records, maxInnerRetry);
                    LOG.info("Write a TT block success");
                    // Reset on success, so only consecutive failures count toward the limit.
                    retryCount = 0;
                } catch (DatahubClientException e) {
                    // Fatal errors are rethrown before any wait. Swallowable errors skip the
                    // counter. With the counter at 2000, one more counted failure makes 2001 >
                    // 2000 and rethrows.
                    if (ExceptionRetryer.isFatalException(e)) {
                        throw e;
                    } else if (!ExceptionRetryer.canSwallow(e)) {
                        LOG.error("Write fail", e);
                        retryCount++;
                        if (retryCount > maxRetryCount) {
                            throw e;
                        }
                    }
                    // A 1s pause follows every non-fatal failure, whether counted or not.
                    sleep(1000);
                }
            } while (true);
        } finally {
            producer.close();
            HttpClient.close();
            LOG.info("producer is closed");
        }
    }
}
