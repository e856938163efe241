package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: the two record kinds of a topic. */
public enum RecordType {
    TUPLE, BLOB
}
