/*
 * Response returning the connector's extra config under "ExtraConfig". Jackson builds the
 * SinkExtraConfig by calling its any-setter once for each key of that nested object.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The connector's extra config after the update.
 */
public class UpdateConnectorExtraConfigResult extends BaseResult {
    @JsonProperty("ExtraConfig")
    private SinkExtraConfig extraConfig;

    public SinkExtraConfig getExtraConfig() {
        return extraConfig;
    }
}
