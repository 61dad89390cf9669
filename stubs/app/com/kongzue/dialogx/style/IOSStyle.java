package com.kongzue.dialogx.style;

/**
 * Stand-in: DialogX's iOS style artifact is not served by the registry, so this class hands the
 * app's style call on to DialogX's own MaterialStyle.
 */
public class IOSStyle {

    public static MaterialStyle style() {
        return MaterialStyle.style();
    }
}
