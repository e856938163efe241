/*
 * Request carrying one AlarmRuleConfig, written by Jackson under "Config"; unlike most requests
 * here it has no constructor, so it calls setAction nowhere in this class.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.model.AlarmRuleConfig;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateAlarmRuleConfigRequest extends BaseRequest {

    @JsonProperty("Config")
    private AlarmRuleConfig config;

    public AlarmRuleConfig getConfig() {
        return config;
    }

    public UpdateAlarmRuleConfigRequest setConfig(AlarmRuleConfig config) {
        this.config = config;
        return this;
    }
}
