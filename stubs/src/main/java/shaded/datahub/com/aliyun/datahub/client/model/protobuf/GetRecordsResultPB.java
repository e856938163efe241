package shaded.datahub.com.aliyun.datahub.client.model.protobuf;

import shaded.datahub.com.aliyun.datahub.client.model.GetRecordsResult;

/** Stand-in for the DataHub SDK: carrier of the records read by GetRecordsRequestPB. */
public class GetRecordsResultPB extends GetRecordsResult {
}
