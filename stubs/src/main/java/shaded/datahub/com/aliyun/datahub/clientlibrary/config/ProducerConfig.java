package shaded.datahub.com.aliyun.datahub.clientlibrary.config;

import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.WriteInterceptorBuilder;
import shaded.datahub.com.aliyun.datahub.clientlibrary.producer.HeartbeatGenerator;

/** Stand-in for the DataHub client library: producer settings (write interceptor, heartbeat generator). */
public class ProducerConfig extends BaseConfig {
    private WriteInterceptorBuilder interceptorBuilder = new WriteInterceptorBuilder(this);
    private HeartbeatGenerator heartbeatGenerator;

    public ProducerConfig(String endpoint, String accessId, String accessKey) {
        super(endpoint, accessId, accessKey);
    }

    public WriteInterceptorBuilder getInterceptorBuilder() {
        return interceptorBuilder;
    }

    public void setInterceptorBuilder(WriteInterceptorBuilder interceptorBuilder) {
        this.interceptorBuilder = interceptorBuilder;
    }

    public HeartbeatGenerator getHeartbeatGenerator() {
        return heartbeatGenerator;
    }

    public void setHeartbeatGenerator(HeartbeatGenerator heartbeatGenerator) {
        this.heartbeatGenerator = heartbeatGenerator;
    }
}
