package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: answer to a write of records into one shard. */
public class PutRecordsByShardResult extends BaseResult {
}
