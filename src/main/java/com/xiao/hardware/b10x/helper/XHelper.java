/*
 * Static helpers for language detection and localized contexts, Wi-Fi and local IPv4 checks, port
 * probing, screen size, duration and distance text, bitmap scaling and saving a snapshot as JPEG
 * through FileHelper. The RAConfig language enum links getSystemLanguage, ShareHelper's fallback
 * and getLanguageContext, which turns an enum value into a Locale.
 */
package com.xiao.hardware.b10x.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;

import com.xiao.hardware.b10x.RAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class XHelper {

    private static final String TAG = "XIAO_";

    // 获取系统语言
    public static RAConfig.LANGUAGE getSystemLanguage() {
        // Only the first preferred locale's language code is checked: "zh", "ru" and "pl" map to
        // their enums, and anything else, whatever its region, gives English.
        Locale mLocale = LocaleList.getDefault().get(0);
        if (mLocale != null) {
            if (mLocale.getLanguage().equalsIgnoreCase("zh"))
                return RAConfig.LANGUAGE.L_CHINESE;
            else if (mLocale.getLanguage().equalsIgnoreCase("ru")) {
                return RAConfig.LANGUAGE.L_RUSSIAN;
            } else if (mLocale.getLanguage().equalsIgnoreCase("pl")) {
                return RAConfig.LANGUAGE.L_POLISH;
            }
        }
        return RAConfig.LANGUAGE.L_ENGLISH;
    }

    // 是否连接上WLAN
    public static boolean isConnectWLAN() {
        ConnectivityManager manager = (ConnectivityManager) RAApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only the Wi-Fi network type; a null info counts as not connected.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info == null)
            return false;
        return info.isConnected();
    }

    // 获取IP
    public static List<String> getNetAddress() {
        try {
            List<String> list = new ArrayList<>();
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (addr instanceof Inet6Address) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(addr.getHostAddress()) && !addr.getHostAddress().equals("127.0.0.1"))
                        list.add(addr.getHostAddress());
                }

            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 当前端口是否被占用
    public static boolean isPortUsing(int port) {
        ServerSocket mSocket = null;
        try {
            // Binding is the probe: any IOException, not only a port in use, counts as used, and a
            // successful bind is closed again in finally so the port is left free.
            mSocket = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            try {
                if (mSocket != null)
                    mSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 获取可用端口
    public static int getFreePort(int startPort) {
        // Scans upward from startPort and returns the first port that binds, or -1 past 65535;
        // startPort 0 returns 0 at once because binding port 0 always succeeds, and a negative
        // start throws from ServerSocket, which the IOException catch does not cover.
        for (int index = startPort; index <= 65535; index++) {
            if (!isPortUsing(index))
                return index;
        }
        return -1;
    }

	/**
	 * The body is empty, so messages passed here are dropped.
	 */
	public static void show(String msg) {
	}

    public static Size getScreenSize() {
        // Pixel width and height from the application's display metrics.
        DisplayMetrics dm = RAApplication.getAppContext().getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Turns milliseconds into "HH: MM: SS" with a space after each colon, and hours wrap every 24:
     * 3725000 gives "01: 02: 05", and 90000000 (25 hours) gives "01: 00: 00".
     */
    public static String getDurationText(long value) {
        long hours = value % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long minute = value % (1000 * 60 * 60) / (1000 * 60);
        long second = value % (1000 * 60) / 1000;

        return (hours < 10 ? "0" + hours : hours) + ": "
                + (minute < 10 ? "0" + minute : minute) + ": "
                + (second < 10 ? "0" + second : second);
    }

    /**
     * Scales each axis on its own to w by h with filtering, so aspect ratio is not kept: 200x100
     * to 100x100 uses scales 0.5 and 1.0.
     */
    public static Bitmap bitmapScale(Bitmap map, int w, int h) {
        int width = map.getWidth();
        int height = map.getHeight();
        float scaleW = (float) w / width;
        float scaleH = (float) h / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(map, 0, 0, width, height, matrix, true);
    }

    public static boolean takePicture(String host, Bitmap map) {
        try {
            // FileHelper has already created the timestamped file; the exists check below
            // recreates it only if it is missing.
            String path = FileHelper.getPicturePath(host);
            File mFile = new File(path);
            if (!mFile.exists())
                mFile.createNewFile();
            FileOutputStream mOutputStream = new FileOutputStream(mFile);
            // JPEG at quality 100; returns false when compress fails or on any exception.
            boolean saved;
            try {
                saved = map.compress(Bitmap.CompressFormat.JPEG, 100, mOutputStream);
                mOutputStream.flush();
            } finally {
                // Closing in finally releases the stream even when compress throws; that exception
                // still reaches the outer catch, which returns false.
                mOutputStream.close();
            }
            return saved;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null or empty input is rejected first; the rest is trimmed and compared case-insensitively
     * with SUPPORT_DEV_TYPES, so " c640 " matches "C640".
     */
    public static boolean verificationDevType(String dev_type) {
        if (TextUtils.isEmpty(dev_type))
            return false;

        for (String type : RAConfig.SUPPORT_DEV_TYPES) {
            if (dev_type.trim().equalsIgnoreCase(type))
                return true;
        }
        return false;
    }

    /**
     * 设置语言
     */
    public static Context getLanguageContext(Context context, RAConfig.LANGUAGE language) {
        // Returns a new Context whose resources use the chosen locale; callers must use the
        // returned context to see the change.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // English is preset so a locale is still set if a constant has no case below.
        Locale locale = Locale.ENGLISH;
        switch (language) {
            case L_CHINESE:
                locale = Locale.CHINA;
                break;
            case L_ENGLISH:
                locale = Locale.ENGLISH;
                break;
            case L_RUSSIAN:
                locale = new Locale("ru", "RU");
                break;
            case L_POLISH:
                locale = new Locale("pl");
                break;
        }
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Negative input shows zero; otherwise centimetres become metres with one decimal, e.g. 1234
     * gives "D = 12.3m", and the default locale picks the decimal mark, so it may print "12,3".
     */
    public static String getDeviceDistance(int centimetres) {
        if (centimetres < 0)
            return "D = 0m";

        float distance = (float) centimetres / 100;
        return String.format("D = %.1fm", distance);
    }

}
