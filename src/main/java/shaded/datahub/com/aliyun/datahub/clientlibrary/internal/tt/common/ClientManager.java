package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.impl.AbstractDatahubClient;
import shaded.datahub.com.aliyun.datahub.client.impl.schemaregistry.SchemaRegistryClient;
import shaded.datahub.com.aliyun.datahub.client.impl.schemaregistry.SchemaRegistryClientImpl;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;
import shaded.datahub.com.aliyun.datahub.innerclient.DatahubInnerClient;
import shaded.datahub.com.aliyun.datahub.innerclient.DatahubInnerClientBuilder;

public class ClientManager {
    private DatahubConfig datahubConfig;
    private HttpConfig httpConfig;
    private String userAgent;
    private DatahubInnerClient innerClient;
    /**
     * Keys have the form protocol + "#" + address, for example "http2#host:port".
     */
    private final ConcurrentHashMap<String, DatahubInnerClient> clientMap = new ConcurrentHashMap<>();

    public ClientManager(BaseConfig config, String userAgent) {
        this.datahubConfig = config.getDatahubConfig();
        // A private copy of the HTTP settings serves as a template, so each per-address client
        // gets its own copy with the H2C flag set, and the caller's config is left unchanged.
        this.httpConfig = copyHttpConfig(config.getHttpConfig());
        this.userAgent = userAgent;
        // The metadata client is built from the caller's config objects directly, not from the
        // copy.
        this.innerClient = DatahubInnerClientBuilder.newBuilder()
            .setDatahubConfig(config.getDatahubConfig())
            .setHttpConfig(config.getHttpConfig())
            .setUserAgent(userAgent)
            .build();
    }

    public DatahubInnerClient getInnerClient() {
        return innerClient;
    }

    public DatahubInnerClient getInnerClient(String address, String protocol) {
        String key = protocol + "#" + address;

        // Double-checked lookup: the lock-free get serves the common hit, and the second get
        // inside the lock stops two threads that both missed from building two clients for the
        // same key.
        DatahubInnerClient client = clientMap.get(key);
        if (client == null) {
            synchronized (clientMap) {
                client = clientMap.get(key);
                if (client == null) {
                    String endpoint = "http://" + address;
                    // The endpoint scheme is always plain http. Only the H2C flag varies with the
                    // protocol, and it is compared without case, so "HTTP2" also enables it.
                    client = DatahubInnerClientBuilder.newBuilder()
                        .setDatahubConfig(new DatahubConfig(endpoint, datahubConfig.getAccount())
                            .setEnableBinary(datahubConfig.isEnableBinary())
                            .setEnableBatch(datahubConfig.isEnableBatch())
                            .setEnableSchemaRegistry(datahubConfig.isEnableSchemaRegistry()))
                        .setHttpConfig(copyHttpConfig(httpConfig).setEnableH2C(protocol.equalsIgnoreCase("http2")))
                        .setUserAgent(userAgent)
                        .build();
                    // Casting to AbstractDatahubClient relies on the builder returning that type.
                    // When a schema registry exists, it is given the metadata client as its inner
                    // client.
                    SchemaRegistryClient schemaRegistryClient = ((AbstractDatahubClient)client).getSchemaRegistry();
                    if (schemaRegistryClient != null) {
                        ((SchemaRegistryClientImpl)schemaRegistryClient).setInnerClient(getInnerClient());
                    }
                    // The client is stored only after this wiring finishes, so lock-free readers
                    // never get a client whose registry has not been set yet.
                    clientMap.put(key,client);
                }
            }
        }

        return client;
    }

    public int getSize() {
        return clientMap.size();
    }

    /**
     * Removes every cached entry whose key (protocol#address) is not in addressSet. It runs under
     * the same lock as creation, so it never interleaves with a client being built and stored.
     */
    public void cleanUnusedClient(Set<String> addressSet) {
        synchronized (clientMap) {
            clientMap.entrySet().removeIf(entry -> !addressSet.contains(entry.getKey()));
        }
    }

    /**
     * Copies only the timeouts, retry count, compression, proxy and debug settings. Any other
     * HttpConfig field keeps the default of a new HttpConfig.
     */
    private static HttpConfig copyHttpConfig(HttpConfig httpConfig) {
        return new HttpConfig()
                .setReadTimeout(httpConfig.getReadTimeout())
                .setConnTimeout(httpConfig.getConnTimeout())
                .setMaxRetryCount(httpConfig.getMaxRetryCount())
                .setCompressType(httpConfig.getCompressType())
                .setProxyUri(httpConfig.getProxyUri())
                .setProxyUsername(httpConfig.getProxyUsername())
                .setProxyPassword(httpConfig.getProxyPassword())
                .setDebugRequest(httpConfig.isDebugRequest());
    }
}
