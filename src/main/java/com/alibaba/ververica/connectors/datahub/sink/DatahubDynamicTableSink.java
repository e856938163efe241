/*
 * Builds the Flink table sink that writes rows to a Datahub topic. The constructor only stores the
 * connection, schema, batching, retry and compression settings. Each call to
 * getSinkRuntimeProvider assembles a new DatahubOutputFormat from them. One DefaultRecordAdapter
 * is made per output format and handed to both sides: to the converter as its property setter and
 * to the format as its property getter. Its flags come from whether the table declares a primary
 * key and whether hash fields were configured. UPDATE_BEFORE is removed from the accepted
 * changelog modes.
 */
package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.sink.converter.RecordConverter;
import com.alibaba.ververica.connectors.common.sink.converter.RecordConverterUtil;
import com.alibaba.ververica.connectors.common.util.DescriptorPropertiesUtil;
import com.alibaba.ververica.connectors.common.util.StringUtils;
import com.alibaba.ververica.connectors.datahub.DatahubOptions;

import java.util.List;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.connector.sink.OutputFormatProvider;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.descriptors.DescriptorProperties;
import org.apache.flink.table.types.FieldsDataType;
import org.apache.flink.types.RowKind;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

public class DatahubDynamicTableSink implements DynamicTableSink {

	/**
	 * The full option map. It is passed to the output format and is also searched for a
	 * user-defined record converter.
	 */
	private Configuration properties;
	private TableSchema tableSchema;

	private String endpoint;
	private String projectName;
	private String topicName;
	private String accessId;
	private String accessKey;
	private boolean enableSchemaRegistry;
	private int schemaVersion;
	private String runMode;
	private int retryInterval;
	private int retryTimeout;
	private int batchCount;
	private int batchSize;
	private int flushInterval;
	private String hashFields;
	private String timeZone;
	private final CompressType compressType;

	public DatahubDynamicTableSink(
		Configuration properties,
		TableSchema tableSchema,
		String endpoint,
		String projectName,
		String topicName,
		String accessId,
		String accessKey,
		boolean enableSchemaRegistry,
		int schemaVersion,
		String runMode,
		int retryInterval,
		int retryTimeout,
		int batchCount,
		int batchSize,
		int flushInterval,
		String hashFields,
		String timeZone,
		CompressType compressType) {
		this.properties = properties;
		this.tableSchema = tableSchema;

		this.endpoint = endpoint;
		this.projectName = projectName;
		this.topicName = topicName;
		this.accessId = accessId;
		this.accessKey = accessKey;
		this.enableSchemaRegistry = enableSchemaRegistry;
		this.schemaVersion = schemaVersion;
		this.runMode = runMode;
		this.retryInterval = retryInterval;
		this.retryTimeout = retryTimeout;
		this.batchCount = batchCount;
		this.batchSize = batchSize;
		this.flushInterval = flushInterval;
		this.hashFields = hashFields;
		this.timeZone = timeZone;
		this.compressType = compressType;
	}

	@Override
	public ChangelogMode getChangelogMode(ChangelogMode requestedMode) {
		// Accepts every requested kind except UPDATE_BEFORE. For example, a request of {INSERT,
		// UPDATE_BEFORE, UPDATE_AFTER, DELETE} yields {INSERT, UPDATE_AFTER, DELETE}. DELETE is
		// still accepted here, although the default converter returns null for it.
		ChangelogMode.Builder builder = ChangelogMode.newBuilder();
		for (RowKind kind : requestedMode.getContainedKinds()) {
			if (kind != RowKind.UPDATE_BEFORE) {
				builder.addContainedKind(kind);
			}
		}
		return builder.build();
	}

	@Override
	public SinkRuntimeProvider getSinkRuntimeProvider(Context context) {
		// A fresh output format and converter are built on every call, so nothing is shared
		// between runtime providers.
		return OutputFormatProvider.of(createDatahubOutputFormat());
	}

	@Override
	public DynamicTableSink copy() {
		// Passes the same object references, so the copy shares the properties and tableSchema
		// instances with this sink.
		return new DatahubDynamicTableSink(
			properties,
			tableSchema,
			endpoint,
			projectName,
			topicName,
			accessId,
			accessKey,
			enableSchemaRegistry,
			schemaVersion,
			runMode,
			retryInterval,
			retryTimeout,
			batchCount,
			batchSize,
			flushInterval,
			hashFields,
			timeZone,
			compressType);
	}

