package com.xuhao.didi.core.iocore.interfaces;

/**
 * Stand-in for the socket library (not served by the registry): something that can be sent,
 * as the bytes parse() gives.
 */
public interface ISendable {
    byte[] parse();
}
