package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: topic description; recordSchema is null for BLOB topics. */
public class GetTopicResult extends BaseResult {
    @JsonProperty("RecordType") private RecordType recordType;
    @JsonProperty("RecordSchema") private RecordSchema recordSchema;
    @JsonProperty("EnableSchemaRegistry") private boolean enableSchemaRegistry;

    public RecordType getRecordType() { return recordType; }
    public RecordSchema getRecordSchema() { return recordSchema; }
    public boolean isEnableSchemaRegistry() { return enableSchemaRegistry; }
}
