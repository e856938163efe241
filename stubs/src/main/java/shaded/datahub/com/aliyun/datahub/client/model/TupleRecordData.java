package shaded.datahub.com.aliyun.datahub.client.model;

import java.math.BigDecimal;

import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;

/**
 * Stand-in for the DataHub SDK: values of a TUPLE record, one per schema field, kept as the field's
 * Java type (Byte, Short, Integer, Long, Float, Double, BigDecimal, Boolean, String; TIMESTAMP is a
 * Long); numbers and text are converted on set.
 */
public class TupleRecordData implements RecordData {
    private final RecordSchema recordSchema;
    private final Object[] values;

    public TupleRecordData(RecordSchema recordSchema) {
        this.recordSchema = recordSchema;
        this.values = new Object[recordSchema.getFields().size()];
    }

    public RecordSchema getRecordSchema() { return recordSchema; }
    public Object getField(int index) { return values[index]; }
    public Object getField(String name) { return values[index(name)]; }
    public void setField(String name, Object value) { setField(index(name), value); }

    public void setField(int index, Object value) {
        Field field = recordSchema.getField(index);
        if (value == null && !field.isAllowNull()) {
            throw new InvalidParameterException("Field " + field.getName() + " is not nullable");
        }
        String s = String.valueOf(value);
        Number n = value instanceof Number ? (Number) value : null;
        try {
            switch (value == null ? FieldType.STRING : field.getType()) {
                case TINYINT: value = n != null ? n.byteValue() : Byte.valueOf(s); break;
                case SMALLINT: value = n != null ? n.shortValue() : Short.valueOf(s); break;
                case INTEGER: value = n != null ? n.intValue() : Integer.valueOf(s); break;
                case BIGINT: case TIMESTAMP: value = n != null ? n.longValue() : Long.valueOf(s); break;
                case FLOAT: value = n != null ? n.floatValue() : Float.valueOf(s); break;
                case DOUBLE: value = n != null ? n.doubleValue() : Double.valueOf(s); break;
                case DECIMAL: value = value instanceof BigDecimal ? value : new BigDecimal(s); break;
                case BOOLEAN: value = value instanceof Boolean ? value : Boolean.valueOf(s); break;
                default: value = value == null ? null : s;
            }
        } catch (NumberFormatException e) {
            throw new InvalidParameterException("Value " + s + " is not a " + field.getType());
        }
        values[index] = value;
    }

    private int index(String name) {
        int i = recordSchema.getFieldIndex(name);
        if (i < 0) {
            throw new InvalidParameterException("Field not found: " + name);
        }
        return i;
    }
}
