/*
 * Builds the request body for a project metering query. The constructor fixes the action, and
 * setProjectNames sets the names sent under "ProjectNames", returning this so calls can be
 * chained.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metering of the named projects of one user.
 */
public class GetUserProjectMeteringInfoRequest extends BaseRequest {
    @JsonProperty("ProjectNames")
    private List<String> projectNames;

    /**
     * Each instance starts out with this action, so callers only need to supply project names.
     */
    public GetUserProjectMeteringInfoRequest() {
        setAction("getprojectmeter");
    }

    public GetUserProjectMeteringInfoRequest setProjectNames(List<String> projectNames) {
        this.projectNames = projectNames;
        return this;
    }
}
