/*
 * A result with no fields of its own beyond those in BaseResult.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;

@SuppressWarnings("EmptyClass")
public class MigrateConnectorResult extends BaseResult {}
