package com.xuhao.didi.core.pojo;

/**
 * Stand-in for the socket library: the body of one frame read from the peer.
 */
public class OriginalData {
    private final byte[] bodyBytes;

    public OriginalData(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
