/*
 * Request with action "metric" that holds a time range, a list of metric types, a time granularity
 * and an aggregation type. None of its fields carry JsonProperty, because the class-level
 * annotation hands serialization to GetTopicMetricRequestSerializer, which decides the names and
 * format. Every setter returns this so calls chain.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.impl.serializer.GetTopicMetricRequestSerializer;
import shaded.datahub.com.aliyun.datahub.innerclient.model.AggType;
import shaded.datahub.com.aliyun.datahub.innerclient.model.MetricType;
import shaded.datahub.com.aliyun.datahub.innerclient.model.TimeGranularity;
import shaded.datahub.com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = GetTopicMetricRequestSerializer.class)
public class GetTopicMetricRequest extends BaseRequest {

    /**
     * Start and end are plain longs that default to 0; this class checks neither their order nor
     * their unit.
     */
    private long startTime;
    private long endTime;
    /**
     * Held by reference: setMetricTypes keeps the caller's list itself, so later changes to that
     * list show up in this request; it is null until set.
     */
    private List<MetricType> metricTypes;
    /**
     * These defaults mean a request that only sets the times and metrics still carries
     * TimeGranularity.DEFAULT and AggType.AVG.
     */
    private TimeGranularity timeGranularity = TimeGranularity.DEFAULT;
    private AggType aggType = AggType.AVG;

    public GetTopicMetricRequest() {
        setAction("metric");
    }

    public long getStartTime() {
        return startTime;
    }

    public GetTopicMetricRequest setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public GetTopicMetricRequest setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public List<MetricType> getMetricTypes() {
        return metricTypes;
    }

    public GetTopicMetricRequest setMetricTypes(List<MetricType> metricTypes) {
        this.metricTypes = metricTypes;
        return this;
    }

    public TimeGranularity getTimeGranularity() {
        return timeGranularity;
    }

    public GetTopicMetricRequest setTimeGranularity(TimeGranularity timeGranularity) {
        this.timeGranularity = timeGranularity;
        return this;
    }

    public AggType getAggType() {
        return aggType;
    }

    public GetTopicMetricRequest setAggType(AggType aggType) {
        this.aggType = aggType;
        return this;
    }

}
