/*
 * Holds the consumer plan response: consumer count, plan version, version id and the parsed total
 * plan. The class-level @JsonDeserialize sends all parsing through
 * GetConsumerPlanResultDeserializer. The field @JsonProperty names therefore shape only
 * serialization, and they must stay in step with the keys that deserializer reads by hand. It does
 * not extend BaseResult.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.innerclient.impl.serializer.GetConsumerPlanResultDeserializer;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;
import shaded.datahub.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = GetConsumerPlanResultDeserializer.class)
public class GetConsumerPlanResult {

    @JsonProperty("ConsumerCount")
    private int consumerCount;

    @JsonProperty("PlanVersion")
    private int planVersion;

    /**
     * Stays null when TotalPlan is missing, is not a string, or is empty.
     */
    @JsonProperty("TotalPlan")
    private ConsumerPlan totalPlan;

    @JsonProperty("VersionId")
    private int versionId;

    public int getConsumerCount() {
        return consumerCount;
    }

    public void setConsumerCount(int consumerCount) {
        this.consumerCount = consumerCount;
    }

    public int getPlanVersion() {
        return planVersion;
    }

    public void setPlanVersion(int planVersion) {
        this.planVersion = planVersion;
    }

    public ConsumerPlan getTotalPlan() {
        return totalPlan;
    }

    public void setTotalPlan(ConsumerPlan totalPlan) {
        this.totalPlan = totalPlan;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }
}
