/*
 * Wraps a DatahubOutputFormat in an OutputFormatSinkFunction so DataStream jobs can write to
 * Datahub. Two constructors take an access id and key, and a third takes a Configuration instead.
 * The eight-argument form defaults the converter to DatahubRecordConverter.CONVERTER. Each setter
 * casts the held format back to DatahubOutputFormat, forwards the value and returns this for
 * chaining.
 */
package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.sink.OutputFormatSinkFunction;
import com.alibaba.ververica.connectors.common.sink.converter.RecordConverter;

import org.apache.flink.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/**
 * A wrapper class of {@link DatahubOutputFormat}. It is designed as a sink for Flink Datahub connector.
 * This class uses builder pattern to make the constructor more flexible.
 */
public class DatahubSinkFunction<IN> extends OutputFormatSinkFunction<IN> {

	/**
	 * Sink functions are serialized when shipped to tasks, so the version is pinned.
	 */
	private static final long serialVersionUID = 1L;

	private static Logger logger = LoggerFactory.getLogger(DatahubSinkFunction.class);

	public DatahubSinkFunction(
		String endPoint,
		String projectName,
		String topicName,
		String accessId,
		String accessKey,
		String runMode,
		boolean enableSchemaRegistry,
		int schemaVersion,
		RecordConverter<IN, RecordEntry> recordConverter) {
		// The format is created here and kept by the parent class; the setters below reach it only
		// through getOutputFormat.
		super(new DatahubOutputFormat<>(
			endPoint,
			projectName,
			topicName,
			accessId,
			accessKey,
			runMode,
			enableSchemaRegistry,
			schemaVersion,
			recordConverter));
	}

	public DatahubSinkFunction(
		String endPoint,
		String projectName,
		String topicName,
		String accessId,
		String accessKey,
		String runMode,
		boolean enableSchemaRegistry,
		int schemaVersion) {
		// Delegates to the full constructor with the default converter, so IN must match what that
		// converter accepts.
		this(
			endPoint,
			projectName,
			topicName,
			accessId,
			accessKey,
			runMode,
			enableSchemaRegistry,
			schemaVersion,
			DatahubRecordConverter.CONVERTER);
	}

	public DatahubSinkFunction(
		String endPoint,
		String projectName,
		String topicName,
		String runMode,
		boolean enableSchemaRegistry,
		int schemaVersion,
		Configuration properties,
		RecordConverter<IN, RecordEntry> recordConverter) {
		// Credentials are not passed here; the format receives the properties instead.
		super(new DatahubOutputFormat<>(
			endPoint,
			projectName,
			topicName,
			runMode,
			enableSchemaRegistry,
			schemaVersion,
			properties,
			recordConverter));
	}

	/**
	 * The setters use raw types, so a chained call returns a raw DatahubSinkFunction and loses the
	 * IN parameter.
	 */
	public DatahubSinkFunction setRequestTimeout(int requestTimeout) {
		((DatahubOutputFormat) getOutputFormat()).setRequestTimeout(requestTimeout);
		return this;
	}

	public DatahubSinkFunction setBatchCount(int batchCount) {
		((DatahubOutputFormat) getOutputFormat()).setBatchCount(batchCount);
		return this;
	}

	public DatahubSinkFunction setBatchSize(int batchSize) {
		((DatahubOutputFormat) getOutputFormat()).setBatchSize(batchSize);
		return this;
	}

	public DatahubSinkFunction setFlushInterval(int flushInterval) {
		((DatahubOutputFormat) getOutputFormat()).setFlushInterval(flushInterval);
		return this;
	}

	public DatahubSinkFunction setRetryInterval(int retryInterval) {
		((DatahubOutputFormat) getOutputFormat()).setRetryInterval(retryInterval);
		return this;
	}

	public DatahubSinkFunction setRetryTimeout(int retryTimeout) {
		((DatahubOutputFormat) getOutputFormat()).setRetryTimeout(retryTimeout);
		return this;
	}

	public DatahubSinkFunction setCompressType(CompressType compressType) {
		((DatahubOutputFormat) getOutputFormat()).setCompressType(compressType);
		return this;
	}
}
