package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: where a cursor starts: first record, after the last one, at a system time (ms) or a sequence. */
public enum CursorType {
    OLDEST, LATEST, SYSTEM_TIME, SEQUENCE
}
