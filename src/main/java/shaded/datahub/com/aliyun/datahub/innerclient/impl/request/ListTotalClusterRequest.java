/*
 * Paged request with action "ListClusterOffset" that carries a partition id, a page number and a
 * page size, written by Jackson as "PartitionId", "PageNumber" and "PageSize". Each setter returns
 * this so the three can be chained.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class ListTotalClusterRequest extends BaseRequest {

    /**
     * All three are ints that stay 0 when not set, and this class does no range check on any of
     * them.
     */
    @JsonProperty("PartitionId")
    private int partitionId;

    @JsonProperty("PageNumber")
    private int pageNumber;

    @JsonProperty("PageSize")
    private int pageSize;

    public ListTotalClusterRequest() {
        setAction("ListClusterOffset");
    }

    public int getPartitionId() {
        return partitionId;
    }

    public ListTotalClusterRequest setPartitionId(int partitionId) {
        this.partitionId = partitionId;
        return this;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public ListTotalClusterRequest setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public ListTotalClusterRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

}
