/*
 * Creates the Flink table sink registered under the identifier "datahub". createDynamicTableSink
 * copies the table options into a Configuration with lowercased keys. It reads connection, retry,
 * batching, hashing, time-zone, schema-registry, run-mode and compression settings from it. It
 * then passes them, with the table schema, to DatahubDynamicTableSink. requiredOptions and
 * optionalOptions list the options a table may declare.
 */
package com.alibaba.ververica.connectors.datahub;

import com.alibaba.ververica.connectors.common.table.VervericaTableOptions;
import com.alibaba.ververica.connectors.common.util.ContextUtil;
import com.alibaba.ververica.connectors.common.util.StringUtils;
import com.alibaba.ververica.connectors.datahub.sink.DatahubDynamicTableSink;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.DynamicTableSinkFactory;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;

public class DatahubDynamicTableSinkFactory implements DynamicTableSinkFactory {

    @Override
    public DynamicTableSink createDynamicTableSink(Context context) {
        DynamicTableFactory.Context normalizedContext =  ContextUtil.normalizeContext(this, context);
        Map<String, String> rawProperties = normalizedContext.getCatalogTable().getOptions();
        Configuration properties = new Configuration();
        for (Map.Entry<String, String> entry : rawProperties.entrySet()) {
            // Keys are lowercased before storing, so an option written as "compressType" is found
            // only if its DatahubOptions key is the lowercase form; when two keys differ only in
            // case, the one iterated last wins.
            String lowerCaseKey = entry.getKey().toLowerCase();
            properties.setString(lowerCaseKey, entry.getValue());
        }

        String endpoint = properties.get(DatahubOptions.ENDPOINT);
        String project = properties.get(DatahubOptions.PROJECT_NAME);
        String topic = properties.get(DatahubOptions.TOPIC_NAME);
        String accessId = properties.get(DatahubOptions.ACCESS_ID);
        String accessKey = properties.get(DatahubOptions.ACCESS_KEY);

        // Typed lookups; an option missing from the table falls back to its ConfigOption default,
        // if one is declared.
        int retryInterval = properties.get(DatahubOptions.OPTIONAL_RETRY_INTERVAL);
        int retryTimeout = properties.get(DatahubOptions.OPTIONAL_RETRY_TIMEOUT);
        int batchCount = properties.get(DatahubOptions.OPTIONAL_WRITER_BATCH_COUNT);
        int batchSize = properties.get(DatahubOptions.OPTIONAL_WRITER_BATCH_SIZE);
        int flushInterval = properties.get(DatahubOptions.OPTIONAL_WRITER_FLUSH_INTERVAL_MS);
        String hashFields = properties.get(DatahubOptions.OPTIONAL_HASH_FIELDS);
        String timeZone = properties.get(DatahubOptions.OPTIONAL_TIME_ZONE);

        int schemaVersion = properties.get(DatahubOptions.OPTION_SCHEMA_VERSION);
        boolean enableSchemaRegistry = properties.get(DatahubOptions.OPTION_ENABLE_SCHEMA_REGISTRY);
        // A schema version other than -1 turns the registry on even when the registry flag is
        // false; -1 leaves the flag as configured.
        if (schemaVersion != -1) {
            enableSchemaRegistry = true;
        }

        String runMode = properties.get(DatahubOptions.OPTION_RUN_MODE);

        String compressTypeString = properties.get(DatahubOptions.OPTION_COMPRESS_TYPE);
        CompressType compressType;
        // The value is compared without regard to case: "DEFLATE" and "Deflate" both give
        // CompressType.DEFLATE, "zstd" or any other value throws, and an empty value selects NONE.
        if (!StringUtils.isEmpty(compressTypeString)) {
            if (compressTypeString.toLowerCase().equals("deflate")) {
                compressType = CompressType.DEFLATE;
            } else if (compressTypeString.toLowerCase().equals("lz4")) {
                compressType = CompressType.LZ4;
            }
            else {
                throw new RuntimeException(String.format("Unknown `compressType` %s, only [`deflate`, `lz4`] are supported currently.", compressTypeString));
            }
        } else {
            compressType = CompressType.NONE;  // Default value
        }

        // Arguments must follow the sink constructor's parameter order; several neighbours share
        // the type int or String, so a swap would still compile.
        return new DatahubDynamicTableSink(properties, normalizedContext.getCatalogTable().getSchema(), endpoint, 
          project, topic, accessId, accessKey, enableSchemaRegistry, schemaVersion, runMode, 
          retryInterval, retryTimeout, batchCount, batchSize, flushInterval, hashFields, timeZone, compressType);
    }

    @Override
    public String factoryIdentifier() {
        return "datahub";
    }

    /**
     * Only these five options are required; every other option read above is listed as optional.
     */
    @Override
    public Set<ConfigOption<?>> requiredOptions() {
        Set<ConfigOption<?>> requiredOptions = new HashSet<>();
        requiredOptions.add(DatahubOptions.ENDPOINT);
        requiredOptions.add(DatahubOptions.PROJECT_NAME);
        requiredOptions.add(DatahubOptions.TOPIC_NAME);
        requiredOptions.add(DatahubOptions.ACCESS_ID);
        requiredOptions.add(DatahubOptions.ACCESS_KEY);
        return requiredOptions;
    }

    @Override
    public Set<ConfigOption<?>> optionalOptions() {
        Set<ConfigOption<?>> optionalOptions = new HashSet<>();
        // CONVERTER_CLASS is accepted but not read in this factory; the whole Configuration is
        // passed to the sink, where it remains available.
        optionalOptions.add(VervericaTableOptions.CONVERTER_CLASS);
        optionalOptions.add(DatahubOptions.OPTIONAL_RETRY_INTERVAL);
        optionalOptions.add(DatahubOptions.OPTIONAL_RETRY_TIMEOUT);
        optionalOptions.add(DatahubOptions.OPTIONAL_WRITER_BATCH_COUNT);
        optionalOptions.add(DatahubOptions.OPTIONAL_WRITER_BATCH_SIZE);
        optionalOptions.add(DatahubOptions.OPTIONAL_WRITER_FLUSH_INTERVAL_MS);
        optionalOptions.add(DatahubOptions.OPTIONAL_HASH_FIELDS);
        optionalOptions.add(DatahubOptions.OPTIONAL_TIME_ZONE);
        optionalOptions.add(DatahubOptions.OPTION_ENABLE_SCHEMA_REGISTRY);
        optionalOptions.add(DatahubOptions.OPTION_SCHEMA_VERSION);
        optionalOptions.add(DatahubOptions.OPTION_RUN_MODE);
        optionalOptions.add(DatahubOptions.OPTION_COMPRESS_TYPE);
        return optionalOptions;
    }
}
