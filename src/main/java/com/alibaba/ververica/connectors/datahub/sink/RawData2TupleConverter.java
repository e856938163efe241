/*
 * Converts Flink RowData rows into Datahub tuple RecordEntry objects. open connects through a
 * DatahubClientProvider and fetches the topic's record schema, either the topic's own or a
 * registered version. It then resolves primary-key and hash-field names to schema positions and
 * builds one RecordAssembler per topic field, matching the table column by name. convert runs the
 * assemblers in topic-field order and attaches key and hash strings through the
 * RecordPropertySetter. open must run first, because recordSchema, the assemblers and the index
 * arrays are only filled there.
 */
package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.errorcode.ConnectorErrors;
import com.alibaba.ververica.connectors.common.exception.ErrorUtils;
import com.alibaba.ververica.connectors.common.exception.InvalidParamException;
import com.alibaba.ververica.connectors.common.sink.converter.RecordConverter;
import com.alibaba.ververica.connectors.common.util.DateUtil;
import com.alibaba.ververica.connectors.datahub.DatahubClientProvider;
import com.alibaba.ververica.connectors.datahub.DatahubUtils;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.util.DataFormatConverters;
import org.apache.flink.table.data.util.DataFormatConverters.DataFormatConverter;
import org.apache.flink.table.data.util.DataFormatConverters.DateConverter;
import org.apache.flink.table.data.util.DataFormatConverters.LongTimestampDataConverter;
import org.apache.flink.table.data.util.DataFormatConverters.TimestampConverter;
import org.apache.flink.table.types.FieldsDataType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.types.RowKind;

import shaded.datahub.com.aliyun.datahub.client.auth.AliyunAccount;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.model.Field;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.TupleRecordData;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ClientProviderConfig;

import static org.apache.flink.table.types.logical.LogicalTypeRoot.DATE;
import static org.apache.flink.table.types.logical.LogicalTypeRoot.TIMESTAMP_WITHOUT_TIME_ZONE;
import static org.apache.flink.table.types.logical.LogicalTypeRoot.TIMESTAMP_WITH_LOCAL_TIME_ZONE;
import static org.apache.flink.table.types.logical.LogicalTypeRoot.TIMESTAMP_WITH_TIME_ZONE;
import static org.apache.flink.table.types.logical.utils.LogicalTypeChecks.getPrecision;

/**
 * Convert from RowData to Datahub {@link RecordEntry}(Tuple Data).
 * <p>
 * NOTE: the implementation assume the user will not change topic structure and primary keys while the job is running.
 * NOTE: caller should call open method to init topic information before call convert method.
 */
public class RawData2TupleConverter implements RecordConverter<RowData, RecordEntry> {

	private String endpoint;
	private String projectName;
	private String topicName;
	private String accessId;
	private String accessKey;
	private boolean enableSchemaRegistry;
	private int schemaVersion;
	private String timeZone;

	/**
	 * Transient, so it is always refetched in open after deserialization.
	 */
	private transient RecordSchema recordSchema = null;

	private FieldsDataType rowDataType;
	private List<String> primaryKeys;
	private String[] hashFields;

	/**
	 * One entry per topic field, indexed by topic field position rather than table column
	 * position.
	 */
	private RecordAssembler[] assemblers;
	private RecordPropertySetter propertySetter;

	/**
	 * Both index arrays hold topic-schema positions, and a null array means that property is not
	 * set in convert.
	 */
	private int[] hashFieldIndices = null;
	private int[] primaryKeysIndices = null;
	private DatahubClientProvider clientProvider = null;

	public RawData2TupleConverter(
			String endpoint,
			String projectName,
			String topicName,
			String accessId,
			String accessKey,
			boolean enableSchemaRegistry,
			int schemaVersion,
			String timeZone,
			FieldsDataType rowDataType,
			List<String> primaryKeys,
			String[] hashFields,
			RecordPropertySetter propertySetter) {
		this.endpoint = endpoint;
		this.projectName = projectName;
		this.topicName = topicName;
		this.accessId = accessId;
		this.accessKey = accessKey;
		this.enableSchemaRegistry = enableSchemaRegistry;
		this.schemaVersion = schemaVersion;
		this.timeZone = timeZone;

		this.rowDataType = rowDataType;
		this.primaryKeys = primaryKeys;
		this.hashFields = hashFields;
		this.propertySetter = propertySetter;
	}

