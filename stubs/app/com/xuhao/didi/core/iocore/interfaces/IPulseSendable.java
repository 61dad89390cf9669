package com.xuhao.didi.core.iocore.interfaces;

/**
 * Stand-in for the socket library: the frame the pulse manager sends as a heartbeat.
 */
public interface IPulseSendable extends ISendable {
}
