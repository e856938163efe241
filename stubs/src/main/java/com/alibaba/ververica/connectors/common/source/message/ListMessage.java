package com.alibaba.ververica.connectors.common.source.message;

import java.util.List;

/** Stand-in for connector-common's message whose payload is a list of field values. */
public class ListMessage extends RawMessage<List<Object>> {

    private static final long serialVersionUID = 1L;

    public ListMessage(List<Object> fields) {
        super(fields);
    }
}
