/*
 * Event holding one flag: whether Wi-Fi is connected.
 */
package com.xiao.hardware.b10x.bean.eventbus;

public class WifiEvent {

    public boolean isConnect;

    public WifiEvent(boolean isConnect) {
        this.isConnect = isConnect;
    }

}
