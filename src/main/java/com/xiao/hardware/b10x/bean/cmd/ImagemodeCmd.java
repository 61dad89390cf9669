/*
 * Builds image-mode frames: create() sends a get with an empty value, and create(mode) sends a set
 * whose one-byte value is the mode's ordinal.
 */
package com.xiao.hardware.b10x.bean.cmd;

import com.xiao.hardware.b10x.helper.RAConfig;

/**
 * Gets or sets the camera's image mode.
 */
public class ImagemodeCmd extends BaseCmd {

    private ImagemodeCmd(byte cmd, byte[] value) {
        super(cmd, PARAMETER_IMAGEMODE_ID, value);
    }

    public static ImagemodeCmd create() {
        return new ImagemodeCmd(CMD_GET_PARAMETER, new byte[0]);
    }

    public static ImagemodeCmd create(RAConfig.IMAGEMODE mode) {
        // The byte is the enum position, so reordering RAConfig.IMAGEMODE changes what the camera
        // receives.
        return new ImagemodeCmd(CMD_SET_PARAMETER, new byte[]{(byte) mode.ordinal()});
    }
}
