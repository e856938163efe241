package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class SubscriptionOfflineException extends DatahubClientException {
    public SubscriptionOfflineException(DatahubClientException ex) { super(ex); }
}
