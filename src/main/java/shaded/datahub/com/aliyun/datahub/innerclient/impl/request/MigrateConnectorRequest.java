/*
 * Request with action "migrate" whose only payload is a cluster address string, written by Jackson
 * under "ClusterAddress".
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class MigrateConnectorRequest extends BaseRequest {

    @JsonProperty("ClusterAddress")
    private String clusterAddress;

    public MigrateConnectorRequest() {
        setAction("migrate");
    }

    public String getClusterAddress() {
        return clusterAddress;
    }

    /**
     * Stores the value as given, null included, and returns this for chaining.
     */
    public MigrateConnectorRequest setClusterAddress(String clusterAddress) {
        this.clusterAddress = clusterAddress;
        return this;
    }

}
