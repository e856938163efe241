/*
 * Copies each outgoing record before a write, stamping a host attribute from Constants.IP and then
 * adding the record's own attributes and data to the copy. The caller's records are not modified
 * here.
 */
package shaded.datahub.com.aliyun.datahub.clientlibrary.interceptor;

import java.util.List;
import java.util.stream.Collectors;

import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.clientlibrary.common.Constants;

public class DatahubWriteInterceptor implements WriteInterceptor {
    @Override
    public List<RecordEntry> beforeWrite(List<RecordEntry> records) {
        return records.stream().map(this::preProcess).collect(Collectors.toList());
    }

    private RecordEntry preProcess(RecordEntry record) {
        RecordEntry result = new RecordEntry();
        result.addAttribute("__dh_host__", Constants.IP);
        if (record.getAttributes() != null) {
            // The record's attributes are copied after the host stamp, so a record that already
            // carries "__dh_host__" keeps its own value.
            result.getAttributes().putAll(record.getAttributes());
        }
        result.setRecordData(record.getRecordData());
        return result;
    }
}
