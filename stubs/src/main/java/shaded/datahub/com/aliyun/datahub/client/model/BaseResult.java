package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: base of every result; the request id comes from the response header. */
public class BaseResult {
    private String requestId;

    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
}
