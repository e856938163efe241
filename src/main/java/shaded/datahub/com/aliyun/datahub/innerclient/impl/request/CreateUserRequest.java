/*
 * Request object whose constructor fixes the action to "create" and which carries one optional
 * comment, written by Jackson under the JSON key "Comment".
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class CreateUserRequest extends BaseRequest {

    @JsonProperty("Comment")
    private String comment;

    public CreateUserRequest() {
        setAction("create");
    }

    public String getComment() {
        return comment;
    }

    /**
     * Stores the value as given, null included, and returns this so the call can be chained after
     * the constructor.
     */
    public CreateUserRequest setComment(String comment) {
        this.comment = comment;
        return this;
    }
}
