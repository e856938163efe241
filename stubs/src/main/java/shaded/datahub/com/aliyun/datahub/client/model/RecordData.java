package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: payload of a record: TupleRecordData or BlobRecordData. */
public interface RecordData {
}
