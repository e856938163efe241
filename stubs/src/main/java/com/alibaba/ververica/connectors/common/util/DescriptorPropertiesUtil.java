/*
 * Copies the descriptor's flat key map into a Configuration.
 */
package com.alibaba.ververica.connectors.common.util;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.descriptors.DescriptorProperties;

/** Stand-in for connector-common's DescriptorProperties helper. */
public class DescriptorPropertiesUtil {

    public static Configuration toConfiguration(DescriptorProperties properties) {
        return Configuration.fromMap(properties.asMap());
    }
}
