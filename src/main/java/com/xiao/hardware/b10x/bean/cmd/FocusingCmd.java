package com.xiao.hardware.b10x.bean.cmd;

import com.xiao.hardware.b10x.helper.RAConfig;

/**
 * Starts focusing toward plus or lower, or stops it.
 */
public class FocusingCmd extends BaseCmd {

    private FocusingCmd(RAConfig.FOCUSING mode) {
        super(CMD_CONTROL_DEVICE, ACTION_FOCUSING_ID, new byte[]{(byte) mode.ordinal()});
    }

    public static FocusingCmd create(RAConfig.FOCUSING mode) {
        return new FocusingCmd(mode);
    }
}
