/*
 * Holds three optional alarm reporting settings read from the keys MaxReportTimes, ReportCycle and
 * ReportInterval. The fields are boxed Integers, so an unset value stays null, while the setters
 * take primitive ints.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class AlarmRuleConfig {
    @JsonProperty("MaxReportTimes")
    private Integer maxReportTimes;

    @JsonProperty("ReportCycle")
    private Integer reportCycle;

    @JsonProperty("ReportInterval")
    private Integer reportInterval;

    /**
     * May return null when the value was never set. Unboxing that null into an int throws
     * NullPointerException.
     */
    public Integer getMaxReportTimes() {
        return maxReportTimes;
    }

    public void setMaxReportTimes(int maxReportTimes) {
        this.maxReportTimes = maxReportTimes;
    }

    public Integer getReportCycle() {
        return reportCycle;
    }

    public void setReportCycle(int reportCycle) {
        this.reportCycle = reportCycle;
    }

    public Integer getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }
}
