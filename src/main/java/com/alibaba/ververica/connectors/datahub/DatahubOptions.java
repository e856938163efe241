/*
 * Declares the connector's option keys with their types and defaults. Every key is built in lower
 * case so it matches the configuration that the source factory fills with lowercased user keys.
 * Options with no default read as null when unset; the others fall back to the values given here.
 */
package com.alibaba.ververica.connectors.datahub;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;

/** List all configurable options of datahub connector. */
public class DatahubOptions {

    // required configs
    public static final ConfigOption<String> ENDPOINT =
            ConfigOptions.key("endpoint".toLowerCase()).noDefaultValue();
    /**
     * The required options have no default, so reading an absent key returns null, and the source
     * factory declares all six as required.
     */
    public static final ConfigOption<String> PROJECT_NAME =
            ConfigOptions.key("project".toLowerCase()).noDefaultValue();
    public static final ConfigOption<String> TOPIC_NAME =
            ConfigOptions.key("topic".toLowerCase()).noDefaultValue();
    public static final ConfigOption<String> SUB_ID =
            ConfigOptions.key("subId".toLowerCase()).noDefaultValue();
    public static final ConfigOption<String> ACCESS_ID =
            ConfigOptions.key("accessId".toLowerCase()).noDefaultValue();
    public static final ConfigOption<String> ACCESS_KEY =
            ConfigOptions.key("accessKey".toLowerCase()).noDefaultValue();

    // optional configs
    public static final ConfigOption<String> OPTIONAL_END_TIME =
            ConfigOptions.key("endTime".toLowerCase()).noDefaultValue();
    /**
     * By default the timeout 1800000 is 1800 times the 1000 interval. The code that consumes these
     * values decides their units.
     */
    public static final ConfigOption<Integer> OPTIONAL_RETRY_TIMEOUT =
            ConfigOptions.key("retryTimeout".toLowerCase()).defaultValue(1800000);
    public static final ConfigOption<Integer> OPTIONAL_RETRY_INTERVAL =
            ConfigOptions.key("retryInterval".toLowerCase()).defaultValue(1000);
    public static final ConfigOption<Integer> OPTIONAL_WRITER_BATCH_COUNT =
            ConfigOptions.key("batchCount".toLowerCase()).defaultValue(500);
    public static final ConfigOption<Integer> OPTIONAL_WRITER_BATCH_SIZE =
            ConfigOptions.key("batchSize".toLowerCase()).defaultValue(512000);
    public static final ConfigOption<Integer> OPTIONAL_WRITER_FLUSH_INTERVAL_MS =
            ConfigOptions.key("flushInterval".toLowerCase()).defaultValue(5000);
    public static final ConfigOption<String> OPTIONAL_HASH_FIELDS =
            ConfigOptions.key("hashFields".toLowerCase()).noDefaultValue();
    public static final ConfigOption<String> OPTIONAL_TIME_ZONE =
            ConfigOptions.key("timeZone".toLowerCase()).noDefaultValue();
    public static final ConfigOption<Boolean> OPTIONAL_ASYNC_WRITE =
            ConfigOptions.key("asyncWrite".toLowerCase()).defaultValue(false);
    public static final ConfigOption<Integer> OPTIONAL_ASYNC_WRITER_NUM =
            ConfigOptions.key("writerNum".toLowerCase()).defaultValue(4);
    public static final ConfigOption<Integer> OPTIONAL_ASYNC_QUEUE_SIZE =
            ConfigOptions.key("blockBufferSize".toLowerCase()).defaultValue(4);
    /**
     * Both default to 50, and the source factory forwards them unchanged as maxFetchSize and
     * maxBufferSize.
     */
    public static final ConfigOption<Integer> OPTIONAL_MAX_FETCH_SIZE =
            ConfigOptions.key("maxFetchSize".toLowerCase()).defaultValue(50);
    public static final ConfigOption<Integer> OPTIONAL_MAX_BUFFER_SIZE =
            ConfigOptions.key("maxBufferSize".toLowerCase()).defaultValue(50);
    /**
     * Defaults to 500 ms, and the source factory forwards it as fetchLatestDelay.
     */
    public static final ConfigOption<Integer> OPTIONAL_FETCH_LATEST_DELAY_MS =
            ConfigOptions.key("fetchLatestDelay".toLowerCase()).defaultValue(500);

    public static final ConfigOption<Long> OPTIONAL_DATA_DELIVERY_DELAY_MS =
            ConfigOptions.key("dataDeliveryDelayMs".toLowerCase()).defaultValue(-1L);

    /**
     * Has no default, so Configuration.contains is true only when the key was set. That presence,
     * not the value, decides whether the factory discovers a decoding format.
     */
    public static final ConfigOption<String> FORMAT =
            ConfigOptions.key("format".toLowerCase()).stringType().noDefaultValue();
    /**
     * Off by default, and the factory forwards the flag unchanged to the scan source.
     */
    public static final ConfigOption<Boolean> OPTION_ENABLE_SCHEMA_REGISTRY =
            ConfigOptions.key("enableSchemaRegistry".toLowerCase()).defaultValue(false);
    public static final ConfigOption<Integer> OPTION_SCHEMA_VERSION =
            ConfigOptions.key("schemaVersion".toLowerCase()).defaultValue(-1);

    /**
     * The default public equals DatahubUtils.DATAHUB_RUN_MODE, so DatahubUtils.isPublicMode
     * returns true when the run mode is left unset.
     */
    public static final ConfigOption<String> OPTION_RUN_MODE =
            ConfigOptions.key("runMode".toLowerCase()).stringType().defaultValue("public");

    /**
     * Defaults to lz4. The factory accepts only deflate or lz4 in any letter case, so an unset key
     * gives LZ4 compression.
     */
    public static final ConfigOption<String> OPTION_COMPRESS_TYPE =
            ConfigOptions.key("compressType".toLowerCase()).stringType().defaultValue("lz4");

    public static final String DEFAULT_HASH_FIELD_SEPARATOR = ",";
}
