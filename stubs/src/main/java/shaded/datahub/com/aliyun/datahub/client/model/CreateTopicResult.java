package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: answer to a topic creation. */
public class CreateTopicResult extends BaseResult {
}
