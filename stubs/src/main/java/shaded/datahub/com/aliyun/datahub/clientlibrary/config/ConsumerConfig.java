package shaded.datahub.com.aliyun.datahub.clientlibrary.config;

import shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor.ReadInterceptorBuilder;

/** Stand-in for the DataHub client library: consumer settings (auto commit, read interceptor). */
public class ConsumerConfig extends BaseConfig {
    private boolean autoCommit = true;
    private ReadInterceptorBuilder interceptorBuilder = new ReadInterceptorBuilder(this);

    public ConsumerConfig(String endpoint, String accessId, String accessKey) {
        super(endpoint, accessId, accessKey);
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public ReadInterceptorBuilder getInterceptorBuilder() {
        return interceptorBuilder;
    }

    public void setInterceptorBuilder(ReadInterceptorBuilder interceptorBuilder) {
        this.interceptorBuilder = interceptorBuilder;
    }
}
