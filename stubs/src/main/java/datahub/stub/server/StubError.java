package datahub.stub.server;

/** Stand-in DataHub server: an error answer with its HTTP status and DataHub error code. */
public class StubError extends RuntimeException {
    public final int httpStatus;
    public final String errorCode;

    public StubError(int httpStatus, String errorCode, String message) {
        super(message);
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
    }
}
