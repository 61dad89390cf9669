/*
 * Builds palette frames: create() sends a get with an empty value, and create(palette) sends a set
 * whose single byte is the palette's ordinal.
 */
package com.xiao.hardware.b10x.bean.cmd;

import com.xiao.hardware.b10x.helper.RAConfig;

/**
 * Gets or sets the camera's palette.
 */
public class PaletteCmd extends BaseCmd {

    private PaletteCmd(byte cmd, byte[] value) {
        super(cmd, PARAMETER_PALETTE_ID, value);
    }

    public static PaletteCmd create() {
        return new PaletteCmd(CMD_GET_PARAMETER, new byte[0]);
    }

    public static PaletteCmd create(RAConfig.PALETTES palette) {
        // The byte is the enum position, so reordering RAConfig.PALETTES changes the palette sent.
        return new PaletteCmd(CMD_SET_PARAMETER, new byte[]{(byte) palette.ordinal()});
    }
}
