package com.xiao.hardware.b10x.bean.cmd;

/**
 * Asks the camera for one distance reading, in centimetres.
 */
public class SingleDistanceCmd extends BaseCmd {

    private SingleDistanceCmd() {
        super(CMD_GET_PARAMETER, PARAMETER_SINGLE_DISTANCE_ID, new byte[0]);
    }

    public static SingleDistanceCmd create() {
        return new SingleDistanceCmd();
    }
}
