/*
 * Distance reading event with its own code field, 1 for success and 0 for failure, beside the
 * distance.
 */
package com.xiao.hardware.b10x.bean.eventbus;

public class ContinuousDistanceEvent {

    public static final int DISTANCE_CODE_GET_SUCCESS = 1;
    public static final int DISTANCE_CODE_GET_FAILED = 0;

    public int code;
    public int distance;

    public ContinuousDistanceEvent(int code, int distance) {
        this.code = code;
        this.distance = distance;
    }

}
