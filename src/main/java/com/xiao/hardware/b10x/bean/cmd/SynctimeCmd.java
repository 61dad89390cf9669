package com.xiao.hardware.b10x.bean.cmd;

/**
 * Sets the camera's clock to the phone's current time (milliseconds since 1970, 8 bytes little-endian).
 */
public class SynctimeCmd extends BaseCmd {

    private SynctimeCmd(long millis) {
        super(CMD_RTC, (byte) 0, littleEndian(millis));
    }

    public static SynctimeCmd create() {
        return new SynctimeCmd(System.currentTimeMillis());
    }

    private static byte[] littleEndian(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
