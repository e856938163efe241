package shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import shaded.datahub.com.aliyun.datahub.client.impl.request.BaseRequest;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** Stand-in for the DataHub SDK: carrier that writes records into one shard (JSON on this wire). */
public class PutRecordsRequestPB extends BaseRequest {
    @JsonProperty("Records") private List<RecordEntry> records;

    public PutRecordsRequestPB() {
        setAction("pub");
    }

    public PutRecordsRequestPB setRecords(List<RecordEntry> records) {
        this.records = records;
        return this;
    }
}
