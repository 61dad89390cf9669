package com.xiao.hardware.b10x.bean.cmd;

import com.xiao.hardware.b10x.helper.RAConfig;

/**
 * Asks the camera for distance readings at RAConfig.DEVICE_DISTANCE_FREQUENCY readings a second.
 */
public class ContinuousDistanceCmd extends BaseCmd {

    private ContinuousDistanceCmd() {
        super(CMD_GET_PARAMETER, PARAMETER_CONTINUOUS_DISTANCE_ID, new byte[]{(byte) RAConfig.DEVICE_DISTANCE_FREQUENCY});
    }

    public static ContinuousDistanceCmd create() {
        return new ContinuousDistanceCmd();
    }
}
