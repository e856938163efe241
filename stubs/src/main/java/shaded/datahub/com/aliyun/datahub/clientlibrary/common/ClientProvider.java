package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ClientProviderConfig;

/** Stand-in for the DataHub client library: hands out the meta and data clients of a helper. */
public interface ClientProvider {
    DatahubClient getMetaClient();

    DatahubClient getDataClient(String dataName);

    ClientProviderConfig getConfig();

    int decRef();

    void incRef();
}
