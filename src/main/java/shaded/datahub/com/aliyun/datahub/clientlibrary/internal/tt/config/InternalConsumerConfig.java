/*
 * Configures a consumer for the TT read path. The constructor turns on P2P, installs a read
 * interceptor built around this same config object, turns auto-commit off, enables binary transfer
 * and sets HTTP compression to NONE. The two-argument form supplies the fixed access id from
 * Constant. Checksum strategy, heartbeat skipping and the filter string are tuned through setters
 * after construction. The interceptor and the helper builder both receive this object itself.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config;

import com.alibaba.timetunnel.crc.VerifyCheckSumStrategy;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelperBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ConsumerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.Constant;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.InternalClientHelperBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.interceptor.InternalReadInterceptorBuilder;

public class InternalConsumerConfig extends ConsumerConfig {

    /**
     * Final, so the settings object handed out by getTtDataConifig is always the one this config
     * holds; callers tune it in place.
     */
    private final TTDataConifig ttDataConifig = new TTDataConifig();
    /**
     * Starts as the fail strategy until setPayloadVerifyCheckSumStrategy replaces it.
     */
    private VerifyCheckSumStrategy payloadVerifyCheckSumStrategy =  VerifyCheckSumStrategy.fail;
    private boolean ignoreHeartbeatPack = false;
    private String filterStr;

    public InternalConsumerConfig(String endpoint, String accessId, String accessKey) {
        super(endpoint, accessId, accessKey);
        setEnableP2P(true);
        // Field initializers have already run here, so the builder receives an object whose codec
        // settings and checksum strategy hold their defaults.
        setInterceptorBuilder(new InternalReadInterceptorBuilder(this));
        // With auto-commit off, each record is acked explicitly, as the consumer example does
        // after printing.
        setAutoCommit(false);
        getDatahubConfig().setEnableBinary(true);
        getHttpConfig().setCompressType(CompressType.NONE);
    }

    public InternalConsumerConfig(String endpoint, String ttAccessKey) {
        this(endpoint, Constant.TT_ACCESS_ID, ttAccessKey);
    }

    public String getFilterStr() {
        return filterStr;
    }

    public InternalConsumerConfig setFilterStr(String filterStr) {
        this.filterStr = filterStr;
        return this;
    }

    public TTDataConifig getTtDataConifig() {
        return ttDataConifig;
    }

    /**
     * 是否忽略hb包
     */
    public boolean isIgnoreHeartbeatPack() {
        return ignoreHeartbeatPack;
    }

    public void setIgnoreHeartbeatPack(boolean ignoreHeartbeatPack) {
        this.ignoreHeartbeatPack = ignoreHeartbeatPack;
    }

    public VerifyCheckSumStrategy getPayloadVerifyCheckSumStrategy() {
        return payloadVerifyCheckSumStrategy;
    }

    public void setPayloadVerifyCheckSumStrategy(VerifyCheckSumStrategy payloadVerifyCheckSumStrategy) {
        this.payloadVerifyCheckSumStrategy = payloadVerifyCheckSumStrategy;
    }

    /**
     * Each call creates a new builder bound to this config, so the builder sees the setter values
     * current at that time.
     */
    @Override
    public ClientHelperBuilder getClientHelperBuilder() {
        return new InternalClientHelperBuilder(this);
    }
}
