/*
 * Configures a producer for TT-format writes. The constructors only turn on P2P. useTTFormat then
 * sets HTTP compression to NONE, installs TTHeartbeatGenerator and a write interceptor bound to
 * this config, and returns this for chaining. In the producer example it is called before the
 * Producer is built from the config.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.config;

import shaded.datahub.com.aliyun.datahub.client.model.CompressType;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.ClientHelperBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ProducerConfig;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.Constant;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.common.InternalClientHelperBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.internal.tt.interceptor.TTWriteInterceptorBuilder;

public class InternalProducerConfig extends ProducerConfig {
    /**
     * Compression and checksum settings for TT data, tuned in place through the getter.
     */
    private TTDataConifig ttDataConifig = new TTDataConifig();

    public InternalProducerConfig(String endpoint, String accessId, String accessKey) {
        super(endpoint, accessId, accessKey);
        setEnableP2P(true);
    }

    public InternalProducerConfig(String endpoint, String ttAccessKey) {
        this(endpoint, Constant.TT_ACCESS_ID, ttAccessKey);
    }

    /**
     * Replaces the compression, heartbeat generator and interceptor set earlier; calling it again
     * installs fresh instances.
     */
    public InternalProducerConfig useTTFormat() {
        getHttpConfig().setCompressType(CompressType.NONE);
        setHeartbeatGenerator(new TTHeartbeatGenerator());
        setInterceptorBuilder(new TTWriteInterceptorBuilder(this));
        return this;
    }

    public TTDataConifig getTtDataConifig() {
        return ttDataConifig;
    }

    /**
     * A new helper builder bound to this config is made on every call.
     */
    @Override
    public ClientHelperBuilder getClientHelperBuilder() {
        return new InternalClientHelperBuilder(this);
    }
}
