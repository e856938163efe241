package shaded.datahub.com.aliyun.datahub.client.impl.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import shaded.datahub.com.aliyun.datahub.client.model.CursorType;

/** Stand-in for the DataHub SDK: asks for a cursor of a type; the parameter is a time (ms) or a sequence. */
public class GetCursorRequest extends BaseRequest {
    @JsonProperty("Type") private CursorType type;
    @JsonProperty("Parameter") private long parameter;

    public GetCursorRequest() {
        setAction("cursor");
    }

    public GetCursorRequest setType(CursorType type) { this.type = type; return this; }
    public GetCursorRequest setParameter(long parameter) { this.parameter = parameter; return this; }
}
