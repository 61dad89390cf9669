/*
 * Event marking the start (1) or end (2) of a device search, carrying only its code.
 */
package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.base.BaseEvent;

public class SearchEvent extends BaseEvent {

    public static final int SEARCH_CODE_START = 1;
    public static final int SEARCH_CODE_END = 2;

    public SearchEvent(int code) {
        this.code = code;
    }

}
