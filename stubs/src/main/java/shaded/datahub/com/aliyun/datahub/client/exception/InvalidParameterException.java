package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class InvalidParameterException extends DatahubClientException {
    public InvalidParameterException(String errorMessage) { super(errorMessage); }
    public InvalidParameterException(DatahubClientException ex) { super(ex); }
}
