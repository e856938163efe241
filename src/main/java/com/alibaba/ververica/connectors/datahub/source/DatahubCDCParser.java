/*
 * Decodes each record's blob payload with a DeserializationSchema, which may emit any number of
 * rows per record, and joins every row with the record's metadata columns. The decoder must be
 * opened through open before parse is called. The base open is not invoked here; it has an empty
 * body.
 */
package com.alibaba.ververica.connectors.datahub.source;

import com.alibaba.ververica.connectors.common.source.message.RawMessage;
import com.alibaba.ververica.connectors.common.source.resolver.DefaultSourceCollector;

import java.util.Map;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.serialization.DeserializationSchema;
import org.apache.flink.api.common.serialization.RuntimeContextInitializationContextAdapters;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.utils.JoinedRowData;
import org.apache.flink.util.Collector;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** Decodes each record's payload with a changelog format's decoder; metadata is appended to every row. */
public class DatahubCDCParser extends DatahubParser {

    private static final long serialVersionUID = 1L;
    private final DeserializationSchema<RowData> decoder;

    public DatahubCDCParser(String tableName, TableSchema schema, Map<String, String> properties,
            DeserializationSchema<RowData> decoder, boolean withMetadata,
            DefaultSourceCollector.MetadataConverter[] metadataConverters) {
        super(tableName, schema, properties, withMetadata, metadataConverters);
        this.decoder = decoder;
    }

    @Override
    public void open(RuntimeContext context) throws Exception {
        // Adapts the function's runtime context to the schema's initialization context.
        decoder.open(RuntimeContextInitializationContextAdapters.deserializationAdapter(context));
    }

    @Override
    public void parse(RecordEntry record, Collector<RowData> out) throws Exception {
        RawMessage<?> message = toMessage(record);
        // Only a byte-array payload can be decoded. Any other payload fails the record, with the
        // table name in the message.
        if (!(message.getPayload() instanceof byte[])) {
            throw new IllegalArgumentException("Table " + tableName + ": format needs a BLOB topic");
        }
        // Metadata is read once per record, and the same row is shared by every row decoded from
        // it.
        GenericRowData metadata = new GenericRowData(metadataConverters.length);
        for (int i = 0; i < metadataConverters.length; i++) {
            metadata.setField(i, metadataConverters[i].read(message));
        }
        decoder.deserialize((byte[]) message.getPayload(), new Collector<RowData>() {
            @Override
            public void collect(RowData row) {
                // With no metadata columns the decoded row passes through unchanged. Otherwise the
                // joined row keeps the decoded row's kind, so inserts, updates and deletes stay as
                // the format decoded them.
                out.collect(metadataConverters.length == 0 ? row : new JoinedRowData(row.getRowKind(), row, metadata));
            }

            @Override
            public void close() {
            }
        });
    }
}
