/*
 * Parses a checksum-verification strategy name, ignoring case: "ignore" gives ignore, "none" or
 * "no" gives none, and null, empty or any other text gives fail.
 */
package com.alibaba.timetunnel.crc;

public enum VerifyCheckSumStrategy {
    ignore,
    fail,
    none;

    public static VerifyCheckSumStrategy getVerifyCheckSumStrategy(String strategy) {
        if (strategy == null || strategy.isEmpty()) {
            return fail;
        }

        if ("ignore".equalsIgnoreCase(strategy)) {
            return ignore;
        }

        if ("none".equalsIgnoreCase(strategy) || "no".equalsIgnoreCase(strategy)) {
            return none;
        }

        return fail;
    }
}
