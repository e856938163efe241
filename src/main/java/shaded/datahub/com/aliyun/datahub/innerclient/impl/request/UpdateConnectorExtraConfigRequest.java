/*
 * Request with action "UpdateExtraConfig" carrying one SinkExtraConfig, written by Jackson under
 * the JSON key "Config".
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl.request;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.aliyun.datahub.innerclient.model.SinkExtraConfig;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateConnectorExtraConfigRequest extends BaseRequest {

    @JsonProperty("Config")
    private SinkExtraConfig config;

    public UpdateConnectorExtraConfigRequest() {
        setAction("UpdateExtraConfig");
    }

    public SinkExtraConfig getConfig() {
        return config;
    }

    /**
     * Stores the object itself, not a copy, so changes the caller makes to it afterwards are
     * carried in this request; returns this for chaining.
     */
    public UpdateConnectorExtraConfigRequest setConfig(SinkExtraConfig config) {
        this.config = config;
        return this;
    }
}
