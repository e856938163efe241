/*
 * Builds the write interceptor for a producer; each call, whatever the project and topic, returns
 * a new DatahubWriteInterceptor that stamps the host attribute.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor;

import shaded.datahub.com.aliyun.datahub.clientlibrary.config.ProducerConfig;

public class WriteInterceptorBuilder {

    public WriteInterceptorBuilder(ProducerConfig config) {
    }

    public WriteInterceptor buildFor(String project, String topic) {
        return new DatahubWriteInterceptor();
    }
}