	@Override
	public void open(RuntimeContext runtimeContext, Configuration configuration) throws IOException {
		// The client provider is created once and reused if open is called again on the same
		// instance.
		if (clientProvider == null) {
			ClientProviderConfig config  = new ClientProviderConfig(
				DatahubUtils.DATAHUB_USER_AGENT, null,
				new DatahubConfig(endpoint, new AliyunAccount(accessId, accessKey)),
				new HttpConfig());
			clientProvider = new DatahubClientProvider(accessId, accessKey, configuration, config);
		}

		// Without schema registry the topic's current schema is used; with it, the schema with the
		// given schemaVersion is fetched.
		if (!enableSchemaRegistry) {
			recordSchema = clientProvider.getClient().getTopic(projectName, topicName).getRecordSchema();
		} else {
			recordSchema = clientProvider.getClient().getTopicSchema(projectName, topicName, schemaVersion).getRecordSchema();
		}
		// A null record schema is treated as a blob topic, which this converter cannot fill.
		if (recordSchema == null) {
			throw new InvalidParamException("not support write to blob topic");
		}

		boolean hasPrimaryKeys = primaryKeys != null && !primaryKeys.isEmpty();
		boolean hasHashFields = hashFields != null && hashFields.length > 0;
		// Each hash name must exist in the topic schema; the first unknown name aborts open with
		// InvalidParamException.
		if (hasHashFields) {
			hashFieldIndices = new int[hashFields.length];
			for (int i = 0; i < hashFields.length; i++) {
				if (!recordSchema.containsField(hashFields[i])) {
					throw new InvalidParamException("Invalid hash field: " + hashFields[i]);
				}
				hashFieldIndices[i] = recordSchema.getFieldIndex(hashFields[i]);
			}
		}

		if (hasPrimaryKeys) {
			primaryKeysIndices = new int[primaryKeys.size()];
			for (int i = 0; i < primaryKeys.size(); i++) {
				if (!recordSchema.containsField(primaryKeys.get(i))) {
					throw new InvalidParamException("Invalid primary key: " + primaryKeys.get(i));
				}
				primaryKeysIndices[i] = recordSchema.getFieldIndex(primaryKeys.get(i));
			}
		}

		// Type roots indexed by table column position, used below to pick converters for timestamp
		// and date columns.
		RowType rowType = (RowType) this.rowDataType.getLogicalType();
		LogicalTypeRoot[] types = new LogicalTypeRoot[rowType.getFieldCount()];
		for (int i = 0; i < types.length; i++) {
			types[i] = rowType.getChildren().get(i).getTypeRoot();
		}

		// Only topic fields get assemblers. Table columns absent from the topic are ignored, while
		// a topic field absent from the table raises an error.
		assemblers = new RecordAssembler[recordSchema.getFields().size()];
		for (int i = 0; i < recordSchema.getFields().size(); ++i) {
			Field field = recordSchema.getField(i);
			// position of the topic field within the table row, matched by name
			int index = rowType.getFieldIndex(field.getName());
			if (index < 0) {
				ErrorUtils.throwException(ConnectorErrors.INST.datahubColumnTypeNoDefiendError(projectName, topicName, field.getName()));
			}
			switch (field.getType()) {
				// Numeric and boolean fields take Flink's default external converter for the
				// column, whose value is stored unchanged.
				case TINYINT:
				case SMALLINT:
				case INTEGER:
				case BIGINT:
				case DECIMAL:
					assemblers[i] = new RecordAssembler(index, DataFormatConverters.getConverterForDataType(rowDataType.getChildren().get(index)));
					break;
				case BOOLEAN:
				case FLOAT:
				case DOUBLE:
					assemblers[i] = new RecordAssembler(index, DataFormatConverters.getConverterForDataType(rowDataType.getChildren().get(index)));
					break;
				// TIMESTAMP fields are stored as epoch milliseconds. Timestamp columns use
				// LongTimestampDataConverter at the column's precision, which yields a Long. Other
				// columns are converted by type: a Timestamp uses getTime, and anything else goes
				// through Long.valueOf of its string. For example, an INT value 42 becomes 42L,
				// but a non-numeric string throws NumberFormatException.
				case TIMESTAMP:
					DataFormatConverter dataConverter;
					if (types[index] == TIMESTAMP_WITH_TIME_ZONE
						|| types[index] == TIMESTAMP_WITHOUT_TIME_ZONE
						|| types[index] == TIMESTAMP_WITH_LOCAL_TIME_ZONE) {
						dataConverter = new LongTimestampDataConverter(
							getPrecision(rowType.getChildren().get(index)));
					} else {
						dataConverter = DataFormatConverters.getConverterForDataType(rowDataType.getChildren().get(index));
					}
					assemblers[i] = new RecordAssembler(index, dataConverter) {
						@Override
						public void assemble(TupleRecordData recordData, RowData row, int i) {
							Object data = converter.toExternal(row, indexInRow);
							if (data == null) {
								recordData.setField(i, null);
							} else if (data instanceof Timestamp) {
								recordData.setField(i, ((Timestamp) data).getTime());
							} else if (data instanceof Long) {
								recordData.setField(i, data);
							} else {
								recordData.setField(i, Long.valueOf(String.valueOf(data)));
							}
						}
					};
					break;
				// STRING fields format timestamp and date columns using the converter's timeZone.
				// Timestamp columns go through TimestampConverter and DATE columns through
				// DateConverter, and DateUtil formats the results. Every other non-null value uses
				// String.valueOf.
				case STRING:
					DataFormatConverter dataConverterForString;
					if (types[index] == TIMESTAMP_WITH_TIME_ZONE
						|| types[index] == TIMESTAMP_WITHOUT_TIME_ZONE
						|| types[index] == TIMESTAMP_WITH_LOCAL_TIME_ZONE) {
						dataConverterForString = new TimestampConverter(
							getPrecision(rowType.getChildren().get(index)));
					} else if (types[index] == DATE) {
						dataConverterForString = DateConverter.INSTANCE;
					} else {
						dataConverterForString = DataFormatConverters.getConverterForDataType(rowDataType.getChildren().get(index));
					}
					assemblers[i] = new RecordAssembler(index, dataConverterForString) {
						@Override
						public void assemble(TupleRecordData recordData, RowData row, int i) {
							Object data = this.converter.toExternal(row, this.indexInRow);
							if (data == null) {
								recordData.setField(i, null);
							} else if (data instanceof Timestamp) {
								recordData.setField(i, DateUtil.timeStamp2String((Timestamp) data, timeZone));
							} else if (data instanceof Date) {
								recordData.setField(i, DateUtil.date2String((Date) data, timeZone));
							} else {
								recordData.setField(i, String.valueOf(data));
							}
						}
					};
					break;
				// Any other Datahub field type fails open through ErrorUtils.
				default:
					ErrorUtils.throwException(ConnectorErrors.INST.unsupportedDatahubColumnTypeError(
						projectName, topicName, field.getName(), field.getType().name()));
			}
		}
	}

