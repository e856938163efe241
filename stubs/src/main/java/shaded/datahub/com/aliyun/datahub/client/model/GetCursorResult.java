package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: a cursor with the time (ms) and sequence of the record it points at. */
public class GetCursorResult extends BaseResult {
    @JsonProperty("Cursor") private String cursor;
    @JsonProperty("RecordTime") private long timestamp;
    @JsonProperty("Sequence") private long sequence;

    public String getCursor() { return cursor; }
    public long getTimestamp() { return timestamp; }
    public long getSequence() { return sequence; }
}
