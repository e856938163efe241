package shaded.datahub.com.aliyun.datahub.clientlibrary.common;

import java.util.concurrent.atomic.AtomicInteger;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.DatahubClientBuilder;
import shaded.datahub.com.aliyun.datahub.client.model.GetTopicResult;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.BaseConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ClientProviderConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.models.TopicInfo;

/**
 * Stand-in for the DataHub client library: the client provider comes from the config's
 * ClientProviderBuilder (a plain DatahubClient when none is set); topic info is read once.
 */
public class ClientHelperImpl implements ClientHelper {
    private static final String DEFAULT_USER_AGENT = "datahub-client-library";
    protected final TopicInfo topicInfo;
    protected final String subId;
    protected final ShardManager shardManager;
    protected DataClientImpl dataClientWrapper;
    private final String userAgent;
    private final ClientProvider clientProvider;

    public ClientHelperImpl(String projectName, String topicName, String subId, BaseConfig config) {
        this.subId = subId;
        this.userAgent = config.getUserAgent() == null ? DEFAULT_USER_AGENT : config.getUserAgent();
        ClientProviderConfig providerConfig =
            new ClientProviderConfig(userAgent, subId, config.getDatahubConfig(), config.getHttpConfig());
        ClientProviderBuilder builder = config.getClientProviderBuilder();
        this.clientProvider = builder == null ? new DefaultProvider(providerConfig) : builder.newInstance(providerConfig);
        clientProvider.incRef();
        GetTopicResult topic = clientProvider.getMetaClient().getTopic(projectName, topicName);
        this.topicInfo = new TopicInfo(projectName, topicName, topic.getRecordType(), topic.getRecordSchema());
        this.shardManager = new ShardManager(clientProvider.getMetaClient(), projectName, topicName);
        this.dataClientWrapper = new DataClientImpl(clientProvider, topicInfo);
    }

    @Override
    public TopicInfo getTopicInfo() {
        return topicInfo;
    }

    @Override
    public ShardManager getShardManager() {
        return shardManager;
    }

    @Override
    public DataClientImpl getDataClient() {
        return dataClientWrapper;
    }

    @Override
    public ClientProvider getClientProvider() {
        return clientProvider;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public void close() {
        clientProvider.decRef();
    }

    /** One DatahubClient for meta and data calls. */
    private static class DefaultProvider implements ClientProvider {
        private final ClientProviderConfig config;
        private final DatahubClient client;
        private final AtomicInteger ref = new AtomicInteger();

        DefaultProvider(ClientProviderConfig config) {
            this.config = config;
            this.client = DatahubClientBuilder.newBuilder().setDatahubConfig(config.getDatahubConfig())
                .setHttpConfig(config.getHttpConfig()).setUserAgent(config.getUserAgent()).build();
        }

        public DatahubClient getMetaClient() {
            return client;
        }

        public DatahubClient getDataClient(String dataName) {
            return client;
        }

        public ClientProviderConfig getConfig() {
            return config;
        }

        public int decRef() {
            return ref.decrementAndGet();
        }

        public void incRef() {
            ref.incrementAndGet();
        }
    }
}
