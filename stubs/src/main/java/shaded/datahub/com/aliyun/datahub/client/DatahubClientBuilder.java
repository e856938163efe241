package shaded.datahub.com.aliyun.datahub.client;

import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.exception.InvalidParameterException;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.impl.AbstractDatahubClient;

/** Stand-in for the DataHub SDK: builds a DatahubClient from the configs. */
public class DatahubClientBuilder {
    private DatahubConfig datahubConfig;
    private HttpConfig httpConfig;
    private String userAgent;

    private DatahubClientBuilder() {
    }

    public static DatahubClientBuilder newBuilder() {
        return new DatahubClientBuilder();
    }

    public DatahubClientBuilder setDatahubConfig(DatahubConfig datahubConfig) { this.datahubConfig = datahubConfig; return this; }
    public DatahubClientBuilder setHttpConfig(HttpConfig httpConfig) { this.httpConfig = httpConfig; return this; }
    public DatahubClientBuilder setUserAgent(String userAgent) { this.userAgent = userAgent; return this; }

    public DatahubClient build() {
        if (datahubConfig == null) {
            throw new InvalidParameterException("DatahubConfig is not set");
        }
        return new AbstractDatahubClient(datahubConfig.getEndpoint(), datahubConfig.getAccount(), datahubConfig,
                httpConfig == null ? new HttpConfig() : httpConfig, userAgent) { };
    }
}
