/*
 * Event carrying a connection stage code, start (1), failed (2), success (3) or disconnect (4),
 * and whether the attempt was automatic, which is false with the one-argument constructor.
 */
package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.base.BaseEvent;

public class ConnectionEvent extends BaseEvent {

    public static final int CONN_CODE_START = 1;
    public static final int CONN_CODE_FAILED = 2;
    public static final int CONN_CODE_SUCCESS = 3;
    public static final int CONN_CODE_DISCONN = 4;

    public boolean isAutoConnect = false;

    public ConnectionEvent(int code) {
        this.code = code;
    }

    public ConnectionEvent(int code, boolean isAutoConnect) {
        this.code = code;
        this.isAutoConnect = isAutoConnect;
    }

}
