package com.xiao.hardware.b10x.base;

/**
 * Common base of the EventBus events: each subclass sets its own status code.
 */
public class BaseEvent {
    public int code;
}
