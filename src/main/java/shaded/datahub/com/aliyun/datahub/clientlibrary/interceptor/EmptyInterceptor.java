/*
 * A read interceptor that returns record lists unchanged. One shared instance is created by the
 * holder class when getInstance first runs, and the private constructor stops any other instance
 * being made.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

public class EmptyInterceptor implements ReadInterceptor {
    @Override
    public List<RecordEntry> afterRead(List<RecordEntry> records) {
        return records;
    }

    private EmptyInterceptor() {
    }

    private static class SingletonHolder {
        private static final EmptyInterceptor instance = new EmptyInterceptor();
    }

    public static EmptyInterceptor getInstance() {
        return SingletonHolder.instance;
    }
}
