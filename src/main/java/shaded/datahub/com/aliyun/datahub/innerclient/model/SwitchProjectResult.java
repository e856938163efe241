/*
 * Declares no members, so a response of this type carries only what BaseResult holds.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;

@SuppressWarnings("EmptyClass")
public class SwitchProjectResult extends BaseResult {}
