/*
 * Carries the list of discarded connector records found under the Records key, alongside the
 * common BaseResult fields. The list is null when the key is absent.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetConnectorDiscardRecordResult extends BaseResult {
    @JsonProperty("Records")
    private List<ConnectorDiscardRecord> records;

    public List<ConnectorDiscardRecord> getRecords() {
        return records;
    }

    public void setRecords(List<ConnectorDiscardRecord> records) {
        this.records = records;
    }
}
