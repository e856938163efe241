package shaded.datahub.com.aliyun.datahub.client.model;

/** Stand-in for the DataHub SDK: base of every result. */
public class BaseResult {
}
