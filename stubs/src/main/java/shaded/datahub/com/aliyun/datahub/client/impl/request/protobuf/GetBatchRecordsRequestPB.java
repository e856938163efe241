package shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf;

import com.fasterxml.jackson.annotation.JsonProperty;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;

/** Stand-in for the DataHub SDK: carrier that reads records from a cursor in batch form (JSON on this wire). */
public class GetBatchRecordsRequestPB extends BaseRequest {
    @JsonProperty("Cursor") private String cursor;
    @JsonProperty("Limit") private int limit;
    @JsonProperty("SubId") private String subId;
    @JsonProperty("Filter") private String filter;

    public GetBatchRecordsRequestPB() {
        setAction("subbatch");
    }

    public GetBatchRecordsRequestPB setCursor(String cursor) { this.cursor = cursor; return this; }
    public GetBatchRecordsRequestPB setLimit(int limit) { this.limit = limit; return this; }
    public GetBatchRecordsRequestPB setSubId(String subId) { this.subId = subId; return this; }
    public GetBatchRecordsRequestPB setFilter(String filter) { this.filter = filter; return this; }
}
