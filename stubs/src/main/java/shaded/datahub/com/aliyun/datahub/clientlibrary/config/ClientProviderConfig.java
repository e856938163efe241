package shaded.datahub.com.aliyun.datahub.clientlibrary.config;

import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;

/** Stand-in for the DataHub client library: what a client provider builds its clients from. */
public class ClientProviderConfig {
    private final String userAgent;
    private final DatahubConfig datahubConfig;
    private final HttpConfig httpConfig;

    public ClientProviderConfig(String userAgent, String subId, DatahubConfig datahubConfig, HttpConfig httpConfig) {
        this.userAgent = userAgent;
        this.datahubConfig = datahubConfig;
        this.httpConfig = httpConfig;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public DatahubConfig getDatahubConfig() {
        return datahubConfig;
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }
}
