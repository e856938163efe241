/*
 * Maps user status to the integers 0 and 1. @JsonValue makes Jackson write getValue(), and
 * fromInteger turns an integer back into a constant by scanning values().
 */
package shaded.datahub.com.aliyun.datahub.innerclient.model;

import shaded.datahub.com.fasterxml.jackson.annotation.JsonValue;

/**
 * Sent and read as its integer value.
 */
public enum UserStatus {
    ENABLED(0),
    DISABLED(1);

    private final int value;

    UserStatus(int value) {
        this.value = value;
    }

    @JsonValue
    public int getValue() {
        return value;
    }

    public static UserStatus fromInteger(int val) {
        for (UserStatus status : values()) {
            if (status.value == val) {
                return status;
            }
        }
        // Unknown integers fail instead of returning null; for example, fromInteger(2) throws.
        throw new IllegalArgumentException("Unknown user status: " + val);
    }
}
