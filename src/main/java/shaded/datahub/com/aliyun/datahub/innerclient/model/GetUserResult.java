/*
 * Holds a user description: uid, creation and last modification times, numeric role and access
 * level, a status and a comment. Every setter returns this, so calls can be chained, for example
 * new GetUserResult().setUid(id).setRole(1). Status arrives as an integer and is turned into a
 * UserStatus by the @JsonSetter overload.
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.aliyun.datahub.client.model.BaseResult;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonProperty;
import shaded.datahub.com.fasterxml.jackson.annotation.JsonSetter;

public class GetUserResult extends BaseResult {
    @JsonProperty(value = "Uid")
    private String uid;

    @JsonProperty(value = "CreateTime")
    private long createTime;

    @JsonProperty(value = "LastModifyTime")
    private long lastModifyTime;

    /**
     * Role and access level stay raw ints, unlike Status, which is converted to an enum.
     */
    @JsonProperty(value = "Role")
    private int role;

    @JsonProperty(value = "AccessLevel")
    private int accessLevel;

    @JsonProperty(value = "Status")
    private UserStatus status;

    @JsonProperty(value = "Comment")
    private String comment;

    public String getUid() {
        return uid;
    }

    public GetUserResult setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public GetUserResult setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public GetUserResult setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
        return this;
    }

    public int getRole() {
        return role;
    }

    public GetUserResult setRole(int role) {
        this.role = role;
        return this;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public GetUserResult setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        return this;
    }

    public UserStatus getStatus() {
        return status;
    }

    public GetUserResult setStatus(UserStatus status) {
        this.status = status;
        return this;
    }

    @JsonSetter(value = "Status")
    public GetUserResult setStatus(int val) {
        status = UserStatus.fromInteger(val);
        return this;
    }

    public String getComment() {
        return comment;
    }

    public GetUserResult setComment(String comment) {
        this.comment = comment;
        return this;
    }
}
