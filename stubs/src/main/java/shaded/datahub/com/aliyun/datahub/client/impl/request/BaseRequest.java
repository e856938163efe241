package shaded.datahub.com.aliyun.datahub.client.impl.request;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: JSON request body; "Action" picks the operation on a shared path. */
public class BaseRequest {
    @JsonProperty("Action") private String action;

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
