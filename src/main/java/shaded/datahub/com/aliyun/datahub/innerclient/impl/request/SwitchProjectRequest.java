/*
 * Request with action "switch" carrying an OFF or ON status under the JSON key "Status"; the same
 * action string is also set by SwitchTopicRequest and SwitchUserRequest.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class SwitchProjectRequest extends BaseRequest {

    public enum Status {
        OFF, ON
    }

    @JsonProperty("Status")
    private Status status;

    public Status getStatus() {
        return status;
    }

    public SwitchProjectRequest setStatus(Status status) {
        this.status = status;
        return this;
    }

    public SwitchProjectRequest() {
        setAction("switch");
    }

}
