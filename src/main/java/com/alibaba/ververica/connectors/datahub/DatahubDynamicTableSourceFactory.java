/*
 * Builds the DataHub scan table source from a table's options. The context is first merged with
 * table-config options and normalized. Every option key is then copied into a Flink Configuration
 * in lower case, so it matches the lower-case keys declared in DatahubOptions. From that
 * configuration the factory reads or derives the connection settings, fetch and retry tuning, a
 * start and stop time window, an optional decoding format and a compression type, and passes them
 * with the physical schema to DatahubScanTableSource. factoryIdentifier, requiredOptions and
 * optionalOptions give the Flink factory framework the connector name and the keys this factory
 * declares.
 */
package com.alibaba.ververica.connectors.datahub;

import com.alibaba.ververica.connectors.common.source.SourceUtils;
import com.alibaba.ververica.connectors.common.source.resolver.DefaultSourceCollector;
import com.alibaba.ververica.connectors.common.table.VervericaTableOptions;
import com.alibaba.ververica.connectors.common.util.ContextUtil;
import com.alibaba.ververica.connectors.datahub.source.DatahubScanTableSource;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.flink.api.common.serialization.DeserializationSchema;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.format.DecodingFormat;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.descriptors.DescriptorProperties;
import org.apache.flink.table.factories.DeserializationFormatFactory;
import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.DynamicTableSourceFactory;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.utils.TableSchemaUtils;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;

/** Factory for creating configured instances of {@link DatahubScanTableSource}. */
public class DatahubDynamicTableSourceFactory implements DynamicTableSourceFactory {

