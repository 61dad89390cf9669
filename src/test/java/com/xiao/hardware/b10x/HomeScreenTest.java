/*
 * Drives the home screen to check four things: the menu shows in the saved language, a language
 * picked in the settings popup relabels the screen and outlives a new host, the version dialog
 * shows the version, and the toolbar popups open while the camera-only action reports no device.
 */
package com.xiao.hardware.b10x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.helper.ShareHelper;
import com.xiao.hardware.b10x.host.AndroidHost;
import com.xiao.hardware.b10x.ui.activity.HomeActivity;

import org.junit.Test;

public class HomeScreenTest extends AppTest {

    @Test
    public void launcherShowsTheMenuInTheSavedLanguage() {
        // The language is saved before launch, so the first screen must already show Russian
        // labels without any tap.
        ShareHelper.setLanguage(RAConfig.LANGUAGE.L_RUSSIAN);
        assertTrue(host.launch() instanceof HomeActivity);
        assertEquals("Галерея", text(R.id.home_gallery_text));
        assertEquals("Запись", text(R.id.home_record_text));
        assertEquals("Настройки", text(R.id.home_setting_text));
    }

    @Test
    public void languageChoiceRelabelsAndSurvivesARestart() {
        host.launch();
        host.run(200);
        tap("home_setting_icon");
        // Picking Polish must relabel the screen at once, with no restart.
        tap("popup_setting_language_polish");
        assertEquals("Galeria", text(R.id.home_gallery_text));
        assertEquals("Tryb obrazu", text(R.id.home_imagemode_text));
        // The rebuilt settings popup is in Polish too.
        tap("home_setting_icon");
        assertNotNull(AndroidHost.find("Szukaj urządzeń"));
        tap("popup_setting_language_chinese");
        assertEquals("相册", text(R.id.home_gallery_text));

        // The host is shut down and a new one launched, which shows the Chinese choice was kept
        // outside the running screen.
        host.shutdown();
        host = new AndroidHost();
        host.launch();
        assertEquals("相册", text(R.id.home_gallery_text));
    }

    @Test
    public void versionDialogShowsTheVersion() {
        host.launch();
        host.run(200);
        tap("home_setting_icon");
        tap("popup_setting_version");
        waitForText("Version: 1.0.0.18.7");
    }

    @Test
    public void everyPopupOpensAndDeviceActionsNeedACamera() {
        host.launch();
        host.run(200);
        // Each pair is an icon to tap and a view that must be findable afterwards. The settings
        // popup comes last so its devices entry can be tapped next.
        String[][] popups = {{"home_zoom_icon", "popup_zoom_layout"}, {"home_focusing_icon", "popup_focusing_layout"},
                {"home_imagemode_icon", "popup_imagemode_layout"}, {"home_palette_icon", "popup_palette_layout"},
                {"home_setting_icon", "popup_setting_layout"}};
        for (String[] popup : popups) {
            tap(popup[0]);
            assertNotNull(popup[1] + " did not open", AndroidHost.find(popup[1]));
        }
        tap("popup_setting_devices");
        waitFor("the device sheet", 3000, () -> AndroidHost.find("popup_devices_listview") != null);

        // No camera is started in this test, so the blank icon must report that no device is
        // connected.
        tap("home_blank_icon");
        waitForText("Device not connected");
    }
}
