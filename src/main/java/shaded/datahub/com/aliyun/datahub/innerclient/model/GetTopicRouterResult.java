/*
 * Parses a topic router response in which the Data array becomes a list of RouterInfo entries,
 * each holding a leader address and a backup address as strings.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import java.util.List;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;

public class GetTopicRouterResult extends BaseResult {
    @JsonProperty("Data")
    private List<RouterInfo> routerInfos;

    public List<RouterInfo> getRouterInfos() {
        return routerInfos;
    }

    public void setRouterInfos(List<RouterInfo> routerInfos) {
        this.routerInfos = routerInfos;
    }

    /**
     * Declared static so that Jackson can create each element without an enclosing
     * GetTopicRouterResult instance.
     */
    public static class RouterInfo {
        @JsonProperty("BackupAddr")
        private String backupAddr;

        @JsonProperty("LeaderAddr")
        private String leaderAddr;

        public String getBackupAddr() {
            return backupAddr;
        }

        public void setBackupAddr(String backupAddr) {
            this.backupAddr = backupAddr;
        }

        public String getLeaderAddr() {
            return leaderAddr;
        }

        public void setLeaderAddr(String leaderAddr) {
            this.leaderAddr = leaderAddr;
        }
    }
}
