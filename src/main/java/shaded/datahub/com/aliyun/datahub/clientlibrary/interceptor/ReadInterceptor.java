/*
 * Contract for a hook that receives a batch of records after a read and returns the list to use.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

public interface ReadInterceptor {
    List<RecordEntry> afterRead(List<RecordEntry> records);
}
