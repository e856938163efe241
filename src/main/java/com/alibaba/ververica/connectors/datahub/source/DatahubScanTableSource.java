/*
 * Builds a Flink table scan source over a Datahub topic from connection, fetch and retry options
 * given to the constructor. At planning time it wraps a newly built DatahubSourceFunction and a
 * parser in a DatahubRowDataSourceAdapter. The parser is a plain DatahubParser unless a CDC
 * decoding format is set, in which case a DatahubCDCParser decodes each row and the changelog mode
 * comes from that format. Metadata keys accepted through applyReadableMetadata are resolved
 * against the ReadableMetadata enum into converters that read properties off each raw message. The
 * source is bounded only when a positive stop time was supplied.
 */
package com.alibaba.ververica.connectors.datahub.source;

import com.alibaba.ververica.connectors.common.source.message.BytesMessage;
import com.alibaba.ververica.connectors.common.source.message.ListMessage;
import com.alibaba.ververica.connectors.common.source.message.RawMessage;
import com.alibaba.ververica.connectors.common.source.resolver.DefaultSourceCollector;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.flink.api.common.serialization.DeserializationSchema;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.format.DecodingFormat;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.connector.source.ScanTableSource;
import org.apache.flink.table.connector.source.SourceFunctionProvider;
import org.apache.flink.table.connector.source.abilities.SupportsReadingMetadata;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.descriptors.DescriptorProperties;
import org.apache.flink.table.types.DataType;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;

