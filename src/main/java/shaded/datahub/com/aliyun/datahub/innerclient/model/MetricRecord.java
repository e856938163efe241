/*
 * One metric sample: a map from metric title to value, plus the sample's timestamp and time
 * interval.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.Map;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class MetricRecord {

    @JsonProperty("Datum")
    private Map<String, Double> datum;

    @JsonProperty("Timestamp")
    private long timestamp;

    @JsonProperty("TimeInterval")
    private long timeInterval;

    /**
     * Looks up the type's title, so READ_QPS reads the "ReadQPS" key. A missing key returns 0.0,
     * so absence looks the same as a true zero. Requires datum to be set beforehand, because the
     * map is used without a null check.
     */
    public double getMetricValue(MetricType type) {
        Double result = datum.get(type.getTitle());
        return result == null ? 0 : result;
    }

    public Map<String, Double> getDatum() {
        return datum;
    }

    public void setDatum(Map<String, Double> datum) {
        this.datum = datum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }
}
