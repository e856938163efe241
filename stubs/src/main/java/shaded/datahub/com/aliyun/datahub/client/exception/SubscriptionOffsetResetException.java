package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class SubscriptionOffsetResetException extends DatahubClientException {
    public SubscriptionOffsetResetException(DatahubClientException ex) { super(ex); }
}
