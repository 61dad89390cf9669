/*
 * Drives whole user flows against CameraStandIn and checks both what the screen shows and what the
 * camera recorded. Most tests start the camera, launch the home screen and wait for Connected.
 * They then tap controls and wait for the camera's fields or the screen texts to change. Others
 * run with no camera, or stop the camera or its heartbeat answers mid-test, to check search
 * retries, lost-link dialogs and the not-connected tips. Every wait is bounded, so a stalled flow
 * fails with the screen texts in its message.
 */
package com.xiao.hardware.b10x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.xiao.hardware.b10x.bean.RemoteDevice;
import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.host.AndroidHost;
import com.xiao.hardware.b10x.service.SocketService;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class CameraLinkTest extends AppTest {
    /**
     * The ARGB colour at the centre of the marker for the current choice in the popups; markers
     * for other choices have a different colour.
     */
    private static final int FOCUS = 0xFF4CAF50;

    @Test
    public void searchFindsTheCameraConnectsAndSyncsItsClock() throws Exception {
        startCamera();
        host.launch();
        waitForText("Searching for devices…");
        waitForText("Connecting…");
        waitForText("Connected");
        // Accepts any camera clock within 60000 ms of the phone's time as synced.
        waitFor("the clock sync", 3000, () -> Math.abs(camera.clockMillis - System.currentTimeMillis()) < 60000);
        assertTrue(host.service(SocketService.class).isConnect());
    }

    @Test
    public void noCameraOffersASearchAgainAndWifiStartsOne() throws Exception {
        host.launch();
        // With no camera the search ends empty and the app offers to search again; Search again
        // must start a new search that ends the same way.
        waitForText("No device was found. Search again?");
        tap("Search again");
        waitForGone("No device was found. Search again?");
        waitForText("Searching for devices…");
        waitForText("No device was found. Search again?");
        tap("Cancel");
        waitForGone("No device was found. Search again?");
        startCamera();
        // Wi-Fi becoming available must start a search by itself, which now finds the camera that
        // was just started.
        host.wifiAvailable();
        waitForText("Searching for devices…");
        waitForText("Connected");
    }

    @Test
    public void deviceSheetListsTicksAndSwitchesDevices() throws Exception {
        startCamera();
        connectHome();
        openDeviceSheet();
        ListView list = (ListView) AndroidHost.find("popup_devices_listview");
        // Five entries are listed, and only the first, the connected device, shows its tick.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.popup_devices_device_select).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.popup_devices_device_select).getVisibility());
        // The stream play count taken before tapping the device that is already connected must not
        // change, so no reconnect or replay may follow.
        int plays = camera.rtsp.plays.get();
        tap("127.0.0.1");
        waitFor("the sheet to close", 3000, () -> AndroidHost.find("popup_devices_listview") == null);
        // Extra time so that a reconnect, if one had started, would have shown Connecting….
        host.run(500);
        assertFalse(AndroidHost.texts().contains("Connecting…"));
        assertEquals(plays, camera.rtsp.plays.get());

        openDeviceSheet();
        tap("popup_devices_search");
        waitForText("Searching for devices…");

        // Stopping the camera cuts the link; after the lost-link dialog no entry is ticked, and
        // choosing the camera again must fail.
        camera.stop();
        waitForText("The connection to the device was lost.");
        tap("OK");
        openDeviceSheet();
        list = (ListView) AndroidHost.find("popup_devices_listview");
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.popup_devices_device_select).getVisibility());
        tap("127.0.0.1");
        waitForText("Connection failed");
    }

    @Test
    public void switchingAwayFromADeviceStillConnectingDropsThatAttempt() throws Exception {
        startCamera();
        connectHome();
        SocketService service = host.service(SocketService.class);
        RemoteDevice cameraDevice = service.getConnectionDevice();
        // While a listener's queue is full, a new connection waits for its handshake until it times out.
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> queued = new ArrayList<>();
            // Keeps connecting until one attempt times out after 300 ms, meaning busy's backlog of
            // 1 is full and further handshakes hang.
            while (true) {
                Socket socket = new Socket();
                try {
                    socket.connect(busy.getLocalSocketAddress(), 300);
                    queued.add(socket);
                } catch (SocketTimeoutException e) {
                    socket.close();
                    break;
                }
            }
            RemoteDevice busyDevice = new RemoteDevice();
            busyDevice.host = busy.getInetAddress().getHostAddress();
            busyDevice.port = busy.getLocalPort();
            // Connects to the hanging listener, then at once switches back to the camera; the
            // first attempt must not later replace or drop the camera link.
            service.connectDevice(busyDevice, false);
            service.connectDevice(cameraDevice, false);
            waitFor("the camera again", 3000, service::isConnect);
            // Gives the abandoned attempt 6 s to time out or fail, then checks that the camera
            // link is still up.
            host.run(6000);
            assertTrue(service.isConnect());
            // The queued client sockets are closed here because only busy is in the
            // try-with-resources.
            for (Socket socket : queued) {
                socket.close();
            }
        }
    }

    @Test
    public void heartbeatsKeepTheLinkUntilTheCameraStopsAnswering() throws Exception {
        startCamera();
        connectHome();
        // At least three heartbeats in 3.5 s means the pulse runs about once a second or faster
        // while the link stays up.
        host.run(3500);
        assertTrue(camera.heartbeats >= 3);
        assertTrue(host.service(SocketService.class).isConnect());
        // Heartbeats now go unanswered, and the app must report the lost link and drop the
        // connection.
        camera.answerHeartbeats = false;
        waitForText("The connection to the device was lost.");
        assertFalse(host.service(SocketService.class).isConnect());
    }

    @Test
    public void controlsAndPopupsReadAndChangeTheCamera() throws Exception {
        startCamera();
        connectHome();
        tap("home_blank_icon");
        waitFor("the blank refresh", 3000, () -> camera.blankCount == 1);

        tap("home_focusing_icon");
        View plus = AndroidHost.find("popup_focusing_plus");
        // Pressing plus starts focusing toward plus, and releasing it must send the stop.
        AndroidHost.touch(plus, android.view.MotionEvent.ACTION_DOWN, 1);
        waitFor("focusing plus", 3000, () -> camera.focusing == RAConfig.FOCUSING.FOCUSING_PLUS.ordinal());
        AndroidHost.touch(plus, android.view.MotionEvent.ACTION_UP, 1);
        waitFor("focusing stop", 3000, () -> camera.focusing == RAConfig.FOCUSING.FOCUSING_STOP.ordinal());

        // Set on the camera before the popup opens, so the popup must read it back: ordinal 3
        // lights the 4x marker, and tapping 2x must set ordinal 1.
        camera.zoom = 3;
        tap("home_zoom_icon");
        waitFor("the camera's zoom", 3000, () -> color("popup_zoom_4x_select") == FOCUS);
        assertTrue(color("popup_zoom_1x_select") != FOCUS);
        tap("popup_zoom_2x");
        waitFor("zoom 2x on the camera", 3000, () -> camera.zoom == 1);

        // The image mode is preset on the camera, so the popup must read GLIMMER from it before
        // PIP is sent.
        camera.imagemode = RAConfig.IMAGEMODE.GLIMMER.ordinal();
        tap("home_imagemode_icon");
        waitFor("the camera's image mode", 3000, () -> color("popup_imagemode_glimmer_select") == FOCUS);
        tap("popup_imagemode_pip");
        waitFor("pip on the camera", 3000, () -> camera.imagemode == RAConfig.IMAGEMODE.PIP.ordinal());

        // The palette is preset to WHITEHOT, which the popup must show before COOL is sent.
        camera.palette = RAConfig.PALETTES.WHITEHOT.ordinal();
        tap("home_palette_icon");
        waitFor("the camera's palette", 3000, () -> color("popup_palette_whitehot_select") == FOCUS);
        tap("popup_palette_cool");
        waitFor("cool on the camera", 3000, () -> camera.palette == RAConfig.PALETTES.COOL.ordinal());
    }

    @Test
    public void settingsSyncTheClockAndMeasureDistance() throws Exception {
        startCamera();
        connectHome();
        // Clearing the camera clock first means any positive value proves a sync from the settings
        // button.
        camera.clockMillis = 0;
        tap("home_setting_icon");
        tap("popup_setting_synctime");
        waitFor("the clock sync", 3000, () -> camera.clockMillis > 0);

        camera.distanceCm = 256;
        tap("home_setting_icon");
        tap("popup_settings_distance_single_layout");
        // 256 cm is 2.56 m, which the label shows rounded to one decimal as 2.6m.
        waitForText("D = 2.6m");

        tap("home_setting_icon");
        tap("popup_settings_distance_continuous_layout");
        waitFor("the distance label", 3000, () -> host.top().findViewById(R.id.home_distance_view).isShown());
        // The camera's readings move on from 256 cm, so the label must show a later one as 2.7m
        // and then hide by itself within 8 s.
        waitFor("a later reading", 5000, () -> text(R.id.home_distance_view).equals("D = 2.7m"));
        waitFor("the label to hide", 8000, () -> !host.top().findViewById(R.id.home_distance_view).isShown());
    }

    @Test
    public void networkSettingsAreCheckedThenStoredOnTheCamera() throws Exception {
        startCamera();
        camera.connmode = RAConfig.CONNMODE.AP.ordinal();
        connectHome();
        openNetworkSheet();
        // In AP mode only the AP SSID field shows, filled from the camera, and confirming
        // unchanged settings just closes the sheet.
        waitFor("the camera's AP SSID", 3000, () -> "C640_AP".equals(inputText("popup_config_ap_ssid_input")));
        assertNull(AndroidHost.find("popup_config_sta_ssid_input"));
        tap("popup_config_confirm");
        waitFor("the unchanged sheet to close", 3000, () -> AndroidHost.find("popup_config_confirm") == null);

        openNetworkSheet();
        // After switching to STA the checks run in order: an empty SSID, a 33-byte SSID against
        // the 32-byte limit, then a 7-character password. The camera stays in AP mode through all
        // three.
        tap("popup_config_sta");
        assertNull(AndroidHost.find("popup_config_ap_ssid_input"));
        tap("popup_config_confirm");
        waitForText("The SSID cannot be empty");
        type("popup_config_sta_ssid_input", "abcdefghijklmnopqrstuvwxyz0123456");
        tap("popup_config_confirm");
        waitForText("The SSID can be at most 32 bytes");
        type("popup_config_sta_ssid_input", "Home Net");
        type("popup_config_sta_pwd_input", "1234567");
        tap("popup_config_confirm");
        waitForText("The password must be 8 to 16 characters");
        assertEquals(RAConfig.CONNMODE.AP.ordinal(), camera.connmode);

        type("popup_config_sta_pwd_input", "password1");
        tap("popup_config_confirm");
        waitForText("Network settings saved");
        assertEquals(RAConfig.CONNMODE.STA.ordinal(), camera.connmode);
        // Home Net typed reaches the camera as HomeNet, so the space is removed before sending.
        assertEquals("HomeNet", camera.staSsid);
        assertEquals("password1", camera.staPwd);
    }

    @Test
    public void deviceInfoPlaysOnlySupportedCameras() throws Exception {
        startCamera();
        connectHome();
        // The first connect plays the stream once; a device-info answer with a supported type
        // restarts it, while dev_type X1 must bring the unsupported tip.
        waitFor("the stream", 5000, () -> camera.rtsp.plays.get() == 1);
        host.service(SocketService.class).getDeviceInfoParameter();
        waitFor("the stream to start again", 5000, () -> camera.rtsp.plays.get() == 2);
        camera.devType = "X1";
        host.service(SocketService.class).getDeviceInfoParameter();
        waitForText("This device type is not supported.");
    }

    @Test
    public void withoutACameraEachActionShowsItsTip() {
        host.launch();
        // Lets the empty startup search settle, then checks that each action shows its own
        // not-connected tip.
        host.run(200);
        tap("home_blank_icon");
        waitForText("Device not connected");
        tap("home_zoom_icon");
        tap("popup_zoom_3x");
        waitForText("Device not connected, nothing was set");
        tap("home_imagemode_icon");
        tap("popup_imagemode_blend");
        waitForText("Device not connected");
        tap("home_setting_icon");
        tap("popup_settings_distance_single_layout");
        waitForText("Device not connected");
        tap("home_video_play_image");
        waitForText("Device not connected, cannot play");
        tap("home_picture_icon");
        waitForText("No live picture to take");
        tap("home_record_icon");
        waitForText("No live picture to record");
        openDeviceSheet();
        tap("popup_devices_settings");
        waitForText("Device not connected");
    }

    private void openDeviceSheet() {
        tap("home_setting_icon");
        tap("popup_setting_devices");
        // Waits until the list is on screen so the caller's next find or tap sees the sheet.
        waitFor("the device sheet", 3000, () -> AndroidHost.find("popup_devices_listview") != null);
    }

    private void openNetworkSheet() {
        openDeviceSheet();
        tap("popup_devices_settings");
        waitFor("the network sheet", 3000, () -> AndroidHost.find("popup_config_confirm") != null);
    }

    private String inputText(String id) {
        View view = AndroidHost.find(id);
        // Returns null when the input is not shown, which the AP and STA field checks rely on.
        return view == null ? null : ((android.widget.TextView) view).getText().toString();
    }
}
