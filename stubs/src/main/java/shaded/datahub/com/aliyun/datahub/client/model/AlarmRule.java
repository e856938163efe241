package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: an alarm on a subscription: the threshold and how often to report. */
public class AlarmRule {
    @JsonProperty("RuleId") private String ruleId;
    @JsonProperty("Threshold") private double threshold;
    @JsonProperty("MaxReportTimes") private Integer maxReportTimes;

    public String getRuleId() { return ruleId; }
    public double getThreshold() { return threshold; }
    public AlarmRule setThreshold(double threshold) { this.threshold = threshold; return this; }
    public Integer getMaxReportTimes() { return maxReportTimes; }
}
