/*
 * Response carrying only the "ProjectNames" list. getProjectNames returns the deserialized list
 * itself, or null when the key was absent.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class ListProjectByUidResult extends BaseResult {
    @JsonProperty("ProjectNames")
    private List<String> projectNames;

    public List<String> getProjectNames() {
        return projectNames;
    }
}
