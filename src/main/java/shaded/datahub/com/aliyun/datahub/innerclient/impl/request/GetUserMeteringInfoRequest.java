/*
 * Request with action "getmeter" carrying one timestamp, written by Jackson as "Timestamp" and 0
 * until set.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetUserMeteringInfoRequest extends BaseRequest {

    @JsonProperty("Timestamp")
    private long timestamp;

    public GetUserMeteringInfoRequest() {
        setAction("getmeter");
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns void, so unlike most setters here it cannot be chained.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
