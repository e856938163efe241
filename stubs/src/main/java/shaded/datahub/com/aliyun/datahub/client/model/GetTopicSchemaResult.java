package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: one schema version of a topic. */
public class GetTopicSchemaResult extends BaseResult {
    @JsonProperty("VersionId") private int versionId;
    @JsonProperty("RecordSchema") private RecordSchema recordSchema;

    public int getVersionId() { return versionId; }
    public RecordSchema getRecordSchema() { return recordSchema; }
}
