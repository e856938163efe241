package shaded.datahub.com.aliyun.datahub.client.auth;

import okhttp3.Request;

/** Stand-in for the DataHub SDK: credentials that add their headers to every request. */
public interface Account {
    void addAuthHeaders(Request.Builder reqBuilder);
}
