package com.xiao.hardware.b10x.bean.cmd;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.io.ByteArrayOutputStream;

/**
 * One request frame to the camera, and the protocol constants every command shares.
 * A frame is a 5-byte header (command, then the little-endian body length plus 2) and a body of
 * command, result (0 = success), 16 reserved bytes, the parameter or action id at index 18,
 * the value from index 19, and 2 closing bytes.
 */
public class BaseCmd implements ISendable {

    public static final byte CMD_HEARTBEAT = 0x01;
    public static final byte CMD_SET_PARAMETER = 0x02;
    public static final byte CMD_GET_PARAMETER = 0x03;
    public static final byte CMD_CONTROL_DEVICE = 0x04;
    public static final byte CMD_RTC = 0x05;

    public static final byte PARAMETER_IMAGEMODE_ID = 0x01;
    public static final byte PARAMETER_PALETTE_ID = 0x02;
    public static final byte PARAMETER_ZOOM_ID = 0x03;
    public static final byte PARAMETER_CONNMODE_ID = 0x04;
    public static final byte PARAMETER_DEVICEINFO_ID = 0x05;
    public static final byte PARAMETER_SINGLE_DISTANCE_ID = 0x06;
    public static final byte PARAMETER_CONTINUOUS_DISTANCE_ID = 0x07;

    public static final byte ACTION_BLANK_LB_ID = 0x01;
    public static final byte ACTION_FOCUSING_ID = 0x02;

    public static final int ID_INDEX = 18;
    public static final byte[] END_BYTES = {0x0D, 0x0A};

    private final byte[] frame;

    protected BaseCmd(byte cmd, byte id, byte[] value) {
        frame = frame(cmd, (byte) 0, id, value);
    }

    @Override
    public byte[] parse() {
        return frame;
    }

    public static byte[] frame(byte cmd, byte result, byte id, byte[] value) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(cmd);
        body.write(result);
        body.write(new byte[ID_INDEX - 2], 0, ID_INDEX - 2);
        body.write(id);
        body.write(value, 0, value.length);
        body.write(END_BYTES, 0, END_BYTES.length);
        int length = body.size() + 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd);
        out.write(new byte[]{(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)}, 0, 4);
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }
}
