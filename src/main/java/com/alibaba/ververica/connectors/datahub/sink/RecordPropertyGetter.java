package com.alibaba.ververica.connectors.datahub.sink;

import java.io.Serializable;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** Gives DatahubOutputFormat the routing values of a record; null when the record has none. */
public interface RecordPropertyGetter extends Serializable {

	String getPrimaryKey(RecordEntry record);

	String getHashField(RecordEntry record);
}
