package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class SubscriptionSessionInvalidException extends DatahubClientException {
    public SubscriptionSessionInvalidException(DatahubClientException ex) { super(ex); }
}
