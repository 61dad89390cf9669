package com.xiao.hardware.b10x.bean.cmd;

/**
 * Makes the camera refresh its shutter (blank).
 */
public class BlankCmd extends BaseCmd {

    private BlankCmd() {
        super(CMD_CONTROL_DEVICE, ACTION_BLANK_LB_ID, new byte[0]);
    }

    public static BlankCmd create() {
        return new BlankCmd();
    }
}
