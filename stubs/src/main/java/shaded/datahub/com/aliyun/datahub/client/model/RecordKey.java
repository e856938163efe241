package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: handle that a consumer attaches to a record it hands out; ack() marks the record done. */
public interface RecordKey {
    void ack();
}
