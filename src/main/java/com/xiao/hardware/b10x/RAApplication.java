/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static field for code that has no context of its own, asks the system for a Wi-Fi network and
 * routes the process's traffic over it, and sets the global DialogX defaults.
 */
package com.xiao.hardware.b10x;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.style.IOSStyle;
import com.xiao.hardware.b10x.helper.XHelper;

public class RAApplication extends Application {

    private static Context global_context=null;
    @Override
    public void onCreate() {
        super.onCreate();
        if (global_context == null) {
            // Held statically so getAppContext can hand it out anywhere; getAppContext returns
            // null until this line has run.
            global_context = getApplicationContext();
        }
        bindWifiNetwork();
        // Must come after the context is stored, because initDialogX passes global_context to
        // DialogX.init.
        initDialogX();
        XHelper.show("onCreate_APPLICATION");
    }

    // Binds the whole process to the Wi-Fi network once it becomes available
    void bindWifiNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Sockets the process opens from now on go through this network, even when the
                // system's default network is a different one.
                connectivityManager.bindProcessToNetwork(network);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        XHelper.show("onTerminate_APPLICATION");
    }

    private void initDialogX() {
        DialogX.init(global_context);
        DialogX.globalTheme = DialogX.THEME.LIGHT;
        DialogX.globalStyle = IOSStyle.style();
        DialogX.autoShowInputKeyboard = false;
        DialogX.onlyOnePopTip = true;
    }

    public static Context getAppContext() {
        return global_context;
    }
}
