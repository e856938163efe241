package com.alibaba.ververica.connectors.datahub.sink;

import java.io.Serializable;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** Receives the primary key and hash field values that a converter computed for a record. */
public interface RecordPropertySetter extends Serializable {

	void setPrimaryKey(RecordEntry record, String primaryKey);

	void setHashField(RecordEntry record, String hashField);
}
