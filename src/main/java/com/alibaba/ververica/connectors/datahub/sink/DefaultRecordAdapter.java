package com.alibaba.ververica.connectors.datahub.sink;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/**
 * Keeps the primary key as the record's partition key and the hash field as its hash key, as far
 * as the table has them, and hands them back to the output format for routing.
 */
public class DefaultRecordAdapter implements RecordPropertySetter, RecordPropertyGetter {

	private static final long serialVersionUID = 1L;

	private final boolean hasPrimaryKeys;
	private final boolean hasHashFields;

	public DefaultRecordAdapter(boolean hasPrimaryKeys, boolean hasHashFields) {
		this.hasPrimaryKeys = hasPrimaryKeys;
		this.hasHashFields = hasHashFields;
	}

	@Override
	public void setPrimaryKey(RecordEntry record, String primaryKey) {
		if (hasPrimaryKeys) {
			record.setPartitionKey(primaryKey);
		}
	}

	@Override
	public void setHashField(RecordEntry record, String hashField) {
		if (hasHashFields) {
			record.setHashKey(hashField);
		}
	}

	@Override
	public String getPrimaryKey(RecordEntry record) {
		return hasPrimaryKeys ? record.getPartitionKey() : null;
	}

	@Override
	public String getHashField(RecordEntry record) {
		return hasHashFields ? record.getHashKey() : null;
	}
}
