package com.alibaba.ververica.connectors.common.sink.converter;

import com.alibaba.ververica.connectors.common.exception.InvalidParamException;
import com.alibaba.ververica.connectors.common.table.VervericaTableOptions;

import org.apache.flink.configuration.Configuration;

/** Stand-in for connector-common's loader of a user converter named by the converter class option. */
public class RecordConverterUtil {

    /** A new instance of the configured class, or null when the option is not set. */
    @SuppressWarnings("unchecked")
    public static <IN, OUT> RecordConverter<IN, OUT> getRecordConverter(Configuration config, ClassLoader classLoader) {
        String className = config.get(VervericaTableOptions.CONVERTER_CLASS);
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Object converter = Class.forName(className.trim(), true, classLoader).getDeclaredConstructor().newInstance();
            if (!(converter instanceof RecordConverter)) {
                throw new InvalidParamException(className + " is not a RecordConverter");
            }
            return (RecordConverter<IN, OUT>) converter;
        } catch (ReflectiveOperationException e) {
            throw new InvalidParamException("Cannot create converter " + className + ": " + e);
        }
    }
}
