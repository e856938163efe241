/*
 * Response model filled by Jackson. "Clusters" becomes a list of ConnectorCluster, each holding
 * its "ClusterId" and the "Connectors" id list. There are only getters, so the values come from
 * deserialization alone.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The connector clusters, each with the ids of the connectors it runs.
 */
public class ListConnectorClusterResult extends BaseResult {
    @JsonProperty("Clusters")
    private List<ConnectorCluster> clusters;

    public List<ConnectorCluster> getClusters() {
        return clusters;
    }

    /**
     * Static, so Jackson can create it without an enclosing ListConnectorClusterResult instance
     * when it reads each list entry.
     */
    public static class ConnectorCluster {
        @JsonProperty("ClusterId")
        private String clusterId;

        @JsonProperty("Connectors")
        private List<String> connectorIds;

        public String getClusterId() {
            return clusterId;
        }

        public List<String> getConnectorIds() {
            return connectorIds;
        }
    }
}