	@Override
	public String asSummaryString() {
		return String.format("DatahubDynamicTableSink-%s-%s", projectName, topicName);
	}

	/**
	 * Returns null when hashFields is null or empty; otherwise it is split on
	 * DatahubOptions.DEFAULT_HASH_FIELD_SEPARATOR. String.split treats the separator as a regex
	 * and drops trailing empty entries, so the array can be empty.
	 */
	private String[] getHashFieldArray() {
		String[] hashFieldArray = null;
		if (!StringUtils.isEmpty(hashFields)) {
			hashFieldArray = hashFields.split(DatahubOptions.DEFAULT_HASH_FIELD_SEPARATOR);
		}
		return hashFieldArray;
	}

	private RecordConverter<RowData, RecordEntry> createRowDataConverter(
		List<String> primaryKeys,
		String[] hashFieldArray,
		RecordPropertySetter propertySetter) {
		// The converter lookup needs a Configuration built through DescriptorProperties, so the
		// options are copied into one first.
		DescriptorProperties descriptorProperties = new DescriptorProperties();
		descriptorProperties.putProperties(properties.toMap());
		// A converter configured in the properties wins. It never receives primaryKeys,
		// hashFieldArray or propertySetter, and the record adapter's flags are still computed from
		// the schema.
		RecordConverter<RowData, RecordEntry> userDefinedConverter = RecordConverterUtil
			.getRecordConverter(DescriptorPropertiesUtil.toConfiguration(descriptorProperties),
				Thread.currentThread().getContextClassLoader());
		if (userDefinedConverter != null) {
			return userDefinedConverter;
		}
		// Default converter. It needs the key and hash names so it can resolve them against the
		// topic schema in open. The cast requires the schema's row data type to be a
		// FieldsDataType.
		return new RawData2TupleConverter(
			endpoint,
			projectName,
			topicName,
			accessId,
			accessKey,
			enableSchemaRegistry,
			schemaVersion,
			timeZone,
			(FieldsDataType) tableSchema.toRowDataType(),
			primaryKeys,
			hashFieldArray,
			propertySetter);
	}

	private DatahubOutputFormat<RowData> createDatahubOutputFormat() {
		// Stays null when the schema declares no primary key, and the converter and adapter treat
		// that as no key.
		List<String> primaryKeys = null;
		if (tableSchema.getPrimaryKey().isPresent()) {
			primaryKeys = tableSchema.getPrimaryKey().get().getColumns();
		}
		String[] hashFieldArray = this.getHashFieldArray();

		// Both flags treat null and empty alike. They must agree with the converter's own checks
		// so the adapter expects exactly the properties the converter sets.
		boolean hasPrimaryKeys = primaryKeys != null && !primaryKeys.isEmpty();
		boolean hasHashFields = hashFieldArray != null && hashFieldArray.length > 0;
		// The same adapter instance serves as the converter's property setter and the format's
		// property getter below.
		DefaultRecordAdapter recordAdapter = new DefaultRecordAdapter(hasPrimaryKeys, hasHashFields);

		DatahubOutputFormat.Builder<RowData> builder =
			new DatahubOutputFormat.Builder<>();

		return builder
			.setEndpoint(endpoint)
			.setProperties(properties)
			.setProjectName(projectName)
			.setTopicName(topicName)
			.setAccessId(accessId)
			.setAccessKey(accessKey)
			.setRunMode(runMode)
			.setEnableSchemaRegistry(enableSchemaRegistry)
			.setSchemaVersion(schemaVersion)
			.setRecordConverter(createRowDataConverter(primaryKeys, hashFieldArray, recordAdapter))
			.setRetryInterval(retryInterval)
			.setRetryTimeout(retryTimeout)
			.setBatchCount(batchCount)
			.setBatchSize(batchSize)
			.setFlushInterval(flushInterval)
			.setRecordPropertyGetter(recordAdapter)
			.setCompressType(compressType)
			.build();
	}
}
