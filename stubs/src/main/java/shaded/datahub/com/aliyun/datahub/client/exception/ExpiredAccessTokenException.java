package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class ExpiredAccessTokenException extends DatahubClientException {
    public ExpiredAccessTokenException(DatahubClientException ex) { super(ex); }
}
