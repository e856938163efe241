package com.alibaba.ververica.connectors.datahub.sink;

import com.alibaba.ververica.connectors.common.sink.converter.RecordConverter;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** Default converter of DatahubSinkFunction: the input already is a RecordEntry and passes through. */
public class DatahubRecordConverter implements RecordConverter<RecordEntry, RecordEntry> {

	private static final long serialVersionUID = 1L;

	/** Raw, so that it fits a DatahubSinkFunction of any input type. */
	@SuppressWarnings("rawtypes")
	public static final RecordConverter CONVERTER = new DatahubRecordConverter();

	@Override
	public RecordEntry convert(RecordEntry record) {
		return record;
	}
}
