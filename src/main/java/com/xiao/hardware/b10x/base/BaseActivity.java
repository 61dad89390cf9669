/*
 * Gives every screen a fixed start-up order and shared helpers: onCreate inflates the layout id
 * from onLayout, then runs onInitView before onInitData, so data setup can rely on the views being
 * found already. Messages sent to mHandler are handled on the main thread by onHandlerMessage, and
 * any still pending are dropped in onDestroy. Tips and dialogs take either ready text or resource
 * ids, and getStringValue resolves the ids. acquireWakeLock and releaseWakeLock share one wake
 * lock that is made on first use.
 */
package com.xiao.hardware.b10x.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.xiao.hardware.b10x.helper.ShareHelper;
import com.xiao.hardware.b10x.helper.XHelper;

/**
 * Screen template: onCreate sets the layout from onLayout, then calls onInitView and onInitData.
 * Texts come from getStringValue, in the language ShareHelper saved.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandlerMessage(msg);
        }
    };

    private PowerManager.WakeLock mWakeLock;

    protected abstract int onLayout();

    protected abstract void onInitView();

    protected abstract void onInitData();

    /**
     * Does nothing by default; subclasses override it to handle what they post to mHandler.
     */
    protected void onHandlerMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onInitView, because findViewById finds nothing until a
        // content view exists.
        setContentView(onLayout());
        onInitView();
        onInitData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so none reaches a destroyed
        // screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void show(String msg) {
        XHelper.show(msg);
    }

    protected String getStringValue(int id) {
        // Looks the id up in the context that XHelper.getLanguageContext returns for ShareHelper's
        // saved language, not in this activity's own resources.
        return XHelper.getLanguageContext(this, ShareHelper.getLanguage()).getString(id);
    }

    protected void tipSuccess(int id) {
        tipSuccess(getStringValue(id));
    }

    protected void tipSuccess(String message) {
        TipDialog.show(message, WaitDialog.TYPE.SUCCESS);
    }

    protected void tipFailed(int id) {
        TipDialog.show(getStringValue(id), WaitDialog.TYPE.ERROR);
    }

    protected void show_message_dialog(int title, int message, int ok, OnDialogButtonClickListener<MessageDialog> okListener,
                                       int cancel, OnDialogButtonClickListener<MessageDialog> cancelListener, boolean cancelable) {
        // Each id is resolved before the String overload runs, so all five texts come from the
        // same language lookup.
        show_message_dialog(getStringValue(title), getStringValue(message), getStringValue(ok), okListener,
                getStringValue(cancel), cancelListener, cancelable);
    }

    protected void show_message_dialog(String title, String message, String ok, OnDialogButtonClickListener<MessageDialog> okListener,
                                       String cancel, OnDialogButtonClickListener<MessageDialog> cancelListener, boolean cancelable) {
        MessageDialog.show(title, message, ok, cancel)
                .setOkButton(okListener)
                .setCancelButton(cancelListener)
                .setCancelable(cancelable);
    }

    // Keeps the screen on while a camera is connected.
    protected void acquireWakeLock() {
        // Made only on the first acquire, so releaseWakeLock finds it null if acquire was never
        // called.
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName() + ":connection");
        }
        // The isHeld check keeps repeated calls from stacking acquisitions on the
        // reference-counted lock, so one release is enough.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    protected void releaseWakeLock() {
        // Does nothing if no lock was ever made or it is not held, so a release before any
        // acquire, or a second release, has no effect.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
