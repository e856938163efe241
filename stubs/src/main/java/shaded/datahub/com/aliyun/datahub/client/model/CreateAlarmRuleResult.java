package shaded.datahub.com.aliyun.datahub.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Stand-in for the DataHub SDK: answer to an alarm rule creation, with the new rule's id. */
public class CreateAlarmRuleResult extends BaseResult {
    @JsonProperty("RuleId") private String ruleId;

    public String getRuleId() { return ruleId; }
}
