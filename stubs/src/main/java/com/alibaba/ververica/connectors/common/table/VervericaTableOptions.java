package com.alibaba.ververica.connectors.common.table;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;

/**
 * Stand-in for connector-common's shared table options. Keys are lower case because the
 * factories lower-case the user's keys before lookup.
 */
public class VervericaTableOptions {

    /** Filled from the table's identifier by ContextUtil.normalizeContext when not given. */
    public static final ConfigOption<String> TABLE_NAME =
            ConfigOptions.key("tablename").stringType().noDefaultValue();
    /** Start position in epoch millis; negative means not given. */
    public static final ConfigOption<Long> START_TIME_MILLS =
            ConfigOptions.key("starttimems").longType().defaultValue(-1L);
    /** Start position as "yyyy-MM-dd HH:mm:ss" in the JVM's time zone. */
    public static final ConfigOption<String> OPTIONAL_START_TIME =
            ConfigOptions.key("starttime").stringType().noDefaultValue();
    /** "batch" or "streaming"; taken from execution.runtime-mode when not given. */
    public static final ConfigOption<String> BLINK_ENVIRONMENT_TYPE_KEY =
            ConfigOptions.key("environmenttype").stringType().noDefaultValue();
    public static final ConfigOption<Boolean> OPTIONAL_EXIT_AFTER_FINISH =
            ConfigOptions.key("exitafterreadfinished").booleanType().defaultValue(false);
    /** Class name of a RecordConverter with a public no-argument constructor. */
    public static final ConfigOption<String> CONVERTER_CLASS =
            ConfigOptions.key("converterclass").stringType().noDefaultValue();
}
