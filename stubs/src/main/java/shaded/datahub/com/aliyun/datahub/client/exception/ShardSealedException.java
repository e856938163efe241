package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class ShardSealedException extends DatahubClientException {
    public ShardSealedException(DatahubClientException ex) { super(ex); }
}
