package com.alibaba.ververica.connectors.common.sink.converter;

import java.io.IOException;
import java.io.Serializable;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.configuration.Configuration;

/** Stand-in for connector-common's sink converter: turns one input value into one output record. */
public interface RecordConverter<IN, OUT> extends Serializable {

    /** Called once on the task before the first convert. */
    default void open(RuntimeContext runtimeContext, Configuration configuration) throws IOException {
    }

    /** The record to write, or null to write nothing for this input. */
    OUT convert(IN in) throws IOException;
}
