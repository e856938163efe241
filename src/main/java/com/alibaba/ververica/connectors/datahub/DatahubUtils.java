/*
 * Shared helpers for the connector. A user-agent string is built once at class load from the
 * packaged connector version and the JOB_ID environment variable. calcRecordBytes estimates the
 * size of a record entry by adding overhead for its attributes and its shard, partition and hash
 * keys, then delegates the payload estimate to calcRecordDataBytes. isPublicMode checks a run-mode
 * string.
 */
package com.alibaba.ververica.connectors.datahub;

import com.alibaba.ververica.connectors.common.util.StringUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Properties;

import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.Field;
import shaded.datahub.com.aliyun.datahub.client.model.FieldType;
import shaded.datahub.com.aliyun.datahub.client.model.RecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.TupleRecordData;

/** Utility for datahub connector. */
public class DatahubUtils {

    /**
     * Assigned only in the static initializer below. It is not final, so other code could still
     * reassign it.
     */
    public static String DATAHUB_USER_AGENT;
    public static final String DEFAULT_LINE_SEPARATOR = "\n";
    public static final String DATAHUB_RUN_MODE = "public";
    /**
     * Fixed per-item overhead used by the size estimates. BOOLEAN_BYTES, DOUBLE_BYTES and
     * LONG_BYTES are flat payload amounts for non-null values; LONG_BYTES covers every type not
     * matched by another branch.
     */
    public static final int TAG_LEN_BYTES = 6;
    public static final int BOOLEAN_BYTES = 5;
    public static final int LONG_BYTES = 20;
    public static final int DOUBLE_BYTES = 30;

    static {
        String versionPomPath =
                "META-INF/maven/com.alibaba.ververica/ververica-connector-datahub/pom.properties";

        Properties prop = new Properties();
        // If the resource is missing, getResourceAsStream returns null and load throws. The
        // Throwable catch swallows that, leaving prop empty so the version falls back to Unknown.
        try (InputStream in =
                DatahubUtils.class.getClassLoader().getResourceAsStream(versionPomPath)) {
            prop.load(in);
        } catch (Throwable e) {
            // ignore it
        }
        String connectorVersion = prop.getProperty("version", "Unknown");
        String vvrVersion = "vvr-" + connectorVersion;
        // Example: with no version found and JOB_ID unset, the agent is vvr-Unknown; with JOB_ID
        // set to j1, it is vvr-Unknown-j1.
        String jobId = System.getenv("JOB_ID");
        if (!StringUtils.isEmpty(jobId)) {
            DATAHUB_USER_AGENT = vvrVersion + "-" + jobId;
        } else {
            DATAHUB_USER_AGENT = vvrVersion;
        }
    }

    /**
     * Estimates the payload size without encoding it. Blob data counts two tags plus its byte
     * length. Any other data is cast to TupleRecordData, so a different RecordData subtype would
     * throw ClassCastException.
     */
    public static int calcRecordDataBytes(RecordData data) {
        int size = 0;

        if (data instanceof BlobRecordData) {
            size += 2 * TAG_LEN_BYTES + ((BlobRecordData) data).getData().length;
        } else {
            // tuple record
            TupleRecordData tupleRecord = (TupleRecordData) data;
            RecordSchema schema = tupleRecord.getRecordSchema();
            // Each field adds 2 * TAG_LEN_BYTES (12) even when it is null, and a non-null value
            // adds a per-type amount. Example: a STRING abc, a BIGINT 5 and a null BOOLEAN give 15
            // + 32 + 12 = 59.
            for (int i = 0; i < schema.getFields().size(); i++) {
                Field curField = schema.getField(i);
                if (FieldType.STRING.equals(curField.getType())) {
                    String strVal = (String) tupleRecord.getField(i);
                    // String size uses the char count, not encoded bytes.
                    size += 2 * TAG_LEN_BYTES + (strVal == null ? 0 : strVal.length());
                } else if (FieldType.DECIMAL.equals(curField.getType())) {
                    BigDecimal decimalVal = (BigDecimal) tupleRecord.getField(i);
                    // Decimals add 10 plus their precision. For example, 123.45 has precision 5
                    // and costs 12 + 15 = 27.
                    size +=
                            2 * TAG_LEN_BYTES
                                    + (decimalVal == null ? 0 : (10 + decimalVal.precision()));
                } else if (FieldType.BOOLEAN.equals(curField.getType())) {
                    size +=
                            2 * TAG_LEN_BYTES
                                    + (tupleRecord.getField(i) == null ? 0 : BOOLEAN_BYTES);
                } else if (FieldType.DOUBLE.equals(curField.getType())) {
                    size +=
                            2 * TAG_LEN_BYTES
                                    + (tupleRecord.getField(i) == null ? 0 : DOUBLE_BYTES);
                } else {
                    size +=
                            2 * TAG_LEN_BYTES
                                    + (tupleRecord.getField(i) == null ? 0 : LONG_BYTES);
                }
            }
        }

        return size;
    }

    /**
     * Starts with three tag overheads (18). Example: with no attributes, shard id 0 and no keys,
     * the total is 18 + 7 plus the data estimate.
     */
    public static int calcRecordBytes(RecordEntry recordEntry) {
        int size = 3 * TAG_LEN_BYTES;
        Map<String, String> attributes = recordEntry.getAttributes();

        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                // Each attribute adds three tags plus its key and value lengths. For example, k=v
                // adds 18 + 1 + 1 = 20.
                size += 3 * TAG_LEN_BYTES + entry.getKey().length() + entry.getValue().length();
            }
        }

        // The shard id, partition key and hash key each count only when present, at one tag plus
        // their length.
        if (recordEntry.getShardId() != null) {
            size += TAG_LEN_BYTES + recordEntry.getShardId().length();
        }

        if (recordEntry.getPartitionKey() != null) {
            size += TAG_LEN_BYTES + recordEntry.getPartitionKey().length();
        }

        if (recordEntry.getHashKey() != null) {
            size += TAG_LEN_BYTES + recordEntry.getHashKey().length();
        }

        size += calcRecordDataBytes(recordEntry.getRecordData());

        return size;
    }

    /**
     * Case-insensitive match against public; a null run mode returns false.
     */
    public static boolean isPublicMode(String runMode) {
        return DATAHUB_RUN_MODE.equalsIgnoreCase(runMode);
    }
}
