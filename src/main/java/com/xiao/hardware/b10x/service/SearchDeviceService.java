/*
 * Runs camera discovery on a background thread and keeps the latest results for callers bound
 * through SearchDeviceBinder. searchDevice sets isSearch and posts the start event. A worker
 * thread then sends SEARCH_MESSAGE once, reads replies until one deadline passes, and builds a
 * RemoteDevice per distinct sender address with port TCP_CONN_PORT. It then publishes the new list
 * and posts the end event. The Wi-Fi callback is registered in onCreate and removed in onDestroy.
 */
package com.xiao.hardware.b10x.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.IBinder;

import com.xiao.hardware.b10x.bean.RemoteDevice;
import com.xiao.hardware.b10x.bean.eventbus.SearchEvent;
import com.xiao.hardware.b10x.bean.eventbus.WifiEvent;
import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.helper.XHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds cameras: sends a search datagram to RAConfig.UDP_GROUP_HOST:UDP_GROUP_PORT and collects
 * the answers for UDP_SEARCH_TIMEOUT. Each answer is a JSON object whose "rtsp" is the camera's
 * stream address. It also posts a WifiEvent when Wi-Fi connects or drops.
 */
public class SearchDeviceService extends Service {

    /**
     * Sent as UTF-8 in a single datagram; nothing resends it if it is lost.
     */
    public static final String SEARCH_MESSAGE = "{\"cmd\":\"search_device\"}";

    /**
     * volatile because the worker thread clears it while other threads read it through isSearch
     * without the lock.
     */
    private volatile boolean isSearch = false;
    /**
     * Replaced whole at the end of each search, so a caller holding the old list keeps it as it
     * was; this class never edits a list after publishing it.
     */
    private volatile List<RemoteDevice> mSearchDevices = new ArrayList<>();
    private ConnectivityManager mConnectivityManager;

    private final ConnectivityManager.NetworkCallback mWifiCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            EventBus.getDefault().post(new WifiEvent(true));
        }

        @Override
        public void onLost(Network network) {
            EventBus.getDefault().post(new WifiEvent(false));
        }
    };

    public class SearchDeviceBinder extends Binder {
        public SearchDeviceService getSearchDeviceService() {
            return SearchDeviceService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder object, but every one returns this same service.
        return new SearchDeviceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mConnectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), mWifiCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mConnectivityManager.unregisterNetworkCallback(mWifiCallback);
    }

    public boolean isSearch() {
        return isSearch;
    }

    /**
     * Still the previous search's list while a search runs, and empty before the first search
     * ends.
     */
    public List<RemoteDevice> getSearchDevices() {
        return mSearchDevices;
    }

    /**
     * Starts a search unless one runs: SearchEvent 1 now, SearchEvent 2 when the answers are in.
     */
    public synchronized void searchDevice() {
        // Together with synchronized, this check lets overlapping calls start only one search; the
        // worker clears the flag, not this method.
        if (isSearch) {
            return;
        }
        isSearch = true;
        EventBus.getDefault().post(new SearchEvent(SearchEvent.SEARCH_CODE_START));
        new Thread(() -> {
            // The list is assigned before isSearch is cleared, so a thread that sees isSearch
            // false also sees the new list.
            mSearchDevices = search();
            isSearch = false;
            EventBus.getDefault().post(new SearchEvent(SearchEvent.SEARCH_CODE_END));
        }, "search device").start();
    }

    private List<RemoteDevice> search() {
        List<RemoteDevice> devices = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] message = SEARCH_MESSAGE.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(message, message.length,
                    InetAddress.getByName(RAConfig.UDP_GROUP_HOST), RAConfig.UDP_GROUP_PORT));
            // One deadline covers the whole search, and each receive waits only for the time left.
            // Example: with a 3000 ms timeout and a reply after 1200 ms, the next receive gives up
            // after about 1800 ms.
            long end = System.currentTimeMillis() + RAConfig.UDP_SEARCH_TIMEOUT;
            // receive truncates a reply longer than 1024 bytes, and its JSON then fails to parse.
            byte[] buffer = new byte[1024];
            for (long left = RAConfig.UDP_SEARCH_TIMEOUT; left > 0; left = end - System.currentTimeMillis()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // left is always above zero here, which matters because a timeout of 0 would make
                // receive block with no limit.
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A timeout ends the search normally; other socket errors reach the outer
                    // catch, which still returns the devices found so far.
                    break;
                }
                RemoteDevice device = new RemoteDevice();
                device.host = packet.getAddress().getHostAddress();
                // The reply supplies only the stream address; every device gets the same control
                // port.
                device.port = RAConfig.TCP_CONN_PORT;
                try {
                    JSONObject answer = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    // A reply without an rtsp field still counts, with an empty stream address; a
                    // reply that is not JSON is skipped after a tip, and the loop keeps waiting.
                    device.rtsp = answer.optString("rtsp", "");
                } catch (Exception e) {
                    XHelper.show("搜索回复无法解析：" + e);
                    continue;
                }
                // Duplicates are found by host address only, so a later reply from the same host
                // is dropped and the first reply's rtsp is kept.
                boolean known = false;
                for (RemoteDevice found : devices) {
                    known |= found.host.equals(device.host);
                }
                if (!known) {
                    devices.add(device);
                }
            }
        } catch (Exception e) {
            XHelper.show("搜索设备失败：" + e);
        }
        return devices;
    }
}
