/*
 * Supplies DataHub clients to the client library through its ClientProvider interface, leaving
 * creation to AbstractClientProvider, which calls produceNormalClient or produceStsClient. Both
 * build a client from the shared ClientProviderConfig. The STS path first writes the temporary
 * credentials into that config's DatahubConfig, so later clients built from the same config carry
 * them too. Meta and data requests both get the client from getClient, and incRef/decRef keep a
 * usage count.
 */
package com.alibaba.ververica.connectors.datahub;

import com.alibaba.ververica.connectors.common.sts.AbstractClientProvider;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.datahub.com.aliyun.datahub.client.DatahubClient;
import shaded.datahub.com.aliyun.datahub.client.DatahubClientBuilder;
import shaded.datahub.com.aliyun.datahub.client.auth.AliyunAccount;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientProvider;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ClientProviderConfig;

public class DatahubClientProvider extends AbstractClientProvider<DatahubClient> implements ClientProvider {

    private static Logger logger = LoggerFactory.getLogger(DatahubClientProvider.class);

    /**
     * Suffixes joined to the configured user agent with '-': a user agent of "flink" gives
     * "flink-blink_normal" or "flink-blink_sts".
     */
    private static final String NORMAL_AGENT = "blink_normal";
    private static final String STS_AGENT = "blink_sts";

    private AtomicInteger ref = new AtomicInteger(0);


    private ClientProviderConfig config;

    public DatahubClientProvider(String accessId, String accessKey, Configuration properties,
                                 ClientProviderConfig config) {
        super(accessId, accessKey, properties);
        this.config = config;
    }

    @Override
    protected DatahubClient produceNormalClient(String accessKeyId, String accessKeySecret) {
        return DatahubClientBuilder.newBuilder()
                .setDatahubConfig(config.getDatahubConfig())
                .setHttpConfig(config.getHttpConfig())
                .setUserAgent(StringUtils.join(Arrays.asList(config.getUserAgent(), NORMAL_AGENT), '-')).build();
    }

    @Override
    protected DatahubClient produceStsClient(String accessKeyId, String accessKeySecret, String securityToken) {
        config.getDatahubConfig().setAccount(new AliyunAccount(accessKeyId, accessKeySecret, securityToken));

        return DatahubClientBuilder.newBuilder()
                .setDatahubConfig(config.getDatahubConfig())
                .setHttpConfig(config.getHttpConfig())
                .setUserAgent(StringUtils.join(Arrays.asList(config.getUserAgent(), STS_AGENT), '-')).build();
    }

    @Override
    protected void closeClient() {
    }

    @Override
    public DatahubClient getMetaClient() {
        return getClient();
    }

    @Override
    public DatahubClient getDataClient(String dataName) {
        // dataName is ignored; every data client is the shared client
        return getClient();
    }

    @Override
    public ClientProviderConfig getConfig() {
        return this.config;
    }

    /**
     * Returns the count after decrementing, so the caller sees 0 when the last user releases;
     * nothing here closes the client at 0.
     */
    @Override
    public int decRef() {
        return this.ref.decrementAndGet();
    }

    @Override
    public void incRef() {
        this.ref.incrementAndGet();
    }
}
