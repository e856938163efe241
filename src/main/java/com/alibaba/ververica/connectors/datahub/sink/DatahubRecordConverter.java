package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.sink.converter.RecordConverter;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.configuration.Configuration;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** Default converter of DatahubSinkFunction: the input already is a RecordEntry and passes through. */
public class DatahubRecordConverter implements RecordConverter<RecordEntry, RecordEntry> {

	private static final long serialVersionUID = 1L;

	/** Raw, so that it fits a DatahubSinkFunction of any input type. */
	@SuppressWarnings("rawtypes")
	public static final RecordConverter CONVERTER = new DatahubRecordConverter();

	@Override
	public void open(RuntimeContext runtimeContext, Configuration configuration) {
	}

	@Override
	public RecordEntry convert(RecordEntry record) {
		return record;
	}
}
