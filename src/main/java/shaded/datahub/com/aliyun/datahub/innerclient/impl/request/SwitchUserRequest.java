/*
 * Request with action "switch" that carries a UserStatus under the JSON key "Status".
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.model.UserStatus;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class SwitchUserRequest extends BaseRequest{

    /**
     * Package-private rather than private, so other classes in this package can read or set it
     * directly, bypassing setStatus.
     */
    @JsonProperty("Status")
    UserStatus status;

    public SwitchUserRequest() {
        setAction("switch");
    }

    public UserStatus getStatus() {
        return status;
    }

    public SwitchUserRequest setStatus(UserStatus status) {
        this.status = status;
        return this;
    }
}
