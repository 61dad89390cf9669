/*
 * A PopupWindow whose content is inflated from a layout id and which dims the host activity while
 * it shows. The Builder collects the settings, and create passes them to the private constructor.
 * The four-argument showAsDropDown finds the activity from the anchor's context and lowers that
 * window's alpha to the chosen level. The dismiss listener set in the constructor puts the alpha
 * back to 1.0. Dimming happens only through showAsDropDown.
 */
package com.xiao.hardware.b10x.view.popupview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow made by its Builder: the content layout, its size, whether a touch outside closes
 * it, and how far the activity behind it is dimmed while it shows (1.0 = not dimmed).
 */
public class CommonPopupWindow extends PopupWindow {

    private Activity mActivity;
    private final float mBackGroundLevel;

    private CommonPopupWindow(Builder builder) {
        // Inflated with a null parent, so the layout root's own size is ignored and the Builder's
        // width and height decide it; both are 0 pixels unless setWidthAndHeight is called.
        super(LayoutInflater.from(builder.context).inflate(builder.layoutId, null), builder.width, builder.height);
        mBackGroundLevel = builder.backGroundLevel;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.outsideTouchable);
        // Restores full opacity on every dismissal, by an outside touch or by dismiss().
        setOnDismissListener(() -> setWindowAlpha(1.0f));
    }

    @Override
    public void showAsDropDown(android.view.View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // The builder's context may be a language context; the anchor belongs to the activity.
        mActivity = findActivity(anchor.getContext());
        setWindowAlpha(mBackGroundLevel);
    }

    /**
     * Does nothing while mActivity is null, before the first showAsDropDown or when the anchor's
     * context holds no activity.
     */
    private void setWindowAlpha(float alpha) {
        if (mActivity != null) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.alpha = alpha;
            mActivity.getWindow().setAttributes(params);
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps one ContextWrapper layer at a time until it reaches an Activity, and returns
        // null once it reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private int width;
        private int height;
        private boolean outsideTouchable;
        /**
         * With 1.0 as the default, a popup built without setBackGroundLevel does not dim the
         * screen.
         */
        private float backGroundLevel = 1.0f;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Must be set before create, because the constructor inflates the layout at once.
         */
        public Builder setView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
