package com.xiao.hardware.b10x.bean.cmd;

/**
 * Asks the camera for its device information (a JSON object with dev_type).
 */
public class InfoCmd extends BaseCmd {

    private InfoCmd() {
        super(CMD_GET_PARAMETER, PARAMETER_DEVICEINFO_ID, new byte[0]);
    }

    public static InfoCmd create() {
        return new InfoCmd();
    }
}