	@Override
	public RecordEntry convert(RowData rowData) throws IOException {
		// Only INSERT and UPDATE_AFTER produce records; DELETE and UPDATE_BEFORE return null.
		if (!RowKind.INSERT.equals(rowData.getRowKind()) && !RowKind.UPDATE_AFTER.equals(rowData.getRowKind())) {
			// ignore retract message
			return null;
		}

		RecordEntry record = new RecordEntry();

		// A new TupleRecordData is built per row, so records never share field storage.
		TupleRecordData recordData = new TupleRecordData(recordSchema);
		for (int i = 0; i < recordSchema.getFields().size(); ++i) {
			assemblers[i].assemble(recordData, rowData, i);
		}
		record.setRecordData(recordData);

		// Keys are built from the already converted record values, so they reflect the
		// Datahub-side representation, such as formatted strings or epoch millis.
		if (primaryKeysIndices != null) {
			propertySetter.setPrimaryKey(record, constructPrimaryKey(recordData));
		}
		if (hashFieldIndices != null) {
			propertySetter.setHashField(record, constructHashField(recordData));
		}

		return record;
	}

	/**
	 * Appends the values at primaryKeysIndices in order with no separator. For example, values 7
	 * and "x" give "7x", and a null field appends "null".
	 */
	private String constructPrimaryKey(TupleRecordData data) {
		StringBuilder sb = new StringBuilder();
		for (int index : primaryKeysIndices) {
			sb.append(data.getField(index));
		}
		return sb.toString();
	}

	/**
	 * Same concatenation as the primary key, over hashFieldIndices.
	 */
	private String constructHashField(TupleRecordData data) {
		StringBuilder sb = new StringBuilder();
		for (int index : hashFieldIndices) {
			sb.append(data.getField(index));
		}
		return sb.toString();
	}

	/**
	 * Copies one table column into one topic field. The base form stores the converter's output
	 * unchanged, and the TIMESTAMP and STRING cases override assemble.
	 */
	public static class RecordAssembler implements Serializable {
		/**
		 * Position of the source column in the table row; the index passed to assemble is the
		 * target topic field position.
		 */
		protected int indexInRow;
		protected DataFormatConverter converter;

		public RecordAssembler(int indexInRow, DataFormatConverter converter) {
			this.indexInRow = indexInRow;
			this.converter = converter;
		}

		public void assemble(TupleRecordData recordData, RowData row, int index) {
			recordData.setField(index, converter.toExternal(row, indexInRow));
		}
	}
}
