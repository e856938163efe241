package shaded.datahub.com.aliyun.datahub.client.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: alarm rules of a topic, one page. */
public class ListAlarmRuleResult extends BaseResult {
    @JsonProperty("TotalCount") private long totalCount;
    @JsonProperty("AlarmRules") private List<AlarmRule> alarmRules;

    public long getTotalCount() { return totalCount; }
    public List<AlarmRule> getAlarmRules() { return alarmRules; }
}
