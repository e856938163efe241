package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: an alarm on a subscription: what is watched, the threshold, whom to tell and how often. */
public class AlarmRule {
    @JsonProperty("RuleId") private String ruleId;
    @JsonProperty("SubId") private String subscriptionId;
    @JsonProperty("Type") private String type;
    @JsonProperty("Level") private String level;
    @JsonProperty("Threshold") private double threshold;
    @JsonProperty("Contacts") private String contacts;
    @JsonProperty("MaxReportTimes") private Integer maxReportTimes;
    @JsonProperty("ReportCycle") private Integer reportCycle;
    @JsonProperty("ReportInterval") private Integer reportInterval;

    public String getRuleId() { return ruleId; }
    public AlarmRule setRuleId(String ruleId) { this.ruleId = ruleId; return this; }
    public String getSubscriptionId() { return subscriptionId; }
    public AlarmRule setSubscriptionId(String subscriptionId) { this.subscriptionId = subscriptionId; return this; }
    public String getType() { return type; }
    public AlarmRule setType(String type) { this.type = type; return this; }
    public String getLevel() { return level; }
    public AlarmRule setLevel(String level) { this.level = level; return this; }
    public double getThreshold() { return threshold; }
    public AlarmRule setThreshold(double threshold) { this.threshold = threshold; return this; }
    public String getContacts() { return contacts; }
    public AlarmRule setContacts(String contacts) { this.contacts = contacts; return this; }
    public Integer getMaxReportTimes() { return maxReportTimes; }
    public AlarmRule setMaxReportTimes(Integer maxReportTimes) { this.maxReportTimes = maxReportTimes; return this; }
    public Integer getReportCycle() { return reportCycle; }
    public AlarmRule setReportCycle(Integer reportCycle) { this.reportCycle = reportCycle; return this; }
    public Integer getReportInterval() { return reportInterval; }
    public AlarmRule setReportInterval(Integer reportInterval) { this.reportInterval = reportInterval; return this; }
}
