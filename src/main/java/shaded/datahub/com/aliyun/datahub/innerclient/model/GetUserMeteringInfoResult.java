/*
 * Wraps a single metering response in which MeterData is one object mapped to one MeterRecord, not
 * an array as in the topic and project metering results.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetUserMeteringInfoResult extends BaseResult {

    /**
     * <h1>MeterRecord</h1>
     * <p>
     * 待查看的用户计量信息，json格式，<code>MeterRecord</code>定义见{@link MeterRecord}
     * </p>
     */
    @JsonProperty(value = "MeterData")
    MeterRecord meterRecord;

    public MeterRecord getMeterRecord() {
        return meterRecord;
    }

    public void setMeterRecord(MeterRecord meterRecord) {
        this.meterRecord = meterRecord;
    }
}
