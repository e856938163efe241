/*
 * Paged request with action "listalarmrule" carrying a region string plus a page index and a page
 * size, serialized by Jackson as "Region", "PageIndex" and "PageSize". Setters return this for
 * chaining.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class ListUserAlarmRuleRequest extends BaseRequest {

    @JsonProperty("Region")
    private String region;
    /**
     * Page index and size default to 0 and the region to null; nothing in this class validates
     * them.
     */
    @JsonProperty("PageIndex")
    private int pageIndex;
    @JsonProperty("PageSize")
    private int pageSize;

    public ListUserAlarmRuleRequest() {
        setAction("listalarmrule");
    }

    public String getRegion() {
        return region;
    }

    public ListUserAlarmRuleRequest setRegion(String region) {
        this.region = region;
        return this;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public ListUserAlarmRuleRequest setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public ListUserAlarmRuleRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

}
