package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: answer to an offset commit. */
public class CommitSubscriptionOffsetResult extends BaseResult {
}
