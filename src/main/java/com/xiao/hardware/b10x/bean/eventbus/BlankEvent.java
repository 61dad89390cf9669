package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.base.BaseEvent;

/**
 * Posted with BLANK_CODE_SUCCESS (1) or BLANK_CODE_FAILED (0) as its code.
 */
public class BlankEvent extends BaseEvent {

    public static final int BLANK_CODE_SUCCESS = 1;
    public static final int BLANK_CODE_FAILED = 0;

    public BlankEvent(int code) {
        this.code = code;
    }

}
