package shaded.datahub.com.aliyun.datahub.clientlibrary.models;

import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;
import shaded.datahub.com.aliyun.datahub.client.model.RecordType;

/** Stand-in for the DataHub client library: a topic's name, record type and schema. */
public class TopicInfo {
    private final String projectName;
    private final String topicName;
    private final RecordType recordType;
    private final RecordSchema recordSchema;

    public TopicInfo(String projectName, String topicName, RecordType recordType, RecordSchema recordSchema) {
        this.projectName = projectName;
        this.topicName = topicName;
        this.recordType = recordType;
        this.recordSchema = recordSchema;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTopicName() {
        return topicName;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public RecordSchema getRecordSchema() {
        return recordSchema;
    }
}
