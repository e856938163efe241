/*
 * Lets the DataHub client library create DatahubClientProvider instances. The builder keeps the
 * credentials and Flink options given at construction and combines them with each
 * ClientProviderConfig passed to newInstance.
 */
package com.alibaba.ververica.connectors.datahub;

import org.apache.flink.configuration.Configuration;

import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientProvider;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientProviderBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ClientProviderConfig;

public class DatahubClientProviderBuilder extends ClientProviderBuilder {
    private final Configuration properties;
    private String accessId;
    private String accessKey;

    public DatahubClientProviderBuilder(BaseConfig config, Configuration properties, String accessId, String accessKey) {
        // The BaseConfig goes to the library's builder; the credentials and properties are kept
        // only to pass on to each provider.
        super(config);
        this.properties = properties;
        this.accessId = accessId;
        this.accessKey = accessKey;
    }

    @Override
    public ClientProvider newInstance(ClientProviderConfig clientProviderConfig) {
        return new DatahubClientProvider(
                this.accessId,
                this.accessKey,
                this.properties,
                clientProviderConfig);
    }
}
