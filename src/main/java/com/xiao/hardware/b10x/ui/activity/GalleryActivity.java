/*
 * Shows the picture or video files that FileHelper finds for the media type passed in the launch
 * intent, first as a grid and then one at a time in a full view. onInitData reads the type, and
 * initMediaFiles fills the shared list mMediaFiles and the MediaAdapter. Tapping a grid item sets
 * mMediaIndex and showGalleryImage opens the full view, where horizontal swipes step through the
 * list and taps toggle the info panel. The adapter reports the selection count through
 * onSelectSize, and that count decides what the bottom menu does: select or deselect all, delete
 * after confirmation, or share. Back first leaves the full view and only then closes the screen.
 */
package com.xiao.hardware.b10x.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.xiao.hardware.b10x.R;
import com.xiao.hardware.b10x.adapter.MediaAdapter;
import com.xiao.hardware.b10x.base.BaseActivity;
import com.xiao.hardware.b10x.bean.VideoInfo;
import com.xiao.hardware.b10x.helper.FileHelper;
import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.helper.ShareHelper;
import com.xiao.hardware.b10x.helper.XHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends BaseActivity implements View.OnClickListener, MediaAdapter.OnSelectListener{
    private GridView mMediaGridView;
    private View mMediaTipView;
    private View mMediaTipSearch;
    private View mMediaTitleBack;
    private View mMediaTitleMenu;
    private TextView mMediaTitleView;
    private View mMediaGalleryView;
    private ImageView mMediaGalleryImageView;
    private ImageView mMediaGalleryPlayView;
    private View mMediaGalleryRotateView;
    private View mGalleryInfoLayout;
    private TextView mGalleryInfoFilename;
    private View mGalleryInfoCaptimeLayout;
    private TextView mGalleryInfoCaptime;
    private View mGalleryInfoDurationLayout;
    private TextView mGalleryInfoDuration;
    private TextView mGalleryInfoResolution;
    private TextView mGalleryInfoFileSize;
    private TextView mGalleryInfoStorage;
    private MediaAdapter mMediaAdapter;
    private List<File> mMediaFiles;
    /**
     * X coordinates of the last ACTION_DOWN and ACTION_UP on the full image; their difference
     * tells a swipe from a tap.
     */
    private float downX,upX;
    public static final int MEDIA_TYPE_PICTURE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Required intent extra: onInitData finishes the activity when it is absent, and MediaActivity
     * sets it to one of the two type constants above.
     */
    public static final String KEY_MEDIA_TYPE = "con.gallery.MEDIA_TYPE";
    /**
     * MEDIA_TYPE_PICTURE or MEDIA_TYPE_VIDEO.
     */
    private int media_type = MEDIA_TYPE_PICTURE;
    /**
     * Number of files currently selected in the grid, as last reported by the adapter. Share
     * accepts 1 to 9 and delete needs at least 1.
     */
    private int mSelectSize = 0;
    /**
     * Position in mMediaFiles of the file in the full view; it stays -1 until a grid item is
     * tapped.
     */
    private int mMediaIndex = -1;
    /**
     * Rotation for the current picture. It is reset to R0 each time a picture is shown, so it
     * never carries over to the next file.
     */
    private RAConfig.ROTATE mPictureRotate = RAConfig.ROTATE.R0;


    @Override
    protected int onLayout() {
        // Sets the locale before the layout id is returned, so strings looked up from resources
        // afterwards use the saved language.
        updateLanguage();
        return R.layout.activity_gallery;
    }

    @Override
    protected void onInitView() {
        mMediaTitleBack = findViewById(R.id.media_title_back);
        mMediaTitleView = findViewById(R.id.media_title_title);
        mMediaTitleMenu = findViewById(R.id.media_title_menu);
        mMediaGridView = findViewById(R.id.media_grid_view);
        mMediaTipView = findViewById(R.id.media_tip_layout);
        mMediaTipSearch = findViewById(R.id.media_tip_search);
        mMediaGalleryView = findViewById(R.id.media_gallery_layout);
        mMediaGalleryImageView = findViewById(R.id.media_gallery_image);
        mMediaGalleryPlayView = findViewById(R.id.media_gallery_play);
        mMediaGalleryRotateView = findViewById(R.id.media_gallery_rotate);
        // Sizes the rotate button once its layout params exist; the sizing depends on screen width
        // rather than on the layout file.
        mMediaGalleryRotateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layout passes may not have params yet, so the listener stays registered
                // until they exist.
                if(mMediaGalleryRotateView.getLayoutParams() == null){
                    return;
                }

                // The listener is removed before resizing because the resize triggers another
                // layout pass; this way the resize runs only once.
                mMediaGalleryRotateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = mMediaGalleryRotateView.getLayoutParams();
                // Gives a square side of 10% of the screen width; for example, a screen 1080 px
                // wide gives a 108 x 108 button.
                params.width = (int) (XHelper.getScreenSize().getWidth() * 0.1);
                params.height = params.width;
                mMediaGalleryRotateView.setLayoutParams(params);
            }
        });

        mGalleryInfoLayout = findViewById(R.id.media_gallery_infolayout);
        mGalleryInfoFilename = findViewById(R.id.gallery_info_filename);
        mGalleryInfoCaptimeLayout = findViewById(R.id.gallery_info_captime_layout);
        mGalleryInfoCaptime = findViewById(R.id.gallery_info_captime);
        mGalleryInfoDurationLayout = findViewById(R.id.gallery_info_duration_layout);
        mGalleryInfoDuration = findViewById(R.id.gallery_info_duration);
        mGalleryInfoResolution = findViewById(R.id.gallery_info_resolution);
        mGalleryInfoFileSize = findViewById(R.id.gallery_info_filesize);
        mGalleryInfoStorage = findViewById(R.id.gallery_info_storage);

        mMediaTitleView.setText(getStringValue(R.string.media_title_title_message));
        mMediaTitleBack.setOnClickListener(this);
        mMediaTitleMenu.setOnClickListener(this);
        mMediaTipSearch.setOnClickListener(this);
        mMediaGalleryPlayView.setOnClickListener(this);
        mMediaGalleryRotateView.setOnClickListener(this);
        // Consumes every touch by returning true. A horizontal move of more than 25 px between
        // down and up counts as a swipe, and anything shorter counts as a tap.
        mMediaGalleryImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                }else if(event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    if(Math.abs(downX - upX) > 25) {
                        // With one file or none there is nothing to step to, so the swipe is
                        // ignored.
                        if(mMediaFiles == null || mMediaFiles.size() <= 1){
                            return true;
                        }
                        // A finger moving left (down X greater than up X) goes to the next file;
                        // moving right goes to the previous one.
                        if(downX > upX) {
                            mMediaIndex ++;
                        }else{
                            mMediaIndex --;
                        }
                        // Wraps at both ends. From index 0, a previous step gives -1, which
                        // becomes size - 1. From the last index, a next step gives size, which
                        // becomes 0; with 5 files, 4 + 1 = 5 wraps to 0.
                        mMediaIndex = mMediaIndex < 0 ? mMediaFiles.size() - 1 : mMediaIndex;
                        mMediaIndex = mMediaIndex < mMediaFiles.size() ? mMediaIndex : 0;
                        showGalleryImage();
                    }else{
                        // -->>否则左右点击事件
                        int visibility = mGalleryInfoLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                        // A tap toggles the info panel. The rotate button follows it only for
                        // pictures, since videos keep that button hidden.
                        mGalleryInfoLayout.setVisibility(visibility);
                        if(media_type == MEDIA_TYPE_PICTURE){
                            mMediaGalleryRotateView.setVisibility(visibility);
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onInitData() {
        // Without the type extra there is nothing to list, so the screen closes before any scan.
        if(!getIntent().hasExtra(KEY_MEDIA_TYPE)){
            finish();
            return;
        }
        media_type = getIntent().getIntExtra(KEY_MEDIA_TYPE, MEDIA_TYPE_PICTURE);
        initMediaFiles();
    }

    private void updateLanguage(){
        // Picks simplified Chinese for L_CHINESE and English for any other saved language, and
        // writes the choice into the Resources configuration used by later lookups.
        RAConfig.LANGUAGE language = ShareHelper.getLanguage();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(language == RAConfig.LANGUAGE.L_CHINESE ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
        resources.updateConfiguration(config,dm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.media_title_back:
                // If the full view was open, back only closes it and the grid stays.
                if(checkGalleryBack()) return;
                finish();
                break;
            case R.id.media_tip_search:
                // Rescans storage so that files added or removed since the last scan appear in the
                // grid.
                initMediaFiles();
                tipSuccess(R.string.media_search_message);
                break;
            case R.id.media_title_menu:
                showMenuDialog();
                break;
            case R.id.media_gallery_play:
                // Takes the adapter item at mMediaIndex as a path. The play button is only visible
                // while a video is open in the full view, so the index is set by then.
                playVideo(mMediaAdapter.getItem(mMediaIndex).toString());
                break;
            case R.id.media_gallery_rotate:
                // Steps to the next ROTATE constant in declaration order and wraps to the first
                // after the last, so repeated taps cycle through the angles.
                int next = mPictureRotate.ordinal() + 1;
                next = next >= RAConfig.ROTATE.values().length ? 0 : next;
                mPictureRotate = RAConfig.ROTATE.values()[next];
                updatePictureRotate();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(checkGalleryBack())
            return;
        super.onBackPressed();
    }

    /**
     * Deleting needs at least one selected file. After the user confirms, the adapter removes the
     * selected files and the grid is rebuilt from a fresh scan.
     */
    private void  checkDeleteFiles(){
        if(mSelectSize > 0 && mMediaAdapter != null){
            show_message_dialog(R.string.media_delete_title, R.string.media_delete_message,
                    R.string.media_delete_ok, new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            mMediaAdapter.deleteSelectFiles();
                            tipSuccess(R.string.media_delete_tip_message);
                            // Rescans so that the list and grid no longer show the deleted files.
                            initMediaFiles();
                            return false;
                        }
                    }, R.string.media_delete_cancel, null, true);
        }else{
            tipFailed(R.string.media_title_delete_message_1);
        }
    }

    private void shareFiles() {
        // Sharing is limited to 1 to 9 selected files; any other count only shows the failure tip.
        if(mSelectSize > 0 && mSelectSize <= 9 && mMediaAdapter != null){
            List<File> fileList = mMediaAdapter.getSelectFiles();
            if (fileList == null || fileList.size() <= 0) {
                // 处理空文件列表的情况
                tipFailed(R.string.media_title_share_message_1);
                return;
            }

            Intent intent = new Intent();
            if (fileList.size() == 1) {
                // 分享单个文件
                intent.setAction(Intent.ACTION_SEND);
                // FileProvider turns the file into a content URI under the authority package name
                // plus .fileprovider. That authority must match a provider declared for the app,
                // otherwise getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", fileList.get(0));
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } else {
                // 分享多个文件
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> fileUris = new ArrayList<>();
                for (File file : fileList) {
                    Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    fileUris.add(fileUri);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            }
            // Lets the receiving app open the content URIs through this grant, without needing its
            // own storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The whole share uses one MIME wildcard, taken from the gallery's media type.
            intent.setType(media_type == MEDIA_TYPE_PICTURE ? "image/*" : "video/*");
            startActivity(Intent.createChooser(intent, "Share Media"));
        }else{
            tipFailed(R.string.media_title_share_message_1);
        }
    }

    /**
     * Returns true when it closed the full view and restored the grid title and menu, so callers
     * skip their own back handling.
     */
    private boolean checkGalleryBack() {
        if (mMediaGalleryView.getVisibility() == View.VISIBLE) {
            mMediaGalleryView.setVisibility(View.GONE);
            mMediaTitleView.setText(getStringValue(R.string.media_title_title_message));
            mMediaTitleMenu.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onSelectSize(int size) {
        // Called by MediaAdapter when the selection changes. The count is only stored here; the
        // menu, delete and share read it later.
        mSelectSize = size;
    }

    private void initMediaFiles() {
        // 从存储中查询所有的照片，并显示在GridView中
        mMediaFiles = FileHelper.getMultimediaFiles(media_type);
        if (mMediaFiles != null && mMediaFiles.size() > 0) {
            // 找到了照片文件，展示出来
            mMediaTipView.setVisibility(View.GONE);
            // Any open full view is closed, since mMediaIndex may no longer match the new list.
            mMediaGalleryView.setVisibility(View.GONE);
            mMediaGridView.setVisibility(View.VISIBLE);
            // 构建适配器并设置给GridView
            if(mMediaAdapter == null){
                mMediaAdapter = new MediaAdapter(this, this);
                mMediaGridView.setAdapter(mMediaAdapter);
                mMediaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mMediaIndex = position;
                        showGalleryImage();
                    }
                });
            }
            mMediaAdapter.setMediaFiles(mMediaFiles);
        } else {
            // 没有找到照片文件，显示提示信息
            mMediaTipView.setVisibility(View.VISIBLE);
            mMediaGridView.setVisibility(View.GONE);
            mMediaGalleryView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the path under VIDEO_KEY; without that extra, VideoPlayActivity closes at once.
     */
    private void playVideo(String path){
        Intent intent = new Intent(GalleryActivity.this, VideoPlayActivity.class);
        intent.putExtra(VideoPlayActivity.VIDEO_KEY, path);
        startActivity(intent);
    }

    /**
     * Expects mMediaIndex to be a valid position in mMediaFiles, set from a grid tap or a wrapped
     * swipe. The title counts from 1, so index 2 of 5 files shows 3 and 5.
     */
    private void showGalleryImage(){
        mMediaGalleryView.setVisibility(View.VISIBLE);
        mGalleryInfoLayout.setVisibility(View.VISIBLE);
        mMediaTitleView.setText(String.format(getStringValue(R.string.media_title_gallery_message),
                mMediaIndex + 1, mMediaFiles.size()));
        mMediaTitleMenu.setVisibility(View.GONE);
        File file = mMediaFiles.get(mMediaIndex);
        // Loads without any transform, so the rotation applied to an earlier view is dropped here.
        Glide.with(this).load(file).error(R.mipmap.ic_media_loading_default).into(mMediaGalleryImageView);
        if(media_type == MEDIA_TYPE_VIDEO){
            // -->>如果是视频就显示播放按钮
            mMediaGalleryPlayView.setVisibility(View.VISIBLE);
            mGalleryInfoCaptimeLayout.setVisibility(View.GONE);
            mGalleryInfoDurationLayout.setVisibility(View.VISIBLE);
            mMediaGalleryRotateView.setVisibility(View.GONE);

            // For videos, resolution and duration are read from the file, and the capture time row
            // is hidden.
            VideoInfo videoInfo = FileHelper.getVideoFileDuration(file);
            mGalleryInfoResolution.setText(videoInfo.video_rz);
            mGalleryInfoDuration.setText(videoInfo.video_duration);
        }else{
            // -->>否则显示只显示拍摄时间
            mMediaGalleryPlayView.setVisibility(View.GONE);
            mGalleryInfoCaptimeLayout.setVisibility(View.VISIBLE);
            mGalleryInfoDurationLayout.setVisibility(View.GONE);
            mMediaGalleryRotateView.setVisibility(View.VISIBLE);

            mGalleryInfoResolution.setText(FileHelper.getImageFileRez(file));
            // Each newly shown picture starts at R0, so the first rotate tap moves it to the
            // constant after R0.
            mPictureRotate = RAConfig.ROTATE.R0;
        }
        mGalleryInfoFilename.setText(file.getName());
        // The capture time text is filled for both types, but its row is visible only for
        // pictures.
        mGalleryInfoCaptime.setText(FileHelper.getFileLastTime(file));
        mGalleryInfoFileSize.setText(FileHelper.getFileSize(file.length()));
        mGalleryInfoStorage.setText(FileHelper.getFilePath(file));
    }

    /**
     * Reloads the current file through Glide with a BitmapRotate for mPictureRotate. The bounds
     * check skips the reload when no valid file is open.
     */
    private void updatePictureRotate(){
        if(mMediaFiles != null && mMediaFiles.size() > 0 && mMediaIndex >= 0 && mMediaIndex < mMediaFiles.size()){
            RequestBuilder builder = Glide.with(this).load(mMediaFiles.get(mMediaIndex)).error(R.mipmap.ic_media_loading_default);
            ((RequestBuilder) builder.transform(new BitmapRotate(mPictureRotate))).into(mMediaGalleryImageView);
        }
    }

    private void showMenuDialog(){
        String menu1;
        // The first item reads deselect only when every listed file is selected; otherwise it
        // reads select.
        if(mSelectSize != 0 && mMediaFiles != null && mMediaFiles.size() > 0 && mSelectSize == mMediaFiles.size()){
            menu1 = getStringValue(R.string.gallery_menu_deselect);
        }else{
            menu1 = getStringValue(R.string.gallery_menu_select);
        }
        String menu2 = getStringValue(R.string.gallery_menu_delete);
        String menu3 = getStringValue(R.string.gallery_menu_share);
        BottomMenu.show(new String[]{menu1, menu2, menu3}).setMessage(getStringValue(R.string.gallery_menu_title)).setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
            @Override
            public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                // Indexes follow the array order: 0 is select or deselect all, 1 is delete, and 2
                // is share.
                if(index == 0){
                    if(mMediaAdapter != null){
                        if(mSelectSize != 0 && mSelectSize == mMediaFiles.size()){
                            mMediaAdapter.deselectAll();
                        }else{
                            mMediaAdapter.selectAll();
                        }
                    }
                }else if(index == 1){
                    checkDeleteFiles();
                }else if(index == 2){
                    shareFiles();
                }
                return false;
            }
        });
    }


    /**
     * Glide transformation that turns the decoded bitmap by a fixed angle, chosen when it is built
     * from a ROTATE value.
     */
    private static class BitmapRotate extends BitmapTransformation {
        private float rotateRotationAngle = 0f;

        /**
         * Maps ROTATE constants to degrees; any other constant leaves the angle at 0.
         */
        public BitmapRotate(RAConfig.ROTATE rotate) {
            if(rotate == RAConfig.ROTATE.R0){
                rotateRotationAngle = 0;
            }else if(rotate == RAConfig.ROTATE.R90){
                rotateRotationAngle = 90;
            }else if(rotate == RAConfig.ROTATE.R180){
                rotateRotationAngle = 180;
            }else if(rotate == RAConfig.ROTATE.R270){
                rotateRotationAngle = 270;
            }
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateRotationAngle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Each angle is cached under its own key.
            messageDigest.update(("BitmapRotate" + rotateRotationAngle).getBytes(StandardCharsets.UTF_8));
        }
    }
}