public class DatahubScanTableSource
        implements ScanTableSource, SupportsReadingMetadata {

    private final CompressType compressType;
    private Configuration configuration;
    private DescriptorProperties descriptorProperties;
    private TableSchema tableSchema;

    private static final long serialVersionUID = 9034199984489785059L;
    protected final String tableName;
    protected final String endpoint;
    protected final String projectName;
    protected final String topicName;
    protected final String subId;
    protected final String accessId;
    protected final String accessKey;
    protected final String runMode;
    protected final boolean enableSchemaRegistry;
    protected final long startTimeInMs;
    /**
     * Long.MAX_VALUE stands for "no stop time"; the constructor keeps it for non-positive input
     * and isBounded compares against it.
     */
    protected long stopTimeInMs = Long.MAX_VALUE;
    private int maxFetchSize;
    private int maxBufferSize;
    private int retryInterval;
    private int retryTimeout;
    private int fetchLatestDelay;
    private boolean exitAfterReadFinish;

    private DecodingFormat<DeserializationSchema<RowData>> cdcFormat;
    /**
     * Starts empty and is replaced by applyReadableMetadata; copy carries it over, and
     * createParser turns it into converters in the same order as the keys.
     */
    private List<String> metadataKeys;

    public DatahubScanTableSource(
            Configuration configuration,
            DescriptorProperties descriptorProperties,
            TableSchema tableSchema,
            String tableName,
            String endpoint,
            String projectName,
            String topicName,
            String subId,
            String accessId,
            String accessKey,
            String runMode,
            boolean enableSchemaRegistry,
            long startTimeInMs,
            long stopTimeInMs,
            int maxFetchSize,
            int maxBufferSize,
            int retryInterval,
            int retryTimeout,
            boolean exitAfterReadFinish,
            DecodingFormat<DeserializationSchema<RowData>> cdcFormat,
            int fetchLatestDelay,
            CompressType compressType) {
        this.configuration = configuration;
        this.descriptorProperties = descriptorProperties;
        this.tableSchema = tableSchema;
        this.endpoint = endpoint;
        this.projectName = projectName;
        this.tableName = tableName;
        this.topicName = topicName;
        this.subId = subId;
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.runMode = runMode;
        this.enableSchemaRegistry = enableSchemaRegistry;
        this.startTimeInMs = startTimeInMs;
        // Only a positive stop time overrides the default, so 0 or -1 leave Long.MAX_VALUE and the
        // scan runs unbounded; a copy passes Long.MAX_VALUE back in, which is positive and
        // survives unchanged.
        this.stopTimeInMs =
                stopTimeInMs > 0 ? stopTimeInMs : this.stopTimeInMs;
        this.maxFetchSize = maxFetchSize;
        this.maxBufferSize = maxBufferSize;
        this.retryInterval = retryInterval;
        this.retryTimeout = retryTimeout;
        this.exitAfterReadFinish = exitAfterReadFinish;
        this.cdcFormat = cdcFormat;
        this.fetchLatestDelay = fetchLatestDelay;
        this.metadataKeys = Collections.emptyList();
        this.compressType = compressType;
    }

    @Override
    public ChangelogMode getChangelogMode() {
        // Without a CDC format every row is an insert; with one, the format decides which row
        // kinds may appear.
        return cdcFormat == null ? ChangelogMode.insertOnly() : cdcFormat.getChangelogMode();
    }

    @Override
    public ScanRuntimeProvider getScanRuntimeProvider(ScanContext scanContext) {
        // Each call builds a new source function and parser, so state on a previously returned
        // provider is not shared.
        return SourceFunctionProvider.of(new DatahubRowDataSourceAdapter(
                createSource(), createParser(scanContext)), isBounded());
    }

    @Override
    public DynamicTableSource copy() {
        // Metadata keys are not a constructor argument, so they are assigned on the new instance
        // after construction; the list reference is shared, not copied.
        DatahubScanTableSource tableSource = new DatahubScanTableSource(
                configuration, descriptorProperties, tableSchema, tableName, endpoint, projectName, topicName, subId,
                accessId, accessKey, runMode, enableSchemaRegistry, startTimeInMs, stopTimeInMs,
                maxFetchSize, maxBufferSize, retryInterval, retryTimeout, exitAfterReadFinish,
                cdcFormat, fetchLatestDelay, compressType);
        tableSource.metadataKeys = metadataKeys;
        return tableSource;
    }

    @Override
    public String asSummaryString() {
        return String.format("DatahubScanTableSource-%s", tableName);
    }

    @Override
    public Map<String, DataType> listReadableMetadata() {
        final Map<String, DataType> metadataMap = new LinkedHashMap<>();
        // The LinkedHashMap keeps enum declaration order, which is the order the keys are offered
        // to the planner; putIfAbsent keeps the first constant if two share a key.
        Stream.of(ReadableMetadata.values())
                .forEachOrdered(m -> metadataMap.putIfAbsent(m.key, m.dataType));
        return metadataMap;
    }

    @Override
    public void applyReadableMetadata(List<String> metadataKeys, DataType producedDataType) {
        // Only the key list is kept; the produced type is not stored, and the keys' order drives
        // the converter order built later.
        this.metadataKeys = metadataKeys;
    }

    private boolean isBounded() {
        // True exactly when a positive stop time reached the constructor, e.g. 1700 gives bounded,
        // 0 gives unbounded.
        return stopTimeInMs != Long.MAX_VALUE;
    }

    /**
     * Options that the source function's constructor does not take are applied through setters,
     * and exit-after-read is switched on only when the flag is set.
     */
    private DatahubSourceFunction createSource() {
        DatahubSourceFunction source = new DatahubSourceFunction(
                endpoint,
                projectName,
                topicName,
                subId,
                accessId,
                accessKey,
                runMode,
                enableSchemaRegistry,
                configuration,
                startTimeInMs,
                stopTimeInMs);
        source.setMaxFetchSize(maxFetchSize);
        source.setMaxBufferSize(maxBufferSize);
        source.setRetryInterval(retryInterval);
        source.setRetryTimeout(retryTimeout);
        source.setFetchLatestDelay(fetchLatestDelay);
        source.setCompressType(compressType);
        if (exitAfterReadFinish) {
            source.enableExitAfterReadFinished();
        }
        return source;
    }

    private TableSchema getTableSchema() {
        return tableSchema;
    }

    private DatahubParser createParser(ScanContext scanContext) {

        // Each requested key, in order, is mapped to the converter of the enum constant with the
        // same key; an unknown key throws IllegalStateException. For keys ["sequence", "shard-id"]
        // the array is [SEQUENCE converter, SHARD_ID converter].
        final DefaultSourceCollector.MetadataConverter[] metadataConverters =
                metadataKeys.stream()
                        .map(
                                k ->
                                        Stream.of(ReadableMetadata.values())
                                                .filter(rm -> rm.key.equals(k))
                                                .findFirst()
                                                .orElseThrow(IllegalStateException::new))
                        .map(m -> m.converter)
                        .toArray(DefaultSourceCollector.MetadataConverter[]::new);

        // Both parsers receive whether any metadata was requested plus the converters; the CDC
        // branch also gets a runtime decoder created from the format over the table's row data
        // type.
        return cdcFormat == null ?
                new DatahubParser(tableName, getTableSchema(),
                        descriptorProperties.asMap(), !metadataKeys.isEmpty(), metadataConverters) :
                new DatahubCDCParser(tableName, tableSchema,
                        descriptorProperties.asMap(), cdcFormat.createRuntimeDecoder(scanContext, tableSchema.toRowDataType()),
                        !metadataKeys.isEmpty(), metadataConverters);
    }

    /**
     * Each constant ties a metadata key to its SQL type and a converter that reads one message
     * property.
     */
    enum ReadableMetadata {
        SHARD_ID(
                "shard-id",
                DataTypes.STRING().notNull(),
                new DefaultSourceCollector.MetadataConverter() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Object read(RawMessage<?> record) {
                        // String.valueOf turns a missing property (null) into the text "null", so
                        // the column is then the string "null" rather than SQL NULL.
                        return StringData.fromString(
                                String.valueOf(getProperty(record, "__shard_id__")));
                    }
                }),

        SYSTEM_TIME(
                "system-time",
                DataTypes.TIMESTAMP_WITH_LOCAL_TIME_ZONE(3).notNull(),
                new DefaultSourceCollector.MetadataConverter() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Object read(RawMessage<?> record) {
                        // The property is read as epoch milliseconds; if it is absent,
                        // Long.parseLong("null") throws NumberFormatException.
                        return TimestampData.fromEpochMillis(
                                Long.parseLong(String.valueOf(getProperty(record, "__system_time__"))));
                    }
                }),

        TIMESTAMP(
                "timestamp",
                DataTypes.BIGINT().notNull(),
                new DefaultSourceCollector.MetadataConverter() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Object read(RawMessage<?> record) {
                        // Reads the same system-time property as SYSTEM_TIME but returns the raw
                        // millisecond count as a long instead of a timestamp.
                        return Long.parseLong(String.valueOf(getProperty(record, "__system_time__")));
                    }
                }),

        SEQUENCE(
                "sequence",
                DataTypes.BIGINT().notNull(),
                new DefaultSourceCollector.MetadataConverter() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Object read(RawMessage<?> record) {
                        // A missing sequence property fails parsing with NumberFormatException in
                        // the same way as the time columns.
                        return Long.parseLong(String.valueOf(getProperty(record, "__sequence__")));
                    }
                });

        final String key;

        final DataType dataType;

        final DefaultSourceCollector.MetadataConverter converter;

        ReadableMetadata(String key, DataType dataType,
                         DefaultSourceCollector.MetadataConverter converter) {
            this.key = key;
            this.dataType = dataType;
            this.converter = converter;
        }

        /**
         * Only ListMessage and BytesMessage expose properties; any other message type yields null,
         * which the converters then stringify.
         */
        private static Object getProperty(RawMessage<?> record, String key) {
            if (record instanceof ListMessage) {
                return ((ListMessage) record).getProperty(key);
            } else if (record instanceof BytesMessage) {
                return ((BytesMessage) record).getProperty(key);
            } else {
                return null;
            }
        }
    }
}