    @Override
    public DynamicTableSource createDynamicTableSource(
            DynamicTableFactory.Context dynamicTableFactoryContext) {

        // Normalization runs on the already merged context, so it also sees the options that came
        // from the table config.
        dynamicTableFactoryContext = ContextUtil.mergeTableOptionsFromTableConfig(dynamicTableFactoryContext);
        dynamicTableFactoryContext = ContextUtil.normalizeContext(this, dynamicTableFactoryContext);

        Map<String, String> props = dynamicTableFactoryContext.getCatalogTable().getOptions();

        Configuration configuration = new Configuration();
        // Keys are lowercased because every DatahubOptions key is built with toLowerCase, so a
        // user key such as accessId becomes accessid and matches ACCESS_ID. If two keys differ
        // only by case, the one that comes later in the map's iteration order wins.
        for (Map.Entry<String, String> entry : props.entrySet()) {
            configuration.setString(entry.getKey().toLowerCase(), entry.getValue());
        }

        String tableName = configuration.get(VervericaTableOptions.TABLE_NAME);
        // The DataHub connection options have no default and come back null when unset. The
        // numeric ones fall back to their DatahubOptions defaults, for example maxFetchSize 50 and
        // fetchLatestDelay 500.
        String endPoint = configuration.get(DatahubOptions.ENDPOINT);
        String project = configuration.get(DatahubOptions.PROJECT_NAME);
        String topic = configuration.get(DatahubOptions.TOPIC_NAME);
        String subId = configuration.get(DatahubOptions.SUB_ID);
        String accessId = configuration.get(DatahubOptions.ACCESS_ID);
        String accessKey = configuration.get(DatahubOptions.ACCESS_KEY);
        String runMode = configuration.get(DatahubOptions.OPTION_RUN_MODE);
        boolean enableSchemaRegistry = configuration.get(DatahubOptions.OPTION_ENABLE_SCHEMA_REGISTRY);
        int maxFetchSize = configuration.get(DatahubOptions.OPTIONAL_MAX_FETCH_SIZE);
        int maxBufferSize = configuration.get(DatahubOptions.OPTIONAL_MAX_BUFFER_SIZE);
        int retryInterval = configuration.get(DatahubOptions.OPTIONAL_RETRY_INTERVAL);
        int retryTimeout = configuration.get(DatahubOptions.OPTIONAL_RETRY_TIMEOUT);
        int fetchLatestDelay = configuration.get(DatahubOptions.OPTIONAL_FETCH_LATEST_DELAY_MS);
        long startInMs = configuration.get(VervericaTableOptions.START_TIME_MILLS);
        // A negative value from START_TIME_MILLS triggers the fallback to the start-time string.
        // If that string is also null or blank, startInMs stays negative.
        if (startInMs < 0) {
            String startDatetime =
                    configuration.get(VervericaTableOptions.OPTIONAL_START_TIME);
            if (!StringUtils.isNullOrWhitespaceOnly(startDatetime)) {
                try {
                    // The string must match yyyy-MM-dd HH:mm:ss. A ParseException is rethrown as a
                    // RuntimeException that names the bad value and the expected pattern.
                    startInMs = SourceUtils.parseDateString("yyyy-MM-dd HH:mm:ss", startDatetime);
                } catch (ParseException e) {
                    throw new RuntimeException(
                            String.format(
                                    "Incorrect datetime format: %s, pls use ISO-8601 "
                                            + "complete date plus hours, minutes and seconds format:%s",
                                    startDatetime, "yyyy-MM-dd HH:mm:ss"),
                            e);
                }
            }
        }
        String envMode = configuration.get(VervericaTableOptions.BLINK_ENVIRONMENT_TYPE_KEY);
        // Only the word batch, in any letter case, selects batch mode. A null or any other value
        // leaves it false.
        boolean batch = "batch".equalsIgnoreCase(envMode);
        String endDatetime = configuration.get(DatahubOptions.OPTIONAL_END_TIME);
        // Long.MAX_VALUE stays as the stop time when neither batch mode nor an end time applies,
        // so this code then sets no upper bound.
        long stopInMs = Long.MAX_VALUE;
        boolean exitAfterFinish = configuration.get(VervericaTableOptions.OPTIONAL_EXIT_AFTER_FINISH);
        // Either batch mode or a non-blank end time forces exitAfterFinish to true, overriding the
        // configured flag, and parses endDatetime as the stop time.
        if (batch || !StringUtils.isNullOrWhitespaceOnly(endDatetime)) {
            exitAfterFinish = true;
            try {
                stopInMs = SourceUtils.parseDateString("yyyy-MM-dd HH:mm:ss", endDatetime);
                // The check allows the stop time to equal the start time. A violation raises
                // IllegalArgumentException, which the ParseException catch below does not handle,
                // so it propagates as is. While startInMs is still negative, any stop time at or
                // after the epoch passes.
                Preconditions.checkArgument(stopInMs >= startInMs, "Start time should be less than stop time");
            } catch (ParseException e) {
                throw new RuntimeException(
                        String.format(
                                "Incorrect datetime format: %s, pls use ISO-8601 "
                                        + "complete date plus hours, minutes and seconds format:%s",
                                endDatetime, "yyyy-MM-dd HH:mm:ss"),
                        e);
            }
        }

        // Stays null unless the format key is set, and a null is handed to the scan source as is.
        DecodingFormat<DeserializationSchema<RowData>> decodingFormatForMetadataPushdown = null;

        if (configuration.contains(DatahubOptions.FORMAT)) {
            // Discovery goes through the normalized factory context rather than the lowercased
            // Configuration, and looks up a DeserializationFormatFactory named by the format
            // option.
            decodingFormatForMetadataPushdown =
                    FactoryUtil.createTableFactoryHelper(this, dynamicTableFactoryContext)
                            .discoverDecodingFormat(
                                    DeserializationFormatFactory.class, DatahubOptions.FORMAT);
        }

        // The descriptor carries every lowercased option plus the physical schema under the schema
        // prefix, so it mirrors the Configuration with the schema added.
        DescriptorProperties descriptorProperties = new DescriptorProperties();
        descriptorProperties.putProperties(configuration.toMap());
        // Only physical columns are kept; computed columns of the catalog table are dropped. This
        // same schema is also passed directly to the source.
        TableSchema schema = TableSchemaUtils.getPhysicalSchema(dynamicTableFactoryContext.getCatalogTable().getSchema());
        descriptorProperties.putTableSchema("schema", schema);

        String compressTypeString = configuration.get(DatahubOptions.OPTION_COMPRESS_TYPE);

        CompressType compressType;
        // Because OPTION_COMPRESS_TYPE defaults to lz4, an unset key yields LZ4. Matching is
        // case-insensitive, so values such as DEFLATE or Lz4 are accepted, and any other non-empty
        // value fails.
        if (!com.alibaba.ververica.connectors.common.util.StringUtils.isEmpty(compressTypeString)) {
            if (compressTypeString.toLowerCase().equals("deflate")) {
                compressType = CompressType.DEFLATE;
            } else if (compressTypeString.toLowerCase().equals("lz4")) {
                compressType = CompressType.LZ4;
            } else {
                throw new RuntimeException(String.format("Unknown `compressType` %s, only [`deflate`, `lz4`] are supported currently.", compressTypeString));
            }
        } else {
            compressType = CompressType.NONE;
        }

        // Argument order must match the DatahubScanTableSource constructor exactly. Several
        // neighbouring arguments share a type, such as the int tuning values and the two long
        // times, so swapping them would still compile.
        return new DatahubScanTableSource(
                configuration,
                descriptorProperties,
                schema,
                tableName,
                endPoint,
                project,
                topic,
                subId,
                accessId,
                accessKey,
                runMode,
                enableSchemaRegistry,
                startInMs,
                stopInMs,
                maxFetchSize,
                maxBufferSize,
                retryInterval,
                retryTimeout,
                exitAfterFinish,
                decodingFormatForMetadataPushdown,
                fetchLatestDelay,
                compressType);
    }

