package shaded.datahub.com.aliyun.datahub.client.http;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;

/** Stand-in for the DataHub SDK: HTTP settings (timeouts in ms, retries, proxy, body compression). */
public class HttpConfig {
    private int readTimeout = 10000;
    private int connTimeout = 10000;
    private int maxRetryCount = 1;
    private CompressType compressType = CompressType.LZ4;
    private String proxyUri;
    private String proxyUsername;
    private String proxyPassword;
    private boolean enableH2C;
    private boolean debugRequest;

    public int getReadTimeout() { return readTimeout; }
    public HttpConfig setReadTimeout(int readTimeout) { this.readTimeout = readTimeout; return this; }
    public int getConnTimeout() { return connTimeout; }
    public HttpConfig setConnTimeout(int connTimeout) { this.connTimeout = connTimeout; return this; }
    public int getMaxRetryCount() { return maxRetryCount; }
    public HttpConfig setMaxRetryCount(int maxRetryCount) { this.maxRetryCount = maxRetryCount; return this; }
    public CompressType getCompressType() { return compressType; }
    public HttpConfig setCompressType(CompressType compressType) { this.compressType = compressType; return this; }
    public String getProxyUri() { return proxyUri; }
    public HttpConfig setProxyUri(String proxyUri) { this.proxyUri = proxyUri; return this; }
    public String getProxyUsername() { return proxyUsername; }
    public HttpConfig setProxyUsername(String proxyUsername) { this.proxyUsername = proxyUsername; return this; }
    public String getProxyPassword() { return proxyPassword; }
    public HttpConfig setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; return this; }
    public boolean isEnableH2C() { return enableH2C; }
    public HttpConfig setEnableH2C(boolean enableH2C) { this.enableH2C = enableH2C; return this; }
    public boolean isDebugRequest() { return debugRequest; }
    public HttpConfig setDebugRequest(boolean debugRequest) { this.debugRequest = debugRequest; return this; }
}
