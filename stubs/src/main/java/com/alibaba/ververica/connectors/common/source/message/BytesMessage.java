package com.alibaba.ververica.connectors.common.source.message;

/** Stand-in for connector-common's message whose payload is raw bytes. */
public class BytesMessage extends RawMessage<byte[]> {

    private static final long serialVersionUID = 1L;

    public BytesMessage(byte[] data) {
        super(data);
    }
}
