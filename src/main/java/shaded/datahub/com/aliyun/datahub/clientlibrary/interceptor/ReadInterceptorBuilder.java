/*
 * Builds the read interceptor for a consumer; each call returns the shared pass-through
 * EmptyInterceptor instance.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor;

import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ConsumerConfig;

public class ReadInterceptorBuilder {

    public ReadInterceptorBuilder(ConsumerConfig config) {
    }

    public ReadInterceptor buildReadInterceptor() {
        return EmptyInterceptor.getInstance();
    }
}
