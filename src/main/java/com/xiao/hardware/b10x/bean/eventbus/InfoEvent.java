/*
 * Event carrying the device type string, with its code derived from that string.
 */
package com.xiao.hardware.b10x.bean.eventbus;

import android.text.TextUtils;

import com.xiao.hardware.b10x.base.BaseEvent;

public class InfoEvent extends BaseEvent {

    public static final int INFO_SUCCESS = 1;
    public static final int INFO_FAILED = 2;

    public String dev_type;

    public InfoEvent(String dev_type) {
        this.dev_type = dev_type;
        // Null or empty gives INFO_FAILED (2), not 0 as elsewhere; any other text gives
        // INFO_SUCCESS (1).
        if (TextUtils.isEmpty(dev_type)) {
            this.code = INFO_FAILED;
        } else {
            this.code = INFO_SUCCESS;
        }
    }

}
