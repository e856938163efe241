/*
 * Wraps the topic metering response, in which the MeterData array becomes a list of MeterRecord
 * entries next to the inherited BaseResult fields.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetTopicMeteringInfoResult extends BaseResult {

    /**
     * <h1>MeterData</h1>
     * <p>
     * 待查看Topic的计量信息(json)
     * </p>
     */
    @JsonProperty(value = "MeterData")
    private List<MeterRecord> meterData;

    public List<MeterRecord> getMeterData() {
        return meterData;
    }

    public void setMeterData(List<MeterRecord> meterData) {
        this.meterData = meterData;
    }
}
