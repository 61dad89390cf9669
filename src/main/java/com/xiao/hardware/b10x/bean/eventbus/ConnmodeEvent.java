/*
 * Event reporting the result of reading or writing the connection mode: get codes are 1 for
 * success and 0 for failure, set codes 3 for success and 2 for failure.
 */
package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.base.BaseEvent;
import com.xiao.hardware.b10x.helper.RAConfig;

public class ConnmodeEvent extends BaseEvent {

    public static final int CONNMODE_CODE_GET_SUCCESS = 1;
    public static final int CONNMODE_CODE_GET_FAILED = 0;
    public static final int CONNMODE_CODE_SET_SUCCESS = 3;
    public static final int CONNMODE_CODE_SET_FAILED = 2;

    public RAConfig.CONNMODE connmode;
    public String ap_ssid;
    public String ap_pwd;
    public String sta_ssid;
    public String sta_pwd;

    public ConnmodeEvent(int code) {
        this.code = code;
    }

    /**
     * Passing a mode and credentials always marks a successful get (1); the code-only constructor
     * leaves all five fields null, so failures and set results carry no mode or credentials.
     */
    public ConnmodeEvent(RAConfig.CONNMODE connmode, String ap_ssid, String ap_pwd, String sta_ssid, String sta_pwd) {
        this.code = CONNMODE_CODE_GET_SUCCESS;
        this.connmode = connmode;
        this.ap_ssid = ap_ssid;
        this.ap_pwd = ap_pwd;
        this.sta_ssid = sta_ssid;
        this.sta_pwd = sta_pwd;
    }

    @Override
    public String toString() {
        return "connmode = " + connmode
                + ",ap_ssid = " + ap_ssid
                + ",ap_pwd = " + ap_pwd
                + ",sta_ssid = " + sta_ssid
                + ",sta_pwd = " + sta_pwd;
    }
}
