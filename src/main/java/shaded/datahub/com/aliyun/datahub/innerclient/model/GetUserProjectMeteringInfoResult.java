/*
 * Holds per-project metering, in which MeterData is an array of ProjectMeterRecord entries. Each
 * entry pairs a project name with a MeterRecord under the Record key. The records use the same
 * MeterRecord shape as GetTopicMeteringInfoResult, with a project name added to each one.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetUserProjectMeteringInfoResult extends BaseResult {
    /**
     * Declared static so that Jackson can create one instance per array element without an outer
     * instance.
     */
    public static class ProjectMeterRecord {
        /**
         * <h1>ProjectName</h1>
         * <p>
         * 需要查看的计量信息的project name
         * </p>
         */
        @JsonProperty(value = "ProjectName")
        private String projectName;

        /**
         * <h1>Record</h1>
         * <p>
         * {@link MeterRecord}格式的计量信息
         * </p>
         */
        @JsonProperty(value = "Record")
        MeterRecord record;

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public MeterRecord getRecord() {
            return record;
        }

        public void setRecord(MeterRecord record) {
            this.record = record;
        }
    }

    /**
     * <h1>MeterData</h1>
     * <p>
     * 待查看当前用户下所有Project的计量信息(json)
     * </p>
     */
    @JsonProperty(value = "MeterData")
    private List<ProjectMeterRecord> meterData;

    public List<ProjectMeterRecord> getMeterData() {
        return meterData;
    }

    public void setMeterData(List<ProjectMeterRecord> meterData) {
        this.meterData = meterData;
    }
}
