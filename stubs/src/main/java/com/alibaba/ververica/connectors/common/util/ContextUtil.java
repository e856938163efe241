package com.alibaba.ververica.connectors.common.util;

import com.alibaba.ververica.connectors.common.table.VervericaTableOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ExecutionOptions;
import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.Factory;
import org.apache.flink.table.factories.FactoryUtil;

/** Stand-in for connector-common's factory context helpers. */
public class ContextUtil {

    /**
     * Renames option keys that match one of the factory's options ignoring case to the declared
     * key (the table options win over same keys in other case), and sets the table name option
     * from the table identifier when it is absent.
     */
    public static DynamicTableFactory.Context normalizeContext(Factory factory, DynamicTableFactory.Context context) {
        Set<ConfigOption<?>> declared = new HashSet<>(factory.requiredOptions());
        declared.addAll(factory.optionalOptions());
        Map<String, String> options = new HashMap<>();
        context.getCatalogTable().getOptions().forEach((key, value) -> {
            String name = key;
            for (ConfigOption<?> option : declared) {
                if (option.key().equalsIgnoreCase(key)) {
                    name = option.key();
                }
            }
            if (name.equals(key) || !options.containsKey(name)) {
                options.put(name, value);
            }
        });
        options.putIfAbsent(VervericaTableOptions.TABLE_NAME.key(), context.getObjectIdentifier().getObjectName());
        return withOptions(context, options);
    }

    /** Adds the environment type from the job's execution.runtime-mode unless the table sets it. */
    public static DynamicTableFactory.Context mergeTableOptionsFromTableConfig(DynamicTableFactory.Context context) {
        Map<String, String> options = new HashMap<>(context.getCatalogTable().getOptions());
        context.getConfiguration().getOptional(ExecutionOptions.RUNTIME_MODE).ifPresent(mode ->
                options.putIfAbsent(VervericaTableOptions.BLINK_ENVIRONMENT_TYPE_KEY.key(), mode.name().toLowerCase()));
        return withOptions(context, options);
    }

    private static DynamicTableFactory.Context withOptions(DynamicTableFactory.Context context, Map<String, String> options) {
        return new FactoryUtil.DefaultDynamicTableContext(context.getObjectIdentifier(),
                context.getCatalogTable().copy(options), context.getEnrichmentOptions(),
                context.getConfiguration(), context.getClassLoader(), context.isTemporary());
    }
}
