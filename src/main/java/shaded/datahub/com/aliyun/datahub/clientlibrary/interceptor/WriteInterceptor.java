/*
 * Contract for a hook that receives a batch of records before a write and returns the list to
 * send.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;

public interface WriteInterceptor {
    List<RecordEntry> beforeWrite(List<RecordEntry> records);
}
