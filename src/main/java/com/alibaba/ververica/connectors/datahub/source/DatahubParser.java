/*
 * Turns a record into a RawMessage and hands it to DefaultSourceCollector, which fills the table
 * row. The CDC subclass reuses toMessage and does its own decoding. Metadata converters are kept
 * only when metadata is enabled. Otherwise the array is empty, so the collector and subclasses see
 * no metadata columns.
 */
package com.alibaba.ververica.connectors.datahub.source;

import com.alibaba.ververica.connectors.common.source.message.BytesMessage;
import com.alibaba.ververica.connectors.common.source.message.ListMessage;
import com.alibaba.ververica.connectors.common.source.message.RawMessage;
import com.alibaba.ververica.connectors.common.source.resolver.DefaultSourceCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.data.RowData;
import org.apache.flink.util.Collector;

import shaded.datahub.com.aliyun.datahub.client.model.BlobRecordData;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.TupleRecordData;

/**
 * Turns a record into table rows through DefaultSourceCollector: tuple fields fill the columns in
 * order, blob data is one bytes field; the attributes, shard id, system time and sequence are the
 * message's properties.
 */
public class DatahubParser implements Serializable {

    private static final long serialVersionUID = 1L;
    protected final String tableName;
    protected final DefaultSourceCollector.MetadataConverter[] metadataConverters;
    private final DefaultSourceCollector collector;

    public DatahubParser(String tableName, TableSchema schema, Map<String, String> properties,
            boolean withMetadata, DefaultSourceCollector.MetadataConverter[] metadataConverters) {
        this.tableName = tableName;
        // An empty array instead of null lets callers use length without a null check.
        this.metadataConverters = withMetadata ? metadataConverters : new DefaultSourceCollector.MetadataConverter[0];
        this.collector = new DefaultSourceCollector(schema, properties, this.metadataConverters);
    }

    public void open(RuntimeContext context) throws Exception {
    }

    public void parse(RecordEntry record, Collector<RowData> out) throws Exception {
        collector.collect(toMessage(record), out);
    }

    static RawMessage<?> toMessage(RecordEntry record) {
        RawMessage<?> message;
        // Tuple fields are copied by index, for as many fields as the record schema declares.
        if (record.getRecordData() instanceof TupleRecordData) {
            TupleRecordData data = (TupleRecordData) record.getRecordData();
            List<Object> fields = new ArrayList<>();
            for (int i = 0; i < data.getRecordSchema().getFields().size(); i++) {
                fields.add(data.getField(i));
            }
            message = new ListMessage(fields);
        } else {
            // Any record data that is not a tuple is cast to blob data, so any other type fails
            // with ClassCastException.
            message = new BytesMessage(((BlobRecordData) record.getRecordData()).getData());
        }
        // Attributes are optional. Their entries become message properties before the three fixed
        // ones are set.
        if (record.getAttributes() != null) {
            record.getAttributes().forEach(message::setProperty);
        }
        // This is the shard id that DatahubRecordReader sets on the record during fetch.
        message.setProperty("__shard_id__", record.getShardId());
        message.setProperty("__system_time__", record.getSystemTime());
        message.setProperty("__sequence__", record.getSequence());
        return message;
    }
}
