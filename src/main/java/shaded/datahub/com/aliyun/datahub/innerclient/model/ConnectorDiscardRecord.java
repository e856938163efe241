/*
 * Read-only JSON model of one discarded record. Jackson fills sequence, timestamp and reason from
 * the capitalized keys. An absent numeric key leaves its primitive at 0.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One record a connector left out, with the reason.
 */
public class ConnectorDiscardRecord {
    @JsonProperty("Sequence")
    private long sequence;

    @JsonProperty("Timestamp")
    private long timestamp;

    @JsonProperty("Reason")
    private String reason;

    public long getSequence() {
        return sequence;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getReason() {
        return reason;
    }
}
