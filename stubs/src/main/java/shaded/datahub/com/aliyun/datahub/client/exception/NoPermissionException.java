package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class NoPermissionException extends DatahubClientException {
    public NoPermissionException(DatahubClientException ex) { super(ex); }
}
