/*
 * Replaces the two record calls of DatahubInnerClientImpl with their batch service forms and
 * inherits every other call. Writes send a PutBatchRecordsRequestPB. Reads send a
 * GetBatchRecordsRequestPB and then bind each record whose schema version is 0 or more to the
 * schema that the registry holds for that project, topic and version.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.impl;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.auth.Account;
import shaded.datahub.com.aliyun.datahub.client.common.DatahubConfig;
import shaded.datahub.com.aliyun.datahub.client.http.HttpConfig;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.GetBatchRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.impl.request.protobuf.PutBatchRecordsRequestPB;
import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;
import shaded.datahub.com.aliyun.datahub.client.model.PutRecordsByShardResult;
import shaded.datahub.com.aliyun.datahub.client.model.RecordEntry;
import shaded.datahub.com.aliyun.datahub.client.model.RecordSchema;

/**
 * The inner client in batch form: records are read and written in batches, and the schema of each
 * read tuple record is resolved by its version through the schema registry.
 */
public class DatahubInnerClientBatchImpl extends DatahubInnerClientImpl {

    public DatahubInnerClientBatchImpl(String endpoint, Account account, DatahubConfig datahubConfig,
                                       HttpConfig httpConfig, String userAgent) {
        super(endpoint, account, datahubConfig, httpConfig, userAgent);
    }

    @Override
    public PutRecordsByShardResult putRecordsByShard(String project, String topic, String shardId,
                                                     List<RecordEntry> records, String requestId) {
        // requestId goes out as the access token header, as it does in the parent.
        return callWrapper(service.putBatchRecordsByShard(project, topic, shardId,
                new PutBatchRecordsRequestPB().setRecords(records), token(requestId)));
    }

    @Override
    public GetRecordsResult getRecords(String project, String topic, String shardId, RecordSchema recordSchema,
                                       String cursor, int limit, String subId, String version, String requestId) {
        // The recordSchema argument is not sent; schemas come from the registry instead.
        GetRecordsResult result = callWrapper(service.getBatchRecords(project, topic, shardId,
                new GetBatchRecordsRequestPB().setCursor(cursor).setLimit(limit).setSubId(subId).setFilter(version),
                token(requestId)));
        for (RecordEntry r : result.getRecords()) {
            // Records with a negative schema version are returned without a bound schema; e.g.
            // version 2 binds the topic's schema 2, and version -1 binds none.
            if (r.getSchemaVersion() >= 0) {
                r.bindSchema(getSchemaRegistry().getSchema(project, topic, r.getSchemaVersion()));
            }
        }
        return result;
    }
}
