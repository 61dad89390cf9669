/*
 * Holds socket options set through the Builder. The library's Builder can also set the read byte
 * order, but this stub always reports little-endian.
 */
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

import java.nio.ByteOrder;

/**
 * Stand-in for the socket library: connection options, made by the Builder.
 */
public class OkSocketOptions {
    long pulseFrequency = 5000;
    int pulseFeedLoseTimes = 5;
    boolean connectionHolden = true;
    IReaderProtocol readerProtocol;

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public int getPulseFeedLoseTimes() {
        return pulseFeedLoseTimes;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public ByteOrder getReadByteOrder() {
        return ByteOrder.LITTLE_ENDIAN;
    }

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        public Builder(OkSocketOptions base) {
            options.pulseFrequency = base.pulseFrequency;
            options.pulseFeedLoseTimes = base.pulseFeedLoseTimes;
            options.connectionHolden = base.connectionHolden;
            options.readerProtocol = base.readerProtocol;
        }

        public Builder setPulseFrequency(long millis) {
            options.pulseFrequency = millis;
            return this;
        }

        public Builder setPulseFeedLoseTimes(int times) {
            options.pulseFeedLoseTimes = times;
            return this;
        }

        // Whether a lost connection is opened again by itself; this stand-in never reconnects.
        public Builder setConnectionHolden(boolean holden) {
            options.connectionHolden = holden;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol protocol) {
            options.readerProtocol = protocol;
            return this;
        }

        public OkSocketOptions build() {
            return options;
        }
    }
}
