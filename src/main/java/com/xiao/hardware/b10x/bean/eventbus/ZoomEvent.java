package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.base.BaseEvent;
import com.xiao.hardware.b10x.helper.RAConfig;

public class ZoomEvent extends BaseEvent {

    public static final int ZOOM_CODE_GET_SUCCESS = 1;
    public static final int ZOOM_CODE_GET_FAILED = 0;
    public static final int ZOOM_CODE_SET_SUCCESS = 3;
    public static final int ZOOM_CODE_SET_FAILED = 2;

    public RAConfig.Zoom zoom;

    public ZoomEvent(int code) {
        this.code = code;
    }

    /**
     * Building with a zoom value marks a successful get (1): it carries the camera's zoom.
     */
    public ZoomEvent(RAConfig.Zoom zoom) {
        this.code = ZOOM_CODE_GET_SUCCESS;
        this.zoom = zoom;
    }
}
