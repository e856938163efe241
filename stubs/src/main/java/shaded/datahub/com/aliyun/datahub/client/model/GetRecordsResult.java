package shaded.datahub.com.aliyun.datahub.client.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: records read from a cursor and the cursor to continue from. */
public class GetRecordsResult extends BaseResult {
    @JsonProperty("NextCursor") private String nextCursor;
    @JsonProperty("RecordCount") private int recordCount;
    @JsonProperty("Records") private List<RecordEntry> records;

    public String getNextCursor() { return nextCursor; }
    public int getRecordCount() { return recordCount; }
    public List<RecordEntry> getRecords() { return records; }
}
