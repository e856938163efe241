package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ClientProviderConfig;

/** Stand-in for the DataHub client library: makes the client providers of a config; registers itself on it. */
public abstract class ClientProviderBuilder {
    protected ClientProviderBuilder(BaseConfig config) {
        config.setClientProviderBuilder(this);
    }

    public abstract ClientProvider newInstance(ClientProviderConfig clientProviderConfig);
}
