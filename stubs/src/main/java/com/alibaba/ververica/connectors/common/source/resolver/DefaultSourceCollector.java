package com.alibaba.ververica.connectors.common.source.resolver;

import com.alibaba.ververica.connectors.common.exception.InvalidParamException;
import com.alibaba.ververica.connectors.common.source.message.ListMessage;
import com.alibaba.ververica.connectors.common.source.message.RawMessage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.data.util.DataFormatConverters;
import org.apache.flink.table.data.util.DataFormatConverters.DataFormatConverter;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.utils.TypeConversions;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for connector-common's message-to-row collector. The payload fields (a ListMessage's
 * values; the bytes of a BytesMessage as one field) fill the table's columns in order, each
 * value brought to the column type (numbers, text, epoch millis or "yyyy-MM-dd HH:mm:ss[.f]"
 * for timestamps, "yyyy-MM-dd" for dates, UTF-8 for bytes/text) and handed to Flink's
 * converters. The metadata converters' values are appended after the columns.
 * <ul>
 *   <li>{@code lengthCheck}: when the payload field count differs from the payload column count:
 *   NONE (default) fills missing columns with null and drops extra fields, SKIP drops the
 *   message, EXCEPTION fails.</li>
 *   <li>{@code columnErrorDebug}: false (default) fails on a value that does not fit its column,
 *   naming the column but not the value; true logs column, type and value and sets the column to
 *   null.</li>
 *   <li>{@code parserHeaderFields}: comma-separated columns read from the message properties
 *   (the header) of the same name instead of the payload; the payload fills the other columns.</li>
 * </ul>
 */
