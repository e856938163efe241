package shaded.datahub.com.aliyun.datahub.clientlibrary.exception;

import shaded.datahub.com.aliyun.datahub.client.exception.DatahubClientException;

/** Stand-in for the DataHub client library: an error raised by the library itself. */
public class ClientException extends DatahubClientException {
    public ClientException(String errorMessage) {
        super(errorMessage);
    }
}
