package shaded.datahub.com.aliyun.datahub.client.impl.schemaregistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;

/** Stand-in for the DataHub SDK: caches schema versions, asked of the owning or the set (meta) client. */
public class SchemaRegistryClientImpl implements SchemaRegistryClient {
    private final Map<String, RecordSchema> cache = new ConcurrentHashMap<>();
    private volatile DatahubClient innerClient;

    public SchemaRegistryClientImpl(DatahubClient owner) {
        this.innerClient = owner;
    }

    public void setInnerClient(DatahubClient innerClient) {
        this.innerClient = innerClient;
    }

    @Override
    public RecordSchema getSchema(String projectName, String topicName, int versionId) {
        return cache.computeIfAbsent(projectName + "/" + topicName + "/" + versionId,
                k -> innerClient.getTopicSchema(projectName, topicName, versionId).getRecordSchema());
    }
}