public class DefaultSourceCollector implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(DefaultSourceCollector.class);

    private final String[] names;
    private final LogicalType[] types;
    private final DataFormatConverter[] converters;
    private final boolean[] fromHeader;
    private final int payloadColumns;
    private final String lengthCheck;
    private final boolean columnErrorDebug;
    private final MetadataConverter[] metadataConverters;

    public DefaultSourceCollector(
            TableSchema schema, Map<String, String> properties, MetadataConverter[] metadataConverters) {
        Configuration config = Configuration.fromMap(properties);
        this.names = schema.getFieldNames();
        this.types = new LogicalType[names.length];
        this.converters = new DataFormatConverter[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = schema.getFieldDataTypes()[i].getLogicalType();
            converters[i] = DataFormatConverters.getConverterForDataType(TypeConversions.fromLogicalToDataType(types[i]));
        }
        this.fromHeader = new boolean[names.length];
        String headers = config.get(CollectorOption.PARSER_HEADER_FIELDS);
        int headerCount = 0;
        for (String header : headers == null ? new String[0] : headers.split(",")) {
            int index = Arrays.asList(names).indexOf(header.trim());
            if (index < 0) {
                throw new InvalidParamException("Header field '" + header.trim() + "' is not a column of the table");
            }
            headerCount += fromHeader[index] ? 0 : 1;
            fromHeader[index] = true;
        }
        this.payloadColumns = names.length - headerCount;
        this.lengthCheck = config.get(CollectorOption.LENGTH_CHECK).toUpperCase();
        if (!Arrays.asList("NONE", "SKIP", "EXCEPTION").contains(lengthCheck)) {
            throw new InvalidParamException("Unknown lengthCheck " + lengthCheck + ", use NONE, SKIP or EXCEPTION");
        }
        this.columnErrorDebug = config.get(CollectorOption.COLUMN_ERROR_DEBUG);
        this.metadataConverters = metadataConverters == null ? new MetadataConverter[0] : metadataConverters;
    }

    /** Emits the row of the message, or nothing when lengthCheck SKIP drops it. */
    public void collect(RawMessage<?> message, Collector<RowData> out) {
        Object payload = message.getPayload();
        List<?> fields = message instanceof ListMessage ? (List<?>) payload : Collections.singletonList(payload);
        if (fields.size() != payloadColumns) {
            String text = "Message has " + fields.size() + " fields but the table has " + payloadColumns + " payload columns";
            if (lengthCheck.equals("EXCEPTION")) {
                throw new InvalidParamException(text);
            } else if (lengthCheck.equals("SKIP")) {
                LOG.warn("{}, message skipped", text);
                return;
            }
        }
        GenericRowData row = new GenericRowData(names.length + metadataConverters.length);
        int next = 0;
        for (int i = 0; i < names.length; i++) {
            Object value = fromHeader[i] ? message.getProperty(names[i]) : next < fields.size() ? fields.get(next) : null;
            next += fromHeader[i] ? 0 : 1;
            try {
                row.setField(i, value == null ? null : converters[i].toInternal(coerce(value, types[i])));
            } catch (RuntimeException e) {
                if (!columnErrorDebug) {
                    throw new IllegalArgumentException("Cannot convert the value of column '" + names[i] + "' to " + types[i], e);
                }
                LOG.warn("Column '{}' ({}) cannot take value '{}', set to null: {}", names[i], types[i], value, e.toString());
            }
        }
        for (int i = 0; i < metadataConverters.length; i++) {
            row.setField(names.length + i, metadataConverters[i].read(message));
        }
        out.collect(row);
    }

    private static Object coerce(Object v, LogicalType type) {
        boolean number = v instanceof Number;
        String text = v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : String.valueOf(v);
        switch (type.getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                return text;
            case BINARY:
            case VARBINARY:
                return v instanceof byte[] ? v : text.getBytes(StandardCharsets.UTF_8);
            case BOOLEAN:
                if (v instanceof Boolean || text.trim().matches("(?i)true|false")) {
                    return Boolean.valueOf(text.trim());
                }
                throw new IllegalArgumentException("Not a boolean: " + text);
            case TINYINT:
                return number ? ((Number) v).byteValue() : Byte.valueOf(text.trim());
            case SMALLINT:
                return number ? ((Number) v).shortValue() : Short.valueOf(text.trim());
            case INTEGER:
                return number ? ((Number) v).intValue() : Integer.valueOf(text.trim());
            case BIGINT:
                return number ? ((Number) v).longValue() : Long.valueOf(text.trim());
            case FLOAT:
                return number ? ((Number) v).floatValue() : Float.valueOf(text.trim());
            case DOUBLE:
                return number ? ((Number) v).doubleValue() : Double.valueOf(text.trim());
            case DECIMAL:
                return v instanceof BigDecimal ? v : new BigDecimal(text.trim());
            case DATE:
                return LocalDate.parse(text.trim());
            case TIME_WITHOUT_TIME_ZONE:
                return LocalTime.parse(text.trim());
            case TIMESTAMP_WITHOUT_TIME_ZONE:
                return number ? TimestampData.fromEpochMillis(((Number) v).longValue()).toLocalDateTime()
                        : Timestamp.valueOf(text.trim().replace('T', ' ')).toLocalDateTime();
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                return number ? TimestampData.fromEpochMillis(((Number) v).longValue()).toInstant()
                        : Timestamp.valueOf(text.trim().replace('T', ' ')).toLocalDateTime()
                                .atZone(ZoneId.systemDefault()).toInstant();
            default:
                return v;
        }
    }

    /** Reads one metadata column's value (already in Flink's internal form) from a message. */
    public interface MetadataConverter extends Serializable {
        Object read(RawMessage<?> record);
    }

    /** The collector's options, read from the table properties (lower-case keys). */
    public static class CollectorOption {
        public static final ConfigOption<String> LENGTH_CHECK =
                ConfigOptions.key("lengthcheck").stringType().defaultValue("NONE");
        public static final ConfigOption<Boolean> COLUMN_ERROR_DEBUG =
                ConfigOptions.key("columnerrordebug").booleanType().defaultValue(false);
        public static final ConfigOption<String> PARSER_HEADER_FIELDS =
                ConfigOptions.key("parserheaderfields").stringType().noDefaultValue();
    }
}
