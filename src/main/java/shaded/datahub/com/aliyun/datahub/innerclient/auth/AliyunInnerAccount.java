/*
 * Adds DataHub authentication headers to OkHttp request builders, using an access id, a
 * precomputed signature and an optional security token.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.auth;

import java.util.Objects;

import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

import shaded.datahub.com.aliyun.datahub.client.auth.Account;

public class AliyunInnerAccount implements Account {

    private String accessId;
    private String signature;
    private String securityToken;

    public AliyunInnerAccount(String accessId, String signature) {
        this.accessId = accessId;
        this.signature = signature;
    }

    public AliyunInnerAccount(String accessId, String signature, String securityToken) {
        this.accessId = accessId;
        this.signature = signature;
        this.securityToken = securityToken;
    }

    /**
     * The token header is added whenever a token is set, separately from the Authorization header,
     * which needs a non-empty accessId; with a null or empty accessId, only the token header, if
     * any, is added.
     */
    @Override
    public void addAuthHeaders(Request.Builder reqBuilder) {
        if (securityToken != null) {
            reqBuilder.addHeader("x-datahub-security-token", securityToken);
        }
        if (isNeedAuth()) {
            reqBuilder.build();
            // The signature is sent as given after the DATAHUB scheme and accessId; for example,
            // id abc and signature xyz give DATAHUB abc:xyz.
            reqBuilder.addHeader("Authorization",
                    "DATAHUB " + accessId + ":" + signature);

        }
    }

    private boolean isNeedAuth() {
        return !StringUtils.isEmpty(accessId);
    }

    /**
     * equals and hashCode use only accessId and securityToken, so two accounts that differ only in
     * signature compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AliyunInnerAccount that = (AliyunInnerAccount) o;
        return Objects.equals(accessId, that.accessId) && Objects.equals(securityToken, that.securityToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessId, securityToken);
    }
}
