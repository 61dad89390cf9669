/*
 * Event reporting whether a time sync succeeded (1) or failed (0), carrying only its code.
 */
package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.base.BaseEvent;

public class SynctimeEvent extends BaseEvent {

    public static final int SYNC_CODE_SUCCESS = 1;
    public static final int SYNC_CODE_FAILED = 0;

    public SynctimeEvent(int code) {
        this.code = code;
    }

}
