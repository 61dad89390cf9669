/*
 * Event for reading or writing the palette: get codes are 1 for success and 0 for failure, set
 * codes 3 and 2.
 */
package com.xiao.hardware.b10x.bean.eventbus;

import com.xiao.hardware.b10x.base.BaseEvent;
import com.xiao.hardware.b10x.helper.RAConfig;

public class PaletteEvent extends BaseEvent {

    public static final int PALETTE_CODE_GET_SUCCESS = 1;
    public static final int PALETTE_CODE_GET_FAILED = 0;
    public static final int PALETTE_CODE_SET_SUCCESS = 3;
    public static final int PALETTE_CODE_SET_FAILED = 2;

    public RAConfig.PALETTES palette;

    public PaletteEvent(int code) {
        this.code = code;
    }

    /**
     * Passing a palette always marks a successful get; other outcomes use the code-only
     * constructor and leave palette null.
     */
    public PaletteEvent(RAConfig.PALETTES palette) {
        this.code = PALETTE_CODE_GET_SUCCESS;
        this.palette = palette;
    }
}
