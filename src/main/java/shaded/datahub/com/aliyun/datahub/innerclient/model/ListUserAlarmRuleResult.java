/*
 * Adds nothing to ListAlarmRuleResult and serves only as a separate result type.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.client.model.ListAlarmRuleResult;

public class ListUserAlarmRuleResult extends ListAlarmRuleResult {}
