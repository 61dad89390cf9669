package com.xiao.hardware.b10x.bean;

/**
 * A camera found on the network: the TCP address it is controlled on and its RTSP stream.
 */
public class RemoteDevice {
    public String host = "";
    public int port;
    public String rtsp = "";

    public RemoteDevice cloneDevice() {
        RemoteDevice device = new RemoteDevice();
        device.host = host;
        device.port = port;
        device.rtsp = rtsp;
        return device;
    }
}
