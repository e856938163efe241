package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK exception of this name. */
public class SeekOutOfRangeException extends DatahubClientException {
    public SeekOutOfRangeException(DatahubClientException ex) { super(ex); }
}
