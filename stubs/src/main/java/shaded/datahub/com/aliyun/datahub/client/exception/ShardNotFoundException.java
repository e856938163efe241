package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class ShardNotFoundException extends DatahubClientException {
    public ShardNotFoundException(DatahubClientException ex) { super(ex); }
}
