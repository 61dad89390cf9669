/*
 * Checks the media screens: the tiles leading to the picture and video galleries, the newest-first
 * grid, and the full view with its info, paging, rotation and hide-on-tap. It also covers the
 * menu's select, share and delete, video playback and the language of the gallery texts. Files are
 * written straight into the app's external picture or movie folder, with modified times set so
 * their order is known. The picture helper makes a 64x48 image, red on the left and blue on the
 * right, whose colours show how the image is turned.
 */
package com.xiao.hardware.b10x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.helper.ShareHelper;
import com.xiao.hardware.b10x.host.AndroidHost;
import com.xiao.hardware.b10x.ui.activity.GalleryActivity;
import com.xiao.hardware.b10x.ui.activity.HomeActivity;
import com.xiao.hardware.b10x.ui.activity.MediaActivity;
import com.xiao.hardware.b10x.ui.activity.VideoPlayActivity;

import org.junit.Test;

import cn.jzvd.Jzvd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaTest extends AppTest {

    @Test
    public void galleryIconOpensTheTilesWhichOpenEachGallery() {
        host.launch();
        tap("home_gallery_icon");
        assertTrue(host.top() instanceof MediaActivity);
        tap("media_gallery_layout");
        // The gallery type arrives as the KEY_MEDIA_TYPE extra. A missing extra reads as the
        // default 0.
        assertEquals(GalleryActivity.MEDIA_TYPE_PICTURE, host.top().getIntent().getIntExtra(GalleryActivity.KEY_MEDIA_TYPE, 0));
        tap("media_title_back");
        tap("media_video_layout");
        assertEquals(GalleryActivity.MEDIA_TYPE_VIDEO, host.top().getIntent().getIntExtra(GalleryActivity.KEY_MEDIA_TYPE, 0));
        tap("media_title_back");
        // Tapping the title layout leads back to the home screen.
        tap("media_title_layout");
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void gridListsNewestFirstAndTheSearchButtonScansAgain() throws Exception {
        openGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        // The folder is empty, so the tip shows. Files written after the gallery opened only
        // appear once the search button scans again.
        assertTrue(host.top().findViewById(R.id.media_tip_layout).isShown());
        // Times are given in seconds. recent (3000 s) must come first, old (1000 s) last, and
        // middle in between.
        File old = picture("old.jpg", 1000);
        File recent = picture("recent.jpg", 3000);
        picture("middle.jpg", 2000);
        tap("media_tip_search");
        GridView grid = host.top().findViewById(R.id.media_grid_view);
        assertTrue(grid.isShown());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(recent, grid.getAdapter().getItem(0));
        assertEquals(old, grid.getAdapter().getItem(2));
        // Picture tiles hide the play mark, which the video test expects to see on a clip's tile.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.media_item_gallery_play).getVisibility());
    }

    @Test
    public void fullViewShowsInfoPagesBothWaysAndBackReturnsToTheGrid() throws Exception {
        picture("a.jpg", 3000);
        picture("b.jpg", 2000);
        picture("c.jpg", 1000);
        openGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        openItem(0);
        // The title shows position over total. a.jpg is the newest, so it opens as 1/3.
        assertEquals("1/3", text(R.id.media_title_title));
        assertEquals("a.jpg", text(R.id.gallery_info_filename));
        // 64 x 48 is the size of the helper's bitmap, read back from the saved file.
        assertEquals("64 x 48", text(R.id.gallery_info_resolution));
        assertTrue(text(R.id.gallery_info_storage).endsWith("/TakePictures/a.jpg"));
        View image = AndroidHost.find("media_gallery_image");
        // The first tap hides the info layout and the rotate button, and the second tap shows them
        // again.
        tapImage(image);
        assertFalse(host.top().findViewById(R.id.media_gallery_infolayout).isShown());
        assertFalse(host.top().findViewById(R.id.media_gallery_rotate).isShown());
        tapImage(image);
        assertTrue(host.top().findViewById(R.id.media_gallery_rotate).isShown());
        swipe(image, true);
        assertEquals("2/3", text(R.id.media_title_title));
        // From 2/3, the first swipe back goes to 1/3 and the second wraps round to 3/3. The next
        // swipe forward then wraps from 3/3 to 1/3.
        swipe(image, false);
        swipe(image, false);
        assertEquals("3/3", text(R.id.media_title_title));
        assertEquals("c.jpg", text(R.id.gallery_info_filename));
        swipe(image, true);
        assertEquals("1/3", text(R.id.media_title_title));

        // The first back closes the full view and restores the grid title, and the second back
        // finishes the gallery.
        host.top().onBackPressed();
        assertFalse(image.isShown());
        assertEquals("Gallery", text(R.id.media_title_title));
        host.top().onBackPressed();
        assertTrue(host.top().isFinishing());
    }

    @Test
    public void filesThatAreNoPictureStillListAndOpen() throws Exception {
        // An interrupted capture leaves an empty picture; a file without a known type may sit beside it.
        File folder = host.app.getExternalFilesDir(RAConfig.MEDIA_DIRECTORY_PICTURES);
        // Both files are zero bytes: empty.jpg cannot be decoded and .nomedia has no known type.
        // Both are still listed, with empty.jpg first because it is newer.
        File empty = new File(folder, "empty.jpg");
        File untyped = new File(folder, ".nomedia");
        assertTrue(empty.createNewFile() && untyped.createNewFile());
        empty.setLastModified(2000000);
        untyped.setLastModified(1000000);
        openGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        GridView grid = host.top().findViewById(R.id.media_grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // The untyped file shows without the play mark, as a picture tile does.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.media_item_gallery_play).getVisibility());
        openItem(0);
        assertEquals("empty.jpg", text(R.id.gallery_info_filename));
        // A picture that cannot be decoded gives an empty resolution, and the full view still
        // opens.
        assertEquals("", text(R.id.gallery_info_resolution));
    }

    @Test
    public void rotateShowsEachAngleInTurn() throws Exception {
        picture("a.jpg", 1000);
        openGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        openItem(0);
        ImageView image = host.top().findViewById(R.id.media_gallery_image);
        // The picture's left half is red: after 90 degrees it is on top, after 180 on the right.
        int[][] expected = {{0, Color.RED}, {1, Color.BLUE}, {0, Color.BLUE}, {1, Color.RED}};
        // Each pair says whether the shown bitmap is wider than tall and which colour sits at its
        // top-left. Four taps step through 90, 180, 270 and 360 degrees, so the last pair is wide
        // again with red on the left.
        for (int[] angle : expected) {
            tap("media_gallery_rotate");
            // Each angle gets up to 5 s instead of an instant check, so a rotated bitmap set some
            // time after the tap still counts.
            waitFor("the next angle", 5000, () -> shows(image, angle[0] == 1, angle[1]));
        }
    }

    @Test
    public void menuSelectsDeletesAndShares() throws Exception {
        // Ten pictures get times from 1000 to 1009 s, so p9 is the newest and comes first in the
        // grid.
        for (int i = 0; i < 10; i++) {
            picture("p" + i + ".jpg", 1000 + i);
        }
        openGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        // With nothing selected, Share must ask for 1 to 9 files and Delete must ask for a
        // selection.
        menu("Share");
        waitForText("Select 1 to 9 files to share");
        menu("Delete");
        waitForText("Select the files to delete first");

        // Selecting all ten turns the menu entry into Deselect all, and ten files is over the
        // nine-file share limit.
        menu("Select all");
        openMenu();
        assertTrue(AndroidHost.texts().contains("Deselect all"));
        tap("Share");
        waitForGone("Menu");
        waitForText("Select 1 to 9 files to share");

        menu("Deselect all");
        GridView grid = host.top().findViewById(R.id.media_grid_view);
        // Selecting the first two tiles, p9 and p8, gives a share within the limit.
        AndroidHost.tap(grid.getChildAt(0).findViewById(R.id.media_item_gallery_select));
        AndroidHost.tap(grid.getChildAt(1).findViewById(R.id.media_item_gallery_select));
        menu("Share");
        // Exactly one intent leaves the app. It carries the ACTION_SEND_MULTIPLE intent in its
        // EXTRA_INTENT extra.
        assertEquals(1, host.outside.size());
        Intent share = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The files go out as content URIs from the app's file provider, with read permission
        // granted, and the newest (p9) comes first.
        assertEquals("com.xiao.hardware.b10x.fileprovider", uris.get(0).getAuthority());
        assertEquals("p9.jpg", uris.get(0).getLastPathSegment());

        // The two tiles are still selected, so confirming the delete leaves 8 files on disk and 8
        // items in the grid.
        menu("Delete");
        tap("btn_selectPositive");
        waitForText("Files deleted");
        assertEquals(8, pictures().length);
        assertEquals(8, grid.getAdapter().getCount());
    }

    @Test
    public void playButtonPlaysTheVideoUntilTheBackBroadcast() throws Exception {
        File video = new File(host.app.getExternalFilesDir(RAConfig.MEDIA_DIRECTORY_MOVIES), "clip.mp4");
        // Writes a two-second 160x120 clip into the movie folder with the ffmpeg command, which
        // must be on the path.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "2", "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        openGallery(GalleryActivity.MEDIA_TYPE_VIDEO);
        GridView grid = host.top().findViewById(R.id.media_grid_view);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.media_item_gallery_play).getVisibility());
        openItem(0);
        assertEquals("160 x 120", text(R.id.gallery_info_resolution));
        // The duration shows as hours, minutes and seconds, with a space after each colon.
        assertEquals("00: 00: 02", text(R.id.gallery_info_duration));
        tap("media_gallery_play");
        assertTrue(host.top() instanceof VideoPlayActivity);
        // Jzvd.CURRENT_JZVD is the player library's current player. It must play the clip's own
        // path and reach auto-complete within 5 s.
        waitFor("the player to play", 3000, () -> Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.state == Jzvd.STATE_PLAYING);
        assertEquals(video.getPath(), Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl().toString());
        waitFor("the clip's end", 5000, () -> Jzvd.CURRENT_JZVD.state == Jzvd.STATE_AUTO_COMPLETE);

        // After this broadcast the gallery must be back on top, the current player cleared, and no
        // receiver for the action left registered.
        host.app.sendBroadcast(new Intent("com.hti.xtherm.action_VIDEOBACK"));
        host.run(300);
        assertTrue(host.top() instanceof GalleryActivity);
        assertEquals(null, Jzvd.CURRENT_JZVD);
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent("com.hti.xtherm.action_VIDEOBACK")).isEmpty());

        // A missing extra, an empty path and a file that does not exist must each make the player
        // screen finish at once.
        for (String path : new String[]{null, "", video.getPath() + ".missing"}) {
            Intent intent = new Intent(host.app, VideoPlayActivity.class);
            if (path != null) {
                intent.putExtra(VideoPlayActivity.VIDEO_KEY, path);
            }
            assertTrue(host.launch(intent).isFinishing());
            host.run(100);
        }
    }

    @Test
    public void galleryTextsFollowTheSavedLanguage() {
        // Chinese is saved before the gallery opens, so the title and the empty-folder tip must
        // both come up in Chinese.
        ShareHelper.setLanguage(RAConfig.LANGUAGE.L_CHINESE);
        openGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        assertEquals("相册", text(R.id.media_title_title));
        assertTrue(AndroidHost.texts().contains("未找到文件"));
        host.top().finish();
        ShareHelper.setLanguage(RAConfig.LANGUAGE.L_RUSSIAN);
        // With Russian saved, this test expects the empty-folder tip in English.
        openGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        assertTrue(AndroidHost.texts().contains("No files found"));
    }

    private void openGallery(int type) {
        host.launch(new Intent(host.app, GalleryActivity.class).putExtra(GalleryActivity.KEY_MEDIA_TYPE, type));
        host.run(200);
    }

    private void openMenu() {
        tap("media_title_menu");
        // Waits a second so the menu has fully opened before an item is tapped.
        host.run(1000);
    }

    /** Picks a menu item once the menu has settled, and waits for the menu to close. */
    private void menu(String item) {
        openMenu();
        tap(item);
        waitForGone("Menu");
    }

    private void openItem(int position) {
        GridView grid = host.top().findViewById(R.id.media_grid_view);
        // getChildAt counts only the tiles laid out on screen, so the position must be one of
        // those.
        AndroidHost.tap(grid.getChildAt(position).findViewById(R.id.media_item_gallery_image));
        host.run(200);
    }

    /** A 64x48 picture, red on the left and blue on the right, last changed at the given time. */
    private File picture(String name, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the left 32 columns makes drawColor paint only that half red.
        canvas.clipRect(0, 0, 32, 48);
        canvas.drawColor(Color.RED);
        File file = new File(host.app.getExternalFilesDir(RAConfig.MEDIA_DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is given in seconds, so 3000 becomes 3,000,000 ms.
        file.setLastModified(modified * 1000);
        return file;
    }

    private File[] pictures() {
        return host.app.getExternalFilesDir(RAConfig.MEDIA_DIRECTORY_PICTURES).listFiles();
    }

    /** Whether the image is wide (or tall) with the colour at the start of its first row. */
    private static boolean shows(ImageView image, boolean wide, int color) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples pixel (2, 2) near the top-left corner. The red and blue channels only need to be
        // within 60 of the wanted colour, so small shifts in the decoded colours still pass.
        int pixel = bitmap.getPixel(2, 2);
        boolean near = Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
        // Wide means width greater than height: the 64x48 picture is wide, and 48x64 after a
        // quarter turn is not.
        return (bitmap.getWidth() > bitmap.getHeight()) == wide && near;
    }

    private void tapImage(View image) {
        // Both events are given 100, so the gesture has no travel and counts as a tap, unlike
        // swipe below.
        AndroidHost.touch(image, MotionEvent.ACTION_DOWN, 100);
        AndroidHost.touch(image, MotionEvent.ACTION_UP, 100);
        host.run(100);
    }

    private void swipe(View image, boolean toNext) {
        // Going from 400 to 100 moves to the next item and from 100 to 400 to the previous one.
        // The 300 gap is what separates a swipe from tapImage.
        AndroidHost.touch(image, MotionEvent.ACTION_DOWN, toNext ? 400 : 100);
        AndroidHost.touch(image, MotionEvent.ACTION_UP, toNext ? 100 : 400);
        host.run(100);
    }
}
