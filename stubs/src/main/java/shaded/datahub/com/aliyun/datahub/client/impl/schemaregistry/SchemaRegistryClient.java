package shaded.datahub.com.aliyun.datahub.client.impl.schemaregistry;

import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;

/** Stand-in for the DataHub SDK: resolves the schema versions of a topic. */
public interface SchemaRegistryClient {
    RecordSchema getSchema(String projectName, String topicName, int versionId);
}
