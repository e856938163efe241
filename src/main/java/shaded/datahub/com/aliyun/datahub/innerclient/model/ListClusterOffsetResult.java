/*
 * Response holding a flat list of offset rows. Each row pairs cluster, connector and shard ids
 * with a sequence, so any grouping per cluster or connector is left to the caller. Values arrive
 * only through Jackson, since no setters exist.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Per cluster, connector and shard: the last sequence the connector has reached.
 */
public class ListClusterOffsetResult extends BaseResult {
    @JsonProperty("Offsets")
    private List<ClusterOffset> offsets;

    public List<ClusterOffset> getOffsets() {
        return offsets;
    }

    public static class ClusterOffset {
        @JsonProperty("ClusterId")
        private String clusterId;

        @JsonProperty("ConnectorId")
        private String connectorId;

        @JsonProperty("ShardId")
        private String shardId;

        /**
         * A primitive long, so a row without "Sequence" reads as 0, not null.
         */
        @JsonProperty("Sequence")
        private long sequence;

        public String getClusterId() {
            return clusterId;
        }

        public String getConnectorId() {
            return connectorId;
        }

        public String getShardId() {
            return shardId;
        }

        public long getSequence() {
            return sequence;
        }
    }
}
