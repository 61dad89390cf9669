/*
 * Builds zoom frames: create() sends a get with an empty value, and create(zoom) sends a set whose
 * single byte is the zoom's ordinal.
 */
package com.xiao.hardware.b10x.bean.cmd;

import com.xiao.hardware.b10x.helper.RAConfig;

/**
 * Gets or sets the camera's zoom.
 */
public class ZoomCmd extends BaseCmd {

    private ZoomCmd(byte cmd, byte[] value) {
        super(cmd, PARAMETER_ZOOM_ID, value);
    }

    public static ZoomCmd create() {
        return new ZoomCmd(CMD_GET_PARAMETER, new byte[0]);
    }

    public static ZoomCmd create(RAConfig.Zoom zoom) {
        // Reordering RAConfig.Zoom would change the byte sent for each zoom.
        return new ZoomCmd(CMD_SET_PARAMETER, new byte[]{(byte) zoom.ordinal()});
    }
}
