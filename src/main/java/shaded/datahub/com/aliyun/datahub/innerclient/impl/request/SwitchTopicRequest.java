/*
 * Request with action "switch" carrying a status of its own nested OFF/ON enum under "Status";
 * that enum is a separate type from SwitchProjectRequest.Status, so the two cannot be mixed.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class SwitchTopicRequest extends BaseRequest {

    public enum Status {
        OFF, ON
    }

    @JsonProperty("Status")
    private Status status;

    public Status getStatus() {
        return status;
    }

    public SwitchTopicRequest setStatus(Status status) {
        this.status = status;
        return this;
    }

    public SwitchTopicRequest() {
        setAction("switch");
    }
}
