/*
 * Request with action "token" and one duration value; a custom Jackson serializer named on the
 * class, not field annotations, decides how it is written.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.serializer.GetTokenRequestSerializer;
import shaded.datahub.com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = GetTokenRequestSerializer.class)
public class GetTokenRequest extends BaseRequest {
    /**
     * Has no JsonProperty annotation, so its name and form in the output rest on
     * GetTokenRequestSerializer; it is 0 until set.
     */
    private long duration;

    public GetTokenRequest() {
        setAction("token");
    }

    public long getDuration() {
        return duration;
    }

    public GetTokenRequest setDuration(long duration) {
        this.duration = duration;
        return this;
    }
}
