package shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf;

import com.fasterxml.jackson.annotation.JsonProperty;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;

/** Stand-in for the DataHub SDK: carrier that reads records from a cursor (JSON on this wire). */
public class GetRecordsRequestPB extends BaseRequest {
    @JsonProperty("Cursor") private String cursor;
    @JsonProperty("Limit") private int limit;
    @JsonProperty("SubId") private String subId;
    @JsonProperty("Filter") private String filter;

    public GetRecordsRequestPB() {
        setAction("sub");
    }

    public GetRecordsRequestPB setCursor(String cursor) { this.cursor = cursor; return this; }
    public GetRecordsRequestPB setLimit(int limit) { this.limit = limit; return this; }
    public GetRecordsRequestPB setSubId(String subId) { this.subId = subId; return this; }
    public GetRecordsRequestPB setFilter(String filter) { this.filter = filter; return this; }
}
