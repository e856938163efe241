package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: the committed position of a subscription in one shard, with the session that holds it. */
public class SubscriptionOffset {
    @JsonProperty("Timestamp") private long timestamp;
    @JsonProperty("Sequence") private long sequence;
    @JsonProperty("VersionId") private long versionId;
    @JsonProperty("SessionId") private String sessionId;

    public long getTimestamp() { return timestamp; }
    public SubscriptionOffset setTimestamp(long timestamp) { this.timestamp = timestamp; return this; }
    public long getSequence() { return sequence; }
    public SubscriptionOffset setSequence(long sequence) { this.sequence = sequence; return this; }
    public long getVersionId() { return versionId; }
    public SubscriptionOffset setVersionId(long versionId) { this.versionId = versionId; return this; }
    public String getSessionId() { return sessionId; }
    public SubscriptionOffset setSessionId(String sessionId) { this.sessionId = sessionId; return this; }
}
