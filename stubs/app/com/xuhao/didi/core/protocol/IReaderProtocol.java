package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/**
 * Stand-in for the socket library: how frames are cut from the stream, a fixed-length header
 * and then the body length that the header gives.
 */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
