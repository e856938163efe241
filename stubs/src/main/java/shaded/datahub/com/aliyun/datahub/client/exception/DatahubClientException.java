package shaded.datahub.com.aliyun.datahub.client.exception;

/** Stand-in for the DataHub SDK: base of the SDK errors, with the server's error code and request id. */
public class DatahubClientException extends RuntimeException {
    private final String errorCode;
    private final String errorMessage;

    public DatahubClientException(String errorMessage) {
        this(null, errorMessage, null);
    }

    public DatahubClientException(String errorCode, String errorMessage, String requestId) {
        super((errorCode == null ? "" : errorCode + ": ") + errorMessage + (requestId == null ? "" : " (requestId " + requestId + ")"));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public DatahubClientException(DatahubClientException ex) {
        super(ex.getMessage(), ex);
        this.errorCode = ex.errorCode;
        this.errorMessage = ex.errorMessage;
    }

    public String getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }

    /** The exception for a server error code. */
    public static DatahubClientException of(String code, String message, String requestId) {
        DatahubClientException e = new DatahubClientException(code, message, requestId);
        switch (code) {
            case "InvalidParameter": return new InvalidParameterException(e);
            case "NoSuchShard": return new ShardNotFoundException(e);
            case "NoSuchProject": case "NoSuchTopic": case "NoSuchSubscription": case "NoSuchResource":
                return new ResourceNotFoundException(e);
            case "InvalidShardOperation": return new ShardSealedException(e);
            case "SeekOutOfRange": return new SeekOutOfRangeException(e);
            case "ExpiredAccessToken": return new ExpiredAccessTokenException(e);
            case "SubscriptionOffline": return new SubscriptionOfflineException(e);
            case "OffsetReseted": return new SubscriptionOffsetResetException(e);
            case "OffsetSessionChanged": return new SubscriptionSessionInvalidException(e);
            case "NoPermission": return new NoPermissionException(e);
            default: return e;
        }
    }
}
