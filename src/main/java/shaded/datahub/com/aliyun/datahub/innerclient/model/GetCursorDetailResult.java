package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.client.model.GetCursorResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A cursor with the serial of the record it points at, within that record's second.
 */
public class GetCursorDetailResult extends GetCursorResult {
    @JsonProperty("Serial")
    private int serialNum;

    public int getSerialNum() {
        return serialNum;
    }
}
