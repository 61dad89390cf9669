/*
 * Event wrapping a list of remote devices; it keeps the caller's list itself, not a copy.
 */
package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.bean.RemoteDevice;

import java.util.List;

public class DeviceEvent {

    public List<RemoteDevice> devices;

    public DeviceEvent(List<RemoteDevice> devices) {
        this.devices = devices;
    }

}
