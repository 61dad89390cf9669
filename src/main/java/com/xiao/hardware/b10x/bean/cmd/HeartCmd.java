package com.xiao.hardware.b10x.bean.cmd;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

/**
 * The heartbeat pulse. Its value is the number of heartbeats sent since the camera last answered:
 * plus() counts one sent, reset() starts again when an answer arrives.
 */
public class HeartCmd extends BaseCmd implements IPulseSendable {
    private int count = 0;

    public HeartCmd() {
        super(CMD_HEARTBEAT, (byte) 0, new byte[0]);
    }

    public synchronized void reset() {
        count = 0;
    }

    public synchronized void plus() {
        count++;
    }

    @Override
    public synchronized byte[] parse() {
        return frame(CMD_HEARTBEAT, (byte) 0, (byte) 0, new byte[]{(byte) count});
    }
}
