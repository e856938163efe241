package com.alibaba.ververica.connectors.common.source.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for connector-common's message: a payload plus named properties (the header). */
public abstract class RawMessage<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private final T payload;
    private final Map<String, Object> properties = new HashMap<>();

    protected RawMessage(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }
}
