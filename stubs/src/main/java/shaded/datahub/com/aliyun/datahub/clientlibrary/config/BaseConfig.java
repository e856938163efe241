package shaded.datahub.com.aliyun.datahub.clientlibrary.config;

import shaded.datahub.com.aliyun.datahub.client.auth.AliyunAccount;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelperBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientProviderBuilder;

/** Stand-in for the DataHub client library: endpoint, account, HTTP settings and switches shared by consumer and producer. */
public class BaseConfig {
    private final DatahubConfig datahubConfig;
    private final HttpConfig httpConfig = new HttpConfig();
    private String userAgent;
    private boolean enableP2P;
    private ClientProviderBuilder clientProviderBuilder;

    public BaseConfig(String endpoint, String accessId, String accessKey) {
        this.datahubConfig = new DatahubConfig(endpoint, new AliyunAccount(accessId, accessKey));
    }

    public DatahubConfig getDatahubConfig() {
        return datahubConfig;
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isEnableP2P() {
        return enableP2P;
    }

    public void setEnableP2P(boolean enableP2P) {
        this.enableP2P = enableP2P;
    }

    public void setEnableSchemaRegistry(boolean enableSchemaRegistry) {
        datahubConfig.setEnableSchemaRegistry(enableSchemaRegistry);
    }

    public ClientProviderBuilder getClientProviderBuilder() {
        return clientProviderBuilder;
    }

    public void setClientProviderBuilder(ClientProviderBuilder clientProviderBuilder) {
        this.clientProviderBuilder = clientProviderBuilder;
    }

    public ClientHelperBuilder getClientHelperBuilder() {
        return new ClientHelperBuilder(this);
    }
}
