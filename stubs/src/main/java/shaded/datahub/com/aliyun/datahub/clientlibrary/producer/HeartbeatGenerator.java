package shaded.datahub.com.aliyun.datahub.clientlibrary.producer;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

/** Stand-in for the DataHub client library: makes the record a Producer writes to an idle shard. */
public interface HeartbeatGenerator {
    RecordEntry genHeartbeat();
}
