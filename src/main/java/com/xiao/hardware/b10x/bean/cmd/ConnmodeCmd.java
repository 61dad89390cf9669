package com.xiao.hardware.b10x.bean.cmd;

import com.xiao.hardware.b10x.helper.RAConfig;

import java.nio.charset.StandardCharsets;

/**
 * Gets the camera's network mode and SSIDs, or sets the mode with its SSID and password (value: mode, then the SSID and the password on two lines).
 */
public class ConnmodeCmd extends BaseCmd {

    private ConnmodeCmd(byte cmd, byte[] value) {
        super(cmd, PARAMETER_CONNMODE_ID, value);
    }

    public static ConnmodeCmd create() {
        return new ConnmodeCmd(CMD_GET_PARAMETER, new byte[0]);
    }

    public static ConnmodeCmd create(RAConfig.CONNMODE mode, String ssid, String password) {
        byte[] text = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        byte[] value = new byte[text.length + 1];
        value[0] = (byte) mode.ordinal();
        System.arraycopy(text, 0, value, 1, text.length);
        return new ConnmodeCmd(CMD_SET_PARAMETER, value);
    }
}