    @Override
    public String factoryIdentifier() {
        // This identifier is the connector value a table definition uses to select this factory.
        return "datahub";
    }

    @Override
    public Set<ConfigOption<?>> requiredOptions() {
        // A new set is built on each call, so a caller can modify it without affecting later
        // calls. These six keys have no default in DatahubOptions, so an unset one would reach the
        // scan source as null.
        Set<ConfigOption<?>> requiredOptions = new HashSet<>();
        requiredOptions.add(DatahubOptions.ENDPOINT);
        requiredOptions.add(DatahubOptions.PROJECT_NAME);
        requiredOptions.add(DatahubOptions.TOPIC_NAME);
        requiredOptions.add(DatahubOptions.SUB_ID);
        requiredOptions.add(DatahubOptions.ACCESS_ID);
        requiredOptions.add(DatahubOptions.ACCESS_KEY);
        return requiredOptions;
    }

    @Override
    public Set<ConfigOption<?>> optionalOptions() {
        // Like requiredOptions, this builds a fresh set on every call. It lists the optional keys
        // this factory declares, including the collector options below.
        Set<ConfigOption<?>> optionalOptions = new HashSet<>();
        optionalOptions.add(VervericaTableOptions.TABLE_NAME);
        optionalOptions.add(VervericaTableOptions.BLINK_ENVIRONMENT_TYPE_KEY);
        optionalOptions.add(DatahubOptions.OPTION_RUN_MODE);
        optionalOptions.add(DatahubOptions.OPTION_ENABLE_SCHEMA_REGISTRY);
        optionalOptions.add(DatahubOptions.OPTION_SCHEMA_VERSION);

        optionalOptions.add(DatahubOptions.OPTIONAL_MAX_FETCH_SIZE);
        optionalOptions.add(DatahubOptions.OPTIONAL_MAX_BUFFER_SIZE);
        optionalOptions.add(DatahubOptions.OPTIONAL_RETRY_INTERVAL);
        optionalOptions.add(DatahubOptions.OPTIONAL_RETRY_TIMEOUT);

        optionalOptions.add(VervericaTableOptions.OPTIONAL_START_TIME);
        optionalOptions.add(VervericaTableOptions.START_TIME_MILLS);
        optionalOptions.add(DatahubOptions.OPTIONAL_END_TIME);
        optionalOptions.add(DatahubOptions.FORMAT);
        optionalOptions.add(DatahubOptions.OPTIONAL_FETCH_LATEST_DELAY_MS);
        optionalOptions.add(DatahubOptions.OPTION_COMPRESS_TYPE);
        optionalOptions.add(VervericaTableOptions.OPTIONAL_EXIT_AFTER_FINISH);

        /** Check {@link DefaultSourceCollector} for detail explanation. */
        optionalOptions.add(DefaultSourceCollector.CollectorOption.LENGTH_CHECK);
        optionalOptions.add(DefaultSourceCollector.CollectorOption.COLUMN_ERROR_DEBUG);
        optionalOptions.add(DefaultSourceCollector.CollectorOption.PARSER_HEADER_FIELDS);
        return optionalOptions;
    }
}
