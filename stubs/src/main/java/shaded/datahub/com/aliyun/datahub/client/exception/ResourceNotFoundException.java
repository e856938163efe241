package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class ResourceNotFoundException extends DatahubClientException {
    public ResourceNotFoundException(DatahubClientException ex) { super(ex); }
}
