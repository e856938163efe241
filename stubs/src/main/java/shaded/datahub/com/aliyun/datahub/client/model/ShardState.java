package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: life cycle state of a shard. */
public enum ShardState {
    OPENING, ACTIVE, CLOSING, CLOSED
}
