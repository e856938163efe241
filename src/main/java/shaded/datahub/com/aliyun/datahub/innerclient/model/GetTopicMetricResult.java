/*
 * Holds a topic metric response: the aggregation type that was applied and the list of
 * MetricRecord samples under MetricData.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetTopicMetricResult extends BaseResult {
    @JsonProperty("AggType")
    private AggType aggType;

    @JsonProperty("MetricData")
    private List<MetricRecord> metricData;

    public List<MetricRecord> getMetricData() {
        return metricData;
    }

    public void setMetricData(List<MetricRecord> metricData) {
        this.metricData = metricData;
    }

    public AggType getAggType() {
        return aggType;
    }

    /**
     * Converts by exact constant name, so "AVG" works, but "avg" or an unknown name throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public void setAggType(String aggType) {
        this.aggType = AggType.valueOf(aggType);
    }

    public void setAggType(AggType aggType) { this.aggType = aggType; }
}
