package shaded.datahub.com.aliyun.datahub.client.model;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the DataHub SDK: one record, sent as JSON with "Attributes" and "Data" (BLOB, base64)
 * or "Values" and "Schema" (TUPLE); read records add their position. Values read with only a
 * "SchemaVersion" wait for {@link #bindSchema}.
 */
public class RecordEntry {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String shardId;
    private String partitionKey;
    private String hashKey;
    private Map<String, String> attributes;
    private RecordData recordData;
    private long sequence = -1;
    private long systemTime = -1;
    private long serial;
    private String cursor;
    private String nextCursor;
    private int segmentIndexForBatch;
    private int segmentSizeForBatch = 1;
    private RecordKey key;
    private int schemaVersion = -1;
    private JsonNode values;

    public RecordEntry() {
    }

    public RecordEntry(RecordEntry o) {
        shardId = o.shardId;
        partitionKey = o.partitionKey;
        hashKey = o.hashKey;
        attributes = o.attributes == null ? null : new HashMap<>(o.attributes);
        recordData = o.recordData;
        sequence = o.sequence;
        systemTime = o.systemTime;
        serial = o.serial;
        cursor = o.cursor;
        nextCursor = o.nextCursor;
        segmentIndexForBatch = o.segmentIndexForBatch;
        segmentSizeForBatch = o.segmentSizeForBatch;
        key = o.key;
        schemaVersion = o.schemaVersion;
        values = o.values;
    }

    public String getShardId() { return shardId; }
    public void setShardId(String shardId) { this.shardId = shardId; }
    public String getPartitionKey() { return partitionKey; }
    public void setPartitionKey(String partitionKey) { this.partitionKey = partitionKey; }
    public String getHashKey() { return hashKey; }
    public void setHashKey(String hashKey) { this.hashKey = hashKey; }
    public Map<String, String> getAttributes() { return attributes; }
    public void setAttributes(Map<String, String> attributes) { this.attributes = attributes; }
    public RecordData getRecordData() { return recordData; }
    public void setRecordData(RecordData recordData) { this.recordData = recordData; }
    public long getSequence() { return sequence; }
    public void setSequence(long sequence) { this.sequence = sequence; }
    public long getSystemTime() { return systemTime; }
    public void setSystemTime(long systemTime) { this.systemTime = systemTime; }
    public long getSerial() { return serial; }
    public void setSerial(long serial) { this.serial = serial; }
    public String getCursor() { return cursor; }
    public void setCursor(String cursor) { this.cursor = cursor; }
    public String getNextCursor() { return nextCursor; }
    public void setNextCursor(String nextCursor) { this.nextCursor = nextCursor; }
    public int getSegmentIndexForBatch() { return segmentIndexForBatch; }
    public void setSegmentIndexForBatch(int index) { this.segmentIndexForBatch = index; }
    public int getSegmentSizeForBatch() { return segmentSizeForBatch; }
    public void setSegmentSizeForBatch(int size) { this.segmentSizeForBatch = size; }
    public RecordKey getKey() { return key; }
    public void setKey(RecordKey key) { this.key = key; }
    public int getSchemaVersion() { return schemaVersion; }

    public void addAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put(key, value);
    }

    /** Builds the TupleRecordData of values that came without their schema. */
    public void bindSchema(RecordSchema schema) {
        if (values == null) {
            return;
        }
        TupleRecordData t = new TupleRecordData(schema);
        for (int i = 0; i < values.size(); i++) {
            JsonNode v = values.get(i);
            t.setField(i, v.isNull() ? null : v.isNumber() ? v.numberValue() : v.isBoolean() ? v.booleanValue() : v.asText());
        }
        recordData = t;
        values = null;
    }

    @JsonValue
    ObjectNode toJson() {
        ObjectNode n = MAPPER.createObjectNode();
        n.set("Attributes", MAPPER.valueToTree(attributes == null ? new HashMap<>() : attributes));
        if (recordData instanceof BlobRecordData) {
            n.put("Data", ((BlobRecordData) recordData).getData());
        } else if (recordData instanceof TupleRecordData) {
            TupleRecordData t = (TupleRecordData) recordData;
            n.set("Schema", MAPPER.valueToTree(t.getRecordSchema()));
            ArrayNode valueNodes = n.putArray("Values");
            for (int i = 0; i < t.getRecordSchema().getFields().size(); i++) {
                Object v = t.getField(i);
                valueNodes.add(MAPPER.valueToTree(v instanceof BigDecimal ? v.toString() : v));
            }
        }
        return n;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static RecordEntry fromJson(JsonNode n) throws IOException {
        RecordEntry r = new RecordEntry();
        r.shardId = n.path("ShardId").textValue();
        n.path("Attributes").fields().forEachRemaining(e -> r.addAttribute(e.getKey(), e.getValue().asText()));
        if (n.hasNonNull("Data")) {
            r.recordData = new BlobRecordData(n.get("Data").binaryValue());
        }
        r.schemaVersion = n.path("SchemaVersion").asInt(-1);
        r.values = n.get("Values");
        if (n.hasNonNull("Schema")) {
            r.bindSchema(MAPPER.treeToValue(n.get("Schema"), RecordSchema.class));
        }
        r.sequence = n.path("Sequence").asLong(-1);
        r.systemTime = n.path("SystemTime").asLong(-1);
        r.serial = n.path("Serial").asLong();
        r.cursor = n.path("Cursor").textValue();
        r.nextCursor = n.path("NextCursor").textValue();
        return r;
    }
}
