/*
 * Runs the main live-view screen for a networked device. It binds a device-search service and a
 * socket service, connects to the first device a search finds, and plays that device's RTSP stream
 * through FFMpegHelper into an ImageView. Decoded frames go into one shared Bitmap: frame delivery
 * writes it under the write lock of a read-write lock, and still capture and video recording read
 * it under the read lock. Device replies arrive as EventBus events on the main thread and update
 * popups (zoom, focusing, image mode, palette, settings, device list, network config) that are
 * built lazily and sized from the measured left menu. A Handler drives a 500 ms recording clock
 * and a replay watchdog that restarts playback when frames stop arriving.
 */
package com.xiao.hardware.b10x.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kongzue.dialogx.dialogs.BottomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.xiao.hardware.b10x.R;
import com.xiao.hardware.b10x.adapter.DevicesAdapter;
import com.xiao.hardware.b10x.base.BaseActivity;
import com.xiao.hardware.b10x.bean.RemoteDevice;
import com.xiao.hardware.b10x.bean.eventbus.BlankEvent;
import com.xiao.hardware.b10x.bean.eventbus.ConnectionEvent;
import com.xiao.hardware.b10x.bean.eventbus.ConnmodeEvent;
import com.xiao.hardware.b10x.bean.eventbus.ContinuousDistanceEvent;
import com.xiao.hardware.b10x.bean.eventbus.ImagemodeEvent;
import com.xiao.hardware.b10x.bean.eventbus.InfoEvent;
import com.xiao.hardware.b10x.bean.eventbus.PaletteEvent;
import com.xiao.hardware.b10x.bean.eventbus.SearchEvent;
import com.xiao.hardware.b10x.bean.eventbus.SingleDistanceEvent;
import com.xiao.hardware.b10x.bean.eventbus.SynctimeEvent;
import com.xiao.hardware.b10x.bean.eventbus.WifiEvent;
import com.xiao.hardware.b10x.bean.eventbus.ZoomEvent;
import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.helper.ShareHelper;
import com.xiao.hardware.b10x.helper.XHelper;
import com.xiao.hardware.b10x.helper.thread.RecordVideoThread;
import com.xiao.hardware.b10x.service.SearchDeviceService;
import com.xiao.hardware.b10x.service.SocketService;
import com.xiao.hardware.b10x.view.popupview.CommonPopupWindow;
import com.xiao.tools.ffmpeg.FFMpegHelper;
import com.xiao.tools.ffmpeg.OnPlayCallback;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnPlayCallback to receive playback codes and frames from FFMpegHelper, and
 * RecordVideoThread.VideoFrameListener to hand frames to the recorder. mHandler, onHandlerMessage,
 * show, tipFailed, tipSuccess, show_message_dialog, getStringValue and the wake-lock calls are
 * inherited from BaseActivity, since this class does not declare them.
 */
public class HomeActivity extends BaseActivity implements OnPlayCallback, RecordVideoThread.VideoFrameListener{

    /**
     * Handler message that refreshes the recording clock. onHandlerMessage re-posts it every 500
     * ms, so it keeps ticking until stopRecord removes it. Disconnect and destroy both reach
     * stopRecord.
     */
    private static final int WHAT_RECORD_TIME = 1;

    /**
     * Watchdog message. Each decoded frame pushes it back by RAConfig.RTSP_REPLAY_TIMEOUT, so it
     * fires only after frames stop, and it then restarts playback if the device is still
     * connected. Starting playback, a play error and a disconnect each remove any pending copy.
     */
    private static final int WHAT_RTSP_REPLAY = 2;

    /**
     * Left menu container. Its measured size, taken once after the first layout, becomes the base
     * unit for every popup's width, row height and offset.
     */
    private View mHomeLeftMenuRoot;

    /**
     * Right menu container, used as the anchor view for every dropdown popup shown from this
     * screen.
     */
    private View mHomeRightMenuRoot;

    private View mHomeLeftMenuLayout;

    private View mHomeRightMenuLayout;

    private ImageView mHomeGalleryBtn;

    private TextView mHomeGalleryText;

    private ImageView mHomePictureBtn;

    private TextView mHomePictureText;

    private ImageView mHomeRecordBtn;

    private TextView mHomeRecordText;

    private ImageView mHomeBlankBtn;

    private TextView mHomeBlankText;

    private ImageView mHomeZoomBtn;

    private TextView mHomeZoomText;

    private ImageView mHomeFocusingBtn;

    private TextView mHomeFocusingText;

    private ImageView mHomeImagemodeBtn;

    private TextView mHomeImagemodeText;

    private ImageView mHomePaletteBtn;

    private TextView mHomePaletteText;

    private ImageView mHomeSettingBtn;

    private TextView mHomeSettingText;

    /**
     * Displays the shared frame bitmap. Its on-screen width and height also decide whether a
     * picture or recording can be taken, and they set the recorder's frame size.
     */
    private ImageView mVideoFrameView;

    /**
     * Recording clock. It is visible only while updateRecordView(true) is in effect, and the
     * WHAT_RECORD_TIME loop rewrites its text.
     */
    private TextView mHomeVideoRecordTime;

    /**
     * Wall-clock start of the current recording in milliseconds. Both the clock tick and
     * stopRecord's minimum-length check subtract it from the current time.
     */
    private long mRecordStartTime=0;

    /**
     * Serves as both the play button and the loading indicator. playVideoStream swaps in the
     * loading image, disables clicks and starts the animation. The play-start code hides the view,
     * and updateStopPlayView restores the clickable play icon.
     */
    private ImageView mHomeVideoPlayImage;

    /**
     * Overlay for continuous distance readings. hide_distance_view_runnable hides it 2 s after the
     * last reading.
     */
    private TextView home_distance_view;

    /**
     * The single reused frame buffer. It is null until the first frame after a playback start.
     * onPlayFrame then overwrites it in place under the write lock, and capture and recording read
     * it under the read lock.
     */
    private Bitmap mVideoFrameBitmap;

    /**
     * Keeps onPlayFrame's pixel write from running while takePicture saves the bitmap or
     * onRecordFrame copies it. Readers share the read lock, so capture and recording can read at
     * the same time.
     */
    private final ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    /**
     * Player created in onInitData. It is released on disconnect, on a device switch, after a
     * connection-mode change and in onDestroy.
     */
    private FFMpegHelper mFFMpegHelper;

    /**
     * Loading animation for the play image. initAnimation loads it on the first playVideoStream
     * call and the same instance is reused afterwards.
     */
    private Animation mLoadVideoAnimation;

    /**
     * Non-null from a successful startRecord until stopRecord. The record button treats null as
     * "no recording started".
     */
    private RecordVideoThread mRecordThread;

    /**
     * Hides the distance overlay. onContinuousDistanceEvent removes and re-posts it 2000 ms after
     * each reading, so only the last reading's timer survives.
     */
    private Runnable hide_distance_view_runnable=new Runnable() {
        @Override
        public void run() {
            home_distance_view.setVisibility(View.GONE);
        }
    };

    /**
     * Measured width of the left menu in pixels, and 0 until the first layout pass. Popups are
     * three times this wide, and every show method returns early while it or the height is still
     * 0.
     */
    private int mPopupWindowBaseWidth = 0;

    /**
     * Measured height of the left menu. Popup rows are (height - 20) / 8 tall, and the device-list
     * dialog takes 60% of it.
     */
    private int mPopupWindowBaseHeight = 0;

    /**
     * One listener shared by all menu buttons and the play image. It forwards to
     * onHomeViewItemClick, which dispatches on the view id.
     */
    private View.OnClickListener mHomeViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHomeViewItemClick(v);
        }
    };

    /**
     * Stores the search service when binding completes and starts a first search at once, provided
     * Wi-Fi is connected.
     */
    private ServiceConnection mSearchDeviceConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to SearchDeviceBinder to reach the service instance.
            mSearchService = ((SearchDeviceService.SearchDeviceBinder)service).getSearchDeviceService();
            show("搜索服务绑定成功");
            // A search cannot start before this point, because initSearch needs mSearchService to
            // be non-null.
            initSearch();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later null checks skip search work instead of calling a
            // service that is gone.
            mSearchService = null;
            show("搜索服务解绑");
        }

    };

    /**
     * Stores the socket service when binding completes. No connection starts here; the first
     * connection comes from the search-end event.
     */
    private ServiceConnection mSocketConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSocketService = ((SocketService.SocketServiceBinder)service).getSocketService();
            show("Socket服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, checkConnectDevice returns false, so every device
            // command is refused.
            mSocketService = null;
            show("Socket服务解绑");
        }

    };

    /**
     * Null until binding completes. onSearchEvent, the device-list adapter and the search buttons
     * read it.
     */
    private SearchDeviceService mSearchService;

    /**
     * Null until binding completes. checkConnectDevice guards most uses, but the popup show
     * methods call it directly.
     */
    private SocketService mSocketService;

    @Override
    protected int onLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void onInitView() {
        initHomeView();
    }

    /**
     * Registers for EventBus first, so the subscriber methods are active before either bound
     * service can start posting events. It then creates the player, binds both services and
     * applies the saved language.
     */
    @Override
    protected void onInitData() {
        EventBus.getDefault().register(this);
        mFFMpegHelper = new FFMpegHelper();
        initService();
        initLanguage();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch(msg.what){
            case WHAT_RECORD_TIME:
                // Posting to the view runs the text update on the UI thread. Elapsed time is
                // recomputed on each tick, so 61 s into a recording XHelper.getDurationText
                // receives 61000.
                mHomeVideoRecordTime.post(() -> mHomeVideoRecordTime.setText(XHelper.getDurationText(System.currentTimeMillis() - mRecordStartTime)));
                // Re-arming inside the handler creates the 500 ms loop. Only removeMessages in
                // stopRecord ends it.
                mHandler.sendEmptyMessageDelayed(WHAT_RECORD_TIME, 500);
                break;
            case WHAT_RTSP_REPLAY:
                // The watchdog restarts the stream only while a device is connected. Otherwise it
                // lapses silently.
                if(checkConnectDevice()){
                    playVideoStream();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mSearchDeviceConnect);
        unbindService(mSocketConnect);
        EventBus.getDefault().unregister(this);
        stopRecord();
        mFFMpegHelper.release();
        releaseWakeLock();
    }

    /**
     * Switches the record icon, clock visibility and label between the recording and idle states.
     * Everything runs through post, so callers on any thread can use it.
     */
    private void updateRecordView(boolean recording){
        mHomeRecordBtn.post(() -> {
            mHomeRecordBtn.setImageResource(recording?R.mipmap.ic_home_record_focus:R.mipmap.ic_home_record_normal);
            mHomeVideoRecordTime.setVisibility(recording?View.VISIBLE:View.GONE);
            mHomeRecordText.setText(recording?getStringValue(R.string.home_menu_record_stop):getStringValue(R.string.home_menu_record_start));
        });
    }

    /**
     * Gives the recorder a private ARGB_8888 copy of the current frame, so later frame writes do
     * not change a frame being encoded. Returns null while no frame has been decoded yet.
     */
    @Override
    public Bitmap onRecordFrame() {
        // Read once: onPlayCode(0) may reset the field while this thread copies.
        Bitmap videoFrameBitmap = mVideoFrameBitmap;
        if(videoFrameBitmap != null) {
            // Taking the read lock blocks onPlayFrame's setPixels until the copy is complete, so
            // the copy never mixes pixels from two frames.
            mReadWriteLock.readLock().lock();
            Bitmap frameBitmap = videoFrameBitmap.copy(Bitmap.Config.ARGB_8888, true);
            mReadWriteLock.readLock().unlock();
            return frameBitmap;
        }
        return null;
    }

    /**
     * Starts a recording only when a device is connected and the stream is playing. On failure it
     * shows a tip and leaves mRecordThread null, so the next tap tries again.
     */
    private void startRecord(){
        if(!checkConnectDevice() || !mFFMpegHelper.isPlay()){
            tipFailed(R.string.record_video_noplay_error);
            return;
        }
        // A non-null thread means a recording already exists, so a repeated call does nothing.
        if(mRecordThread == null){
            // The recorder is sized from the frame view, so a view with zero area (not yet laid
            // out) cannot record.
            if(mVideoFrameView == null || mVideoFrameView.getWidth()*mVideoFrameView.getHeight()<=0){
                tipFailed(R.string.record_video_videsize_error);
                return;
            }
            // The connected device's host is passed along with the view size. A null result means
            // the recorder could not be set up.
            mRecordThread = RecordVideoThread.load(mVideoFrameView.getWidth(), mVideoFrameView.getHeight(), mSocketService.getConnectionDevice().host);
            if(mRecordThread == null){
                tipFailed(R.string.record_video_init_error);
                return;
            }
            // Registers this activity as the frame source. From here on the recorder pulls frames
            // through onRecordFrame.
            mRecordThread.record(this);
            updateRecordView(true);
            // The start time is stamped after the view switches, and the clock loop begins
            // immediately with a first tick.
            mRecordStartTime = System.currentTimeMillis();
            mHandler.sendEmptyMessage(WHAT_RECORD_TIME);
        }
    }

    /**
     * Does nothing unless a recording is in progress, so the disconnect, device-switch,
     * mode-change and destroy paths can all call it without checks.
     */
    private void stopRecord(){
        if(mRecordThread != null && mRecordThread.isRecording()){
            mRecordThread.stopRecord();
            mRecordThread = null;
            updateRecordView(false);
            mHandler.removeMessages(WHAT_RECORD_TIME);
            // The recording has already been stopped at this point; the tip only reports that it
            // ran shorter than RAConfig.RECORD_VIDEO_MIN_TIME.
            if(System.currentTimeMillis() - mRecordStartTime < RAConfig.RECORD_VIDEO_MIN_TIME){
                tipFailed(R.string.record_video_nostart_error1);
            }
        }
    }

    /**
     * Saves the current frame through XHelper.takePicture, keyed by the connected host. Success
     * shows a tip; a false return shows nothing.
     */
    private void takePicture(){
        if(!checkConnectDevice()|| !mFFMpegHelper.isPlay()){
            tipFailed(R.string.picture_noplay_error);
            return;
        }
        // Requires a laid-out frame view and at least one decoded frame. Right after a playback
        // start the bitmap is null, so a capture fails until the first frame arrives.
        if(mVideoFrameView == null || mVideoFrameView.getWidth()*mVideoFrameView.getHeight()<=0 || mVideoFrameBitmap == null){
            tipFailed(R.string.picture_videsize_error);
            return;
        }
        // The read lock keeps onPlayFrame from rewriting the bitmap while it is being saved.
        mReadWriteLock.readLock().lock();
        boolean takeRet = XHelper.takePicture(mSocketService.getConnectionDevice().host, mVideoFrameBitmap);
        mReadWriteLock.readLock().unlock();
        if(takeRet){
            tipSuccess(R.string.picture_take_success);
        }
    }

    /**
     * Routes a click on any home-menu view by its id. Commands that reach the device check the
     * connection themselves or inside the method they call.
     */
    private void onHomeViewItemClick(View view){
        switch (view.getId()){
            case R.id.home_blank_icon:
                if(!checkConnectDevice()){
                    tipFailed(R.string.connection_device_failed);
                    return;
                }
                // The device's reply to this command comes back as a BlankEvent.
                mSocketService.blankRefresh();
                break;
            case R.id.home_focusing_icon:
                showPopupFocusingWindowView();
                break;
            case R.id.home_gallery_icon:
                startActivity(new Intent(this, MediaActivity.class));
                break;
            case R.id.home_imagemode_icon:
                showPopupImagemodeWindowView();
                break;
            case R.id.home_palette_icon:
                showPopupPaletteWindowView();
                break;
            case R.id.home_picture_icon:
                takePicture();
                break;
            // The record button has three states: with no thread it starts a recording; with a
            // thread that is not recording it shows a not-started tip and leaves the thread in
            // place; with a recording thread it stops it.
            case R.id.home_record_icon:
                if(mRecordThread == null) {
                    startRecord();
                }else{
                    if(!mRecordThread.isRecording()) {
                        tipFailed(R.string.record_video_nostart_error);
                    }else{
                        stopRecord();
                    }
                }
                break;
            case R.id.home_setting_icon:
                showPopupSettingWindowView();
                break;
            // A manual play tap needs a connection. playVideoStream then checks the stream
            // address.
            case R.id.home_video_play_image:
                if(!checkConnectDevice()){
                    tipFailed(R.string.play_failed_notconnected_message);
                    return;
                }
                playVideoStream();
                break;
            case R.id.home_zoom_icon:
                showPopupZoomWindowView();
                break;
        }
    }

    /**
     * Looks up every view, attaches the shared click listener, and registers one-shot layout
     * listeners that measure the menu and size the play image.
     */
    private void initHomeView(){
        mHomeLeftMenuRoot = findViewById(R.id.home_leftmenu_root);
        mHomeRightMenuRoot = findViewById(R.id.home_rightmenu_root);
        mHomeLeftMenuLayout = findViewById(R.id.home_leftmenu_layout);
        mHomeRightMenuLayout = findViewById(R.id.home_rightmenu_layout);
        mHomeGalleryBtn = findViewById(R.id.home_gallery_icon);
        mHomeGalleryText = findViewById(R.id.home_gallery_text);
        mHomePictureBtn = findViewById(R.id.home_picture_icon);
        mHomePictureText = findViewById(R.id.home_picture_text);
        mHomeRecordBtn = findViewById(R.id.home_record_icon);
        mHomeRecordText = findViewById(R.id.home_record_text);
        mHomeBlankBtn = findViewById(R.id.home_blank_icon);
        mHomeBlankText = findViewById(R.id.home_blank_text);
        mHomeZoomBtn = findViewById(R.id.home_zoom_icon);
        mHomeZoomText = findViewById(R.id.home_zoom_text);
        mHomeFocusingBtn = findViewById(R.id.home_focusing_icon);
        mHomeFocusingText = findViewById(R.id.home_focusing_text);
        mHomeImagemodeBtn = findViewById(R.id.home_imagemode_icon);
        mHomeImagemodeText = findViewById(R.id.home_imagemode_text);
        mHomePaletteBtn = findViewById(R.id.home_palette_icon);
        mHomePaletteText = findViewById(R.id.home_palette_text);
        mHomeSettingBtn = findViewById(R.id.home_setting_icon);
        mHomeSettingText = findViewById(R.id.home_setting_text);
        mVideoFrameView = findViewById(R.id.video_frame_view);
        mHomeVideoPlayImage = findViewById(R.id.home_video_play_image);
        mHomeVideoRecordTime = findViewById(R.id.home_video_record_time);
        home_distance_view=findViewById(R.id.home_distance_view);
        mHomeGalleryBtn.setOnClickListener(mHomeViewClick);
        mHomePictureBtn.setOnClickListener(mHomeViewClick);
        mHomeRecordBtn.setOnClickListener(mHomeViewClick);
        mHomeBlankBtn.setOnClickListener(mHomeViewClick);
        mHomeFocusingBtn.setOnClickListener(mHomeViewClick);
        mHomeImagemodeBtn.setOnClickListener(mHomeViewClick);
        mHomeZoomBtn.setOnClickListener(mHomeViewClick);
        mHomePaletteBtn.setOnClickListener(mHomeViewClick);
        mHomeSettingBtn.setOnClickListener(mHomeViewClick);
        mHomeVideoPlayImage.setOnClickListener(mHomeViewClick);

        // Captures the left menu's measured size on the first pass where layout params exist, then
        // unregisters. Every popup size and offset derives from these two values, so popups cannot
        // open before this has run.
        mHomeLeftMenuRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mHomeLeftMenuRoot.getLayoutParams() == null){
                    return;
                }
                mHomeLeftMenuRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mPopupWindowBaseWidth = mHomeLeftMenuRoot.getMeasuredWidth();
                mPopupWindowBaseHeight = mHomeLeftMenuRoot.getMeasuredHeight();
            }
        });

        // Once the play image has a non-zero measured size, makes it a square one sixth of the
        // screen height; a 1080 px tall screen gives 180 x 180 px. The listener is removed before
        // setLayoutParams, so the resulting layout pass does not resize it again.
        mHomeVideoPlayImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mHomeVideoPlayImage.getMeasuredWidth() * mHomeVideoPlayImage.getMeasuredHeight() > 0
                        && mHomeVideoPlayImage.getLayoutParams() != null){
                    mHomeVideoPlayImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = mHomeVideoPlayImage.getLayoutParams();
                    int viewSize = (int)(XHelper.getScreenSize().getHeight() * 0.16666667f);
                    params.width = params.height = viewSize;
                    mHomeVideoPlayImage.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Reloads the persisted language and refreshes the menu labels, dismissing any popups built
     * with an older language context.
     */
    private void initLanguage(){
        mLanguage = ShareHelper.getLanguage();
        updateAppLanguageView();
    }

    /**
     * Loads the loading animation only once, and playVideoStream calls it only when the field is
     * still null.
     */
    private void initAnimation(){
        if(mLoadVideoAnimation == null){
            mLoadVideoAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_home_video_load_anim);
        }
    }

    /**
     * Starts a search only when Wi-Fi is connected and the search service is bound. Otherwise
     * nothing happens until a WifiEvent or a manual search.
     */
    private void initSearch(){
        if(XHelper.isConnectWLAN() && mSearchService!=null) {
            mSearchService.searchDevice();
        }
    }

    /**
     * Null-safe connection test used before device commands. It returns false while the socket
     * service is unbound.
     */
    private boolean checkConnectDevice(){
        return mSocketService != null && mSocketService.isConnect();
    }

    /**
     * A search start shows a wait dialog. A search end closes it, refreshes the device list if
     * that dialog has been built, and then either reports that nothing was found or, when no
     * device is connected yet, connects to the first result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent event){
        if(event.code == SearchEvent.SEARCH_CODE_START){
            WaitDialog.show(getStringValue(R.string.search_wait_message));
        }else if(event.code == SearchEvent.SEARCH_CODE_END){
            WaitDialog.dismiss();
            if(mPopupDevicesAdapter != null){
                mPopupDevicesAdapter.setDevices(mSearchService.getSearchDevices());
                if(mSocketService != null) {
                    mPopupDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
                }
            }
            if(mSearchService.getSearchDevices().isEmpty()){
                showSearchFailedDialog();
            }else if(mSocketService != null && !mSocketService.isConnect()){
                // Connects to a clone of the first device found, passing true. The manual pick in
                // the device list passes false, and onConnectionEvent's failure branch picks a
                // dialog or a tip from event.isAutoConnect.
                mSocketService.connectDevice(mSearchService.getSearchDevices().get(0).cloneDevice(), true);
            }
        }
    }

    /**
     * Updates the UI across the stages of a connection attempt: start, failure, success and
     * disconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(ConnectionEvent event){
        if(event.code == ConnectionEvent.CONN_CODE_START){
            WaitDialog.show(getStringValue(R.string.connection_wait_message));
        }else if(event.code == ConnectionEvent.CONN_CODE_FAILED){
            WaitDialog.dismiss();
            // A failed automatic connection gets a full dialog; a failed manual pick only gets a
            // tip.
            if(event.isAutoConnect) {
                showConnectionFailedDialog();
            }else{
                tipFailed(R.string.connection_failed_tip);
            }
            if(mPopupDevicesAdapter != null){
                mPopupDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
            }
        }else if(event.code == ConnectionEvent.CONN_CODE_SUCCESS){
            // On success, takes the wake lock (released on disconnect and destroy), syncs the
            // device clock and starts the stream straight away.
            acquireWakeLock();
            WaitDialog.dismiss();
            if(mPopupDevicesAdapter != null){
                mPopupDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
            }

            tipSuccess(R.string.connection_success_tip);

            mSocketService.syncDeviceTime();

            playVideoStream();
        }else if(event.code == ConnectionEvent.CONN_CODE_DISCONN){
            releaseWakeLock();
            showDisConnectionFailedDialog();
            if(mPopupDevicesAdapter != null){
                mPopupDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
            }
            if(mPopupConfigWindowView != null){
                mPopupConfigWindowView.dismiss();
            }
            stopRecord();
            mFFMpegHelper.release();
            updateStopPlayView();
            mHandler.removeMessages(WHAT_RTSP_REPLAY);
        }
    }

    /**
     * PLAY_START_CODE hides the loading image and drops the old frame bitmap, so the next frame
     * allocates one at the new stream's size. Any other code cancels the watchdog and brings back
     * the clickable play button.
     */
    @Override
    public void onPlayCode(int code) {
        if(code == PLAY_START_CODE) {
            show("onPlayCode开始播放");
            mHomeVideoPlayImage.post(() -> {
                mHomeVideoPlayImage.clearAnimation();
                mHomeVideoPlayImage.setVisibility(View.GONE);
            });
            mVideoFrameBitmap = null;
        }else{
            show("播放出错");
            mHandler.removeMessages(WHAT_RTSP_REPLAY);
            updateStopPlayView();
        }
    }

    /**
     * Receives decoded frames as packed colour ints in the layout Bitmap.setPixels expects. A
     * null, empty or zero-area frame is dropped and does not re-arm the watchdog.
     */
    @Override
    public void onPlayFrame(int[] ints, int width, int height) {
		if(ints != null && ints.length > 0 && width*height > 0){
            // Cloning lets the caller reuse its array while this copy is written into the bitmap.
            int[] array_source = ints.clone();
            // Restart the stream if no further frame arrives within 5 seconds
            mHandler.removeMessages(WHAT_RTSP_REPLAY);
            mHandler.sendEmptyMessageDelayed(WHAT_RTSP_REPLAY, RAConfig.RTSP_REPLAY_TIMEOUT);
            // The bitmap is allocated from the first frame's dimensions only; a 640 x 512 first
            // frame creates a 640 x 512 bitmap that later frames overwrite in place.
            if(mVideoFrameBitmap == null) {
                mVideoFrameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            mReadWriteLock.writeLock().lock();
            // Stride equals the frame width, so each call rewrites the whole bitmap row by row.
            mVideoFrameBitmap.setPixels(array_source, 0, width, 0, 0, width, height);
            mReadWriteLock.writeLock().unlock();
            // Posting hands display to the UI thread. The same bitmap object is set each time, so
            // the view shows whatever was last written.
            mVideoFrameView.post(() -> mVideoFrameView.setImageBitmap(mVideoFrameBitmap));
        }
    }

    /**
     * Resets the play image to the clickable play icon and stops the loading animation. It posts
     * to the view, so any thread may call it.
     */
    private void updateStopPlayView(){
        mHomeVideoPlayImage.post(() -> {
            mHomeVideoPlayImage.clearAnimation();
            mHomeVideoPlayImage.setVisibility(View.VISIBLE);
            mHomeVideoPlayImage.setImageResource(R.mipmap.ic_home_video_play_image);
            mHomeVideoPlayImage.setClickable(true);
        });
    }

    /**
     * Starts or restarts the stream of the connected device. It returns quietly without a
     * connection, and shows a tip when the device has no stream address.
     */
    private void playVideoStream(){
        if(!checkConnectDevice()) {
            return;
        }

        if(TextUtils.isEmpty(mSocketService.getConnectionDevice().rtsp)){
            tipFailed(R.string.play_video_address_error);
            return;
        }
        // Cancels any pending watchdog so it cannot fire while the new stream is still starting.
        // The next decoded frame re-arms it.
        mHandler.removeMessages(WHAT_RTSP_REPLAY);

        if(mLoadVideoAnimation == null){
            initAnimation();
        }
        // Clicks are disabled during loading so a second tap cannot start another playback.
        // updateStopPlayView enables them again.
        mHomeVideoPlayImage.setClickable(false);
        mHomeVideoPlayImage.setImageResource(R.mipmap.ic_home_video_load_image);
        mHomeVideoPlayImage.setVisibility(View.VISIBLE);
        mHomeVideoPlayImage.startAnimation(mLoadVideoAnimation);
        mFFMpegHelper.playVideo(mSocketService.getConnectionDevice().rtsp, this);
    }

    /**
     * Shows a single distance result as a success tip formatted by XHelper.getDeviceDistance, or a
     * failure tip for any other code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleDistanceEvent(SingleDistanceEvent event){
        if(event.code == SingleDistanceEvent.DISTANCE_CODE_GET_SUCCESS){
            tipSuccess(XHelper.getDeviceDistance(event.distance));
        }else{
            tipFailed(R.string.popup_settings_distance_failed);
        }
    }

    /**
     * Each successful reading shows on the overlay and restarts the 2000 ms hide timer. Readings
     * with any other code leave the overlay as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinuousDistanceEvent(ContinuousDistanceEvent event){
        show("收到连续测距数据：" + event.distance);
        if(event.code == ContinuousDistanceEvent.DISTANCE_CODE_GET_SUCCESS){
            home_distance_view.setVisibility(View.VISIBLE);
            home_distance_view.setText(XHelper.getDeviceDistance(event.distance));
            mHandler.removeCallbacks(hide_distance_view_runnable);
            mHandler.postDelayed(hide_distance_view_runnable, 2000);
        }
    }

    /**
     * After device info arrives, a supported device type starts playback. Otherwise an
     * unsupported-device dialog opens with no button handlers. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoEvent(InfoEvent event){
        if(event.code == InfoEvent.INFO_SUCCESS){
            if(XHelper.verificationDevType(event.dev_type)){
                playVideoStream();
                return;
            }
            show_message_dialog(R.string.support_failed_title,
                    R.string.support_failed_message,
                    R.string.support_failed_ok,
                    null,
                    R.string.support_failed_cancel,
                    null,false);
        }
    }

    /**
     * The device-reported image mode replaces the local choice and refreshes the check marks if
     * the popup has been built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImagemodeEvent(ImagemodeEvent event){
        if(event.code == ImagemodeEvent.IMAGEMODE_CODE_GET_SUCCESS){
            mImagemode = event.imagemode;
            updatePopupImagemodeWindowView();
        }
    }

    /**
     * The device-reported palette replaces the local choice and refreshes the check marks if the
     * popup has been built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaletteEvent(PaletteEvent event){
        if(event.code == PaletteEvent.PALETTE_CODE_GET_SUCCESS){
            mPalette = event.palette;
            updatePopupPaletteWindowView();
        }
    }

    /**
     * The device-reported zoom replaces mZoom. The request is sent when the zoom popup opens, so
     * this reply refreshes marks that are already on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZoomEvent(ZoomEvent event){
        if(event.code == ZoomEvent.ZOOM_CODE_GET_SUCCESS){
            mZoom = event.zoom;
            updatePopupZoomWindowView();
        }
    }

    /**
     * Both the get-success and get-failed codes copy the event's values into local state and
     * refresh the config dialog. The set-success code instead tears down recording and playback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnmodeEvent(ConnmodeEvent event){
        if(event.code == ConnmodeEvent.CONNMODE_CODE_GET_SUCCESS || event.code == ConnmodeEvent.CONNMODE_CODE_GET_FAILED){
            // mDeviceConnmode keeps the mode the device reported, while mConnmode is the one the
            // user toggles in the dialog. Both start equal here.
            mDeviceConnmode = event.connmode;
            mConnmode = event.connmode;
            // Spaces are stripped from reported SSIDs and passwords, so "my net" becomes "mynet".
            // Null or empty values pass through unchanged, because TextUtils.isEmpty covers both.
            mConnmodeApssid = TextUtils.isEmpty(event.ap_ssid) ? event.ap_ssid : event.ap_ssid.replaceAll(" ", "");
            mConnmodeAppwd = TextUtils.isEmpty(event.ap_pwd) ? event.ap_pwd : event.ap_pwd.replaceAll(" ", "");
            mConnmodeStassid = TextUtils.isEmpty(event.sta_ssid) ? event.sta_ssid : event.sta_ssid.replaceAll(" ", "");
            mConnmodeStapwd = TextUtils.isEmpty(event.sta_pwd) ? event.sta_pwd : event.sta_pwd.replaceAll(" ", "");
            updatePopupConfigWindowView();
            updatePopupConfigConnmodeInputView();
        }else if(event.code == ConnmodeEvent.CONNMODE_CODE_SET_SUCCESS){
            stopRecord();
            mFFMpegHelper.release();
            updateStopPlayView();
            tipSuccess(R.string.config_confirm_success);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlankEvent(BlankEvent event){
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynctimeEvent(SynctimeEvent event){
    }

    /**
     * When Wi-Fi comes up, starts a search only if one is not already running and no device is
     * connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiEvent(WifiEvent event){
        if(event.isConnect){
            if(mSearchService != null && !mSearchService.isSearch()){
                if(mSocketService == null || !mSocketService.isConnect()){
                    mSearchService.searchDevice();
                }
            }
        }
    }

    /**
     * The retry button starts a new search if the service is bound. The cancel button has no
     * handler.
     */
    private void showSearchFailedDialog(){
        show_message_dialog(R.string.search_failed_title,
                R.string.search_failed_message,
                R.string.search_failed_ok,
                new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog dialog, View v) {
                        if(mSearchService != null){
                            mSearchService.searchDevice();
                        }
                        return false;
                    }
                },
                R.string.search_failed_cancel,
                null,false);
    }

    private void showConnectionFailedDialog(){
        show_message_dialog(R.string.connection_failed_title,
                R.string.connection_failed_message,
                R.string.connection_failed_ok,
                null,
                R.string.connection_failed_cancel,
                null,true);
    }

    private void showDisConnectionFailedDialog(){
        show_message_dialog(R.string.disconnection_failed_title,
                R.string.disconnection_failed_message,
                R.string.disconnection_failed_ok,
                null,
                R.string.disconnection_failed_cancel,
                null,true);
    }

    /**
     * BIND_AUTO_CREATE creates each service if it is not running. Both connections are unbound in
     * onDestroy.
     */
    private void initService(){
        bindService(new Intent(this, SearchDeviceService.class), mSearchDeviceConnect, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, SocketService.class), mSocketConnect, Context.BIND_AUTO_CREATE);
    }

    /**
     * Saves the chosen language, discards every popup and rewrites each home-menu label from the
     * string resources.
     */
    private void updateAppLanguageView(){
        ShareHelper.setLanguage(mLanguage);
        // Popups are rebuilt with the new language context on next show
        if(mPopupZoomWindowView != null){
            mPopupZoomWindowView.dismiss();
            mPopupZoomWindowView = null;
        }
        if(mPopupFocusingWindowView != null){
            mPopupFocusingWindowView.dismiss();
            mPopupFocusingWindowView = null;
        }
        if(mPopupImagemodeWindowView != null){
            mPopupImagemodeWindowView.dismiss();
            mPopupImagemodeWindowView = null;
        }
        if(mPopupPaletteWindowView != null){
            mPopupPaletteWindowView.dismiss();
            mPopupPaletteWindowView = null;
        }
        // Discarding the settings popup here is also what closes it after a language tap, because
        // that branch of onPopupSettingViewClick does not dismiss it itself.
        if(mPopupSettingWindowView != null){
            mPopupSettingWindowView.dismiss();
            mPopupSettingWindowView = null;
        }
        if(mPopupDevicesWindowView != null){
            mPopupDevicesWindowView.dismiss();
            mPopupDevicesWindowView = null;
        }
        if(mPopupConfigWindowView != null){
            mPopupConfigWindowView.dismiss();
            mPopupConfigWindowView = null;
        }
        mHomeGalleryText.setText(getStringValue(R.string.home_menu_gallery));
        mHomePictureText.setText(getStringValue(R.string.home_menu_capture));
        // The record label has to match the current state, so a language change during recording
        // keeps the "stop" wording.
        if(mRecordThread != null && mRecordThread.isRecording()){
            mHomeRecordText.setText(getStringValue(R.string.home_menu_record_stop));
        }else{
            mHomeRecordText.setText(getStringValue(R.string.home_menu_record_start));
        }
        mHomeBlankText.setText(getStringValue(R.string.home_menu_refresh));
        mHomeZoomText.setText(getStringValue(R.string.home_menu_zoom));
        mHomeFocusingText.setText(getStringValue(R.string.home_menu_focal));
        mHomeImagemodeText.setText(getStringValue(R.string.home_menu_blend));
        mHomePaletteText.setText(getStringValue(R.string.home_menu_palette));
        mHomeSettingText.setText(getStringValue(R.string.home_menu_setting));
    }

    /**
     * Zoom popup. makePopupZoomWindowView builds it once, and updateAppLanguageView nulls it so
     * the next show rebuilds it.
     */
    private CommonPopupWindow mPopupZoomWindowView;

    private Size mPopupZoomWindowViewSize;

    /**
     * Parent of the six zoom rows. Its first layout gives every row the shared row height.
     */
    private LinearLayout popup_zoom_layout;

    /**
     * Each zoom row is a click target. Its _select icon marks the active level, and its _image
     * text is kept square by a layout listener.
     */
    private RelativeLayout popup_zoom_1x;

    private ImageView popup_zoom_1x_select;

    private TextView popup_zoom_1x_image;

    private RelativeLayout popup_zoom_2x;

    private ImageView popup_zoom_2x_select;

    private TextView popup_zoom_2x_image;

    private RelativeLayout popup_zoom_3x;

    private ImageView popup_zoom_3x_select;

    private TextView popup_zoom_3x_image;

    private RelativeLayout popup_zoom_4x;

    private ImageView popup_zoom_4x_select;

    private TextView popup_zoom_4x_image;

    private RelativeLayout popup_zoom_5x;

    private ImageView popup_zoom_5x_select;

    private TextView popup_zoom_5x_image;

    private RelativeLayout popup_zoom_6x;

    private ImageView popup_zoom_6x_select;

    private TextView popup_zoom_6x_image;

    /**
     * Last zoom level known locally. A tap or a ZoomEvent sets it, and it starts at 1x.
     */
    private RAConfig.Zoom mZoom = RAConfig.Zoom.ZOOM_1X;

    /**
     * Stores the tapped level, sends it only while connected (otherwise shows a tip), and closes
     * the popup in both cases.
     */
    private View.OnClickListener mPopupZoomWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.popup_zoom_1x:
                    mZoom = RAConfig.Zoom.ZOOM_1X;
                    break;
                case R.id.popup_zoom_2x:
                    mZoom = RAConfig.Zoom.ZOOM_2X;
                    break;
                case R.id.popup_zoom_3x:
                    mZoom = RAConfig.Zoom.ZOOM_3X;
                    break;
                case R.id.popup_zoom_4x:
                    mZoom = RAConfig.Zoom.ZOOM_4X;
                    break;
                case R.id.popup_zoom_5x:
                    mZoom = RAConfig.Zoom.ZOOM_5X;
                    break;
                case R.id.popup_zoom_6x:
                    mZoom = RAConfig.Zoom.ZOOM_6X;
                    break;
            }
            if(mSocketService != null && mSocketService.isConnect()){
                mSocketService.setZoomParameter(mZoom);
            }else{
                tipFailed(R.string.config_confirm_failed_notconnected);
            }
            mPopupZoomWindowView.dismiss();
        }
    };

    /**
     * Builds the zoom popup once, using a context in the saved language and a width of three base
     * widths. Every call, new or not, ends by refreshing the marks.
     */
    private void makePopupZoomWindowView(){
        if(mPopupZoomWindowView == null) {
            mPopupZoomWindowView = new CommonPopupWindow.Builder(XHelper.getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_zoom_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(mPopupWindowBaseWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .create();
            mPopupZoomWindowView.setFocusable(true);
            View view = mPopupZoomWindowView.getContentView();

            popup_zoom_layout = view.findViewById(R.id.popup_zoom_layout);
            // Gives every child row the height (baseHeight - 20) / 8; a base height of 820 px
            // gives 100 px rows. The listener removes itself the first time layout params exist.
            popup_zoom_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_zoom_layout.getLayoutParams() != null) {
                        popup_zoom_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int height = (int) ((mPopupWindowBaseHeight - 20) / 8f);
                        for (int index = 0; index < popup_zoom_layout.getChildCount(); index++) {
                            View view = popup_zoom_layout.getChildAt(index);
                            ViewGroup.LayoutParams layout_params = view.getLayoutParams();
                            if (layout_params == null) {
                                // A child without params gets MATCH_PARENT-width params whose 0
                                // height is overwritten on the next line.
                                layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                            }
                            layout_params.height = height;
                            view.setLayoutParams(layout_params);
                        }
                    }
                }
            });

            popup_zoom_1x = view.findViewById(R.id.popup_zoom_1x);
            popup_zoom_1x_select = view.findViewById(R.id.popup_zoom_1x_select);
            popup_zoom_1x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_1x_image = view.findViewById(R.id.popup_zoom_1x_image);
            // Keeps each TextView child of the 1x row square, as wide and tall as the row. This
            // listener is never removed, so it runs again on every layout pass of the tree.
            popup_zoom_1x.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_zoom_1x.getLayoutParams() != null) {
                        for (int index = 0; index < popup_zoom_1x.getChildCount(); index++) {
                            View view = popup_zoom_1x.getChildAt(index);
                            if(view instanceof TextView) {
                                if (view.getLayoutParams() != null) {
                                    ViewGroup.LayoutParams layout_params = view.getLayoutParams();
                                    layout_params.width = popup_zoom_1x.getHeight();
                                    layout_params.height = popup_zoom_1x.getHeight();
                                    view.setLayoutParams(layout_params);
                                }
                            }
                        }
                    }
                }
            });
            popup_zoom_2x = view.findViewById(R.id.popup_zoom_2x);
            popup_zoom_2x_select = view.findViewById(R.id.popup_zoom_2x_select);
            popup_zoom_2x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_2x_image = view.findViewById(R.id.popup_zoom_2x_image);
            // Same square sizing for the 2x row's TextView children, applied again on every layout
            // pass.
            popup_zoom_2x.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_zoom_2x.getLayoutParams() != null) {
                        for (int index = 0; index < popup_zoom_2x.getChildCount(); index++) {
                            View view = popup_zoom_2x.getChildAt(index);
                            if(view instanceof TextView) {
                                if (view.getLayoutParams() != null) {
                                    ViewGroup.LayoutParams layout_params = view.getLayoutParams();
                                    layout_params.width = popup_zoom_2x.getHeight();
                                    layout_params.height = popup_zoom_2x.getHeight();
                                    view.setLayoutParams(layout_params);
                                }
                            }
                        }
                    }
                }
            });

            popup_zoom_3x = view.findViewById(R.id.popup_zoom_3x);
            popup_zoom_3x_select = view.findViewById(R.id.popup_zoom_3x_select);
            popup_zoom_3x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_3x_image = view.findViewById(R.id.popup_zoom_3x_image);
            // Same square sizing for the 3x row.
            popup_zoom_3x.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_zoom_3x.getLayoutParams() != null) {
                        for (int index = 0; index < popup_zoom_3x.getChildCount(); index++) {
                            View view = popup_zoom_3x.getChildAt(index);
                            if(view instanceof TextView) {
                                if (view.getLayoutParams() != null) {
                                    ViewGroup.LayoutParams layout_params = view.getLayoutParams();
                                    layout_params.width = popup_zoom_3x.getHeight();
                                    layout_params.height = popup_zoom_3x.getHeight();
                                    view.setLayoutParams(layout_params);
                                }
                            }
                        }
                    }
                }
            });

            popup_zoom_4x = view.findViewById(R.id.popup_zoom_4x);
            popup_zoom_4x_select = view.findViewById(R.id.popup_zoom_4x_select);
            popup_zoom_4x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_4x_image = view.findViewById(R.id.popup_zoom_4x_image);
            // Same square sizing for the 4x row.
            popup_zoom_4x.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_zoom_4x.getLayoutParams() != null) {
                        for (int index = 0; index < popup_zoom_4x.getChildCount(); index++) {
                            View view = popup_zoom_4x.getChildAt(index);
                            if(view instanceof TextView) {
                                if (view.getLayoutParams() != null) {
                                    ViewGroup.LayoutParams layout_params = view.getLayoutParams();
                                    layout_params.width = popup_zoom_4x.getHeight();
                                    layout_params.height = popup_zoom_4x.getHeight();
                                    view.setLayoutParams(layout_params);
                                }
                            }
                        }
                    }
                }
            });

            popup_zoom_5x = view.findViewById(R.id.popup_zoom_5x);
            popup_zoom_5x_select = view.findViewById(R.id.popup_zoom_5x_select);
            popup_zoom_5x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_5x_image = view.findViewById(R.id.popup_zoom_5x_image);
            // Same square sizing for the 5x row.
            popup_zoom_5x.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_zoom_5x.getLayoutParams() != null) {
                        for (int index = 0; index < popup_zoom_5x.getChildCount(); index++) {
                            View view = popup_zoom_5x.getChildAt(index);
                            if(view instanceof TextView) {
                                if (view.getLayoutParams() != null) {
                                    ViewGroup.LayoutParams layout_params = view.getLayoutParams();
                                    layout_params.width = popup_zoom_5x.getHeight();
                                    layout_params.height = popup_zoom_5x.getHeight();
                                    view.setLayoutParams(layout_params);
                                }
                            }
                        }
                    }
                }
            });

            popup_zoom_6x = view.findViewById(R.id.popup_zoom_6x);
            popup_zoom_6x_select = view.findViewById(R.id.popup_zoom_6x_select);
            popup_zoom_6x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_6x_image = view.findViewById(R.id.popup_zoom_6x_image);
            // Same square sizing for the 6x row.
            popup_zoom_6x.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_zoom_6x.getLayoutParams() != null) {
                        for (int index = 0; index < popup_zoom_6x.getChildCount(); index++) {
                            View view = popup_zoom_6x.getChildAt(index);
                            if(view instanceof TextView) {
                                if (view.getLayoutParams() != null) {
                                    ViewGroup.LayoutParams layout_params = view.getLayoutParams();
                                    layout_params.width = popup_zoom_6x.getHeight();
                                    layout_params.height = popup_zoom_6x.getHeight();
                                    view.setLayoutParams(layout_params);
                                }
                            }
                        }
                    }
                }
            });
        }
        updatePopupZoomWindowView();
    }

    /**
     * Gives the focus icon to the single row matching mZoom and the normal icon to the other five.
     * It returns early before the popup exists, because the icon fields are still null then.
     */
    private void updatePopupZoomWindowView(){
        if(mPopupZoomWindowView == null){
            return;
        }
        popup_zoom_1x_select.setImageResource(mZoom == RAConfig.Zoom.ZOOM_1X ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        popup_zoom_2x_select.setImageResource(mZoom == RAConfig.Zoom.ZOOM_2X ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        popup_zoom_3x_select.setImageResource(mZoom == RAConfig.Zoom.ZOOM_3X ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        popup_zoom_4x_select.setImageResource(mZoom == RAConfig.Zoom.ZOOM_4X ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        popup_zoom_5x_select.setImageResource(mZoom == RAConfig.Zoom.ZOOM_5X ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        popup_zoom_6x_select.setImageResource(mZoom == RAConfig.Zoom.ZOOM_6X ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
    }

    /**
     * Asks the device for its current zoom, then builds and shows the popup. The reply arrives
     * later as a ZoomEvent and updates the marks in place.
     */
    private void showPopupZoomWindowView(){
        if(mPopupWindowBaseWidth <= 0 || mPopupWindowBaseHeight <= 0){
            return;
        }
        mSocketService.getZoomParameter();
        makePopupZoomWindowView();
        if(mPopupZoomWindowView != null && !mPopupZoomWindowView.isShowing()) {
            // Places the popup to the left of the right menu and raised by the base height. With a
            // 120 x 820 px base the popup is 360 px wide, at x offset -370 and y offset -810.
            mPopupZoomWindowView.showAsDropDown(mHomeRightMenuRoot,
                    -mPopupWindowBaseWidth * 3 - 10,
                    10 - mPopupWindowBaseHeight,
                    Gravity.LEFT);
        }
    }

    private LinearLayout mPopupFocusingLayout;

    private ImageView mPopupFocusingLowerView;

    private ImageView mPopupFocusingPlusView;

    private CommonPopupWindow mPopupFocusingWindowView;

    /**
     * Shows the focusing popup at the same position as the other menus. Unlike zoom, it sends no
     * query first, because focusing has no stored state.
     */
    private void showPopupFocusingWindowView(){
        if(mPopupWindowBaseWidth <= 0 || mPopupWindowBaseHeight <= 0){
            return;
        }
        makePopupFocusingWindowView();
        if(mPopupFocusingWindowView != null && !mPopupFocusingWindowView.isShowing()) {
            mPopupFocusingWindowView.showAsDropDown(mHomeRightMenuRoot,
                    -mPopupWindowBaseWidth * 3 - 10,
                    10 - mPopupWindowBaseHeight,
                    Gravity.LEFT);
        }
    }

    /**
     * Builds the focusing popup once, with two press-and-hold buttons that send focusing commands
     * while touched.
     */
    private void makePopupFocusingWindowView(){
        if(mPopupFocusingWindowView == null) {
            mPopupFocusingWindowView = new CommonPopupWindow.Builder(XHelper.getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_focusing_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(mPopupWindowBaseWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .create();
            mPopupFocusingWindowView.setFocusable(true);
            View view = mPopupFocusingWindowView.getContentView();
            mPopupFocusingLayout = view.findViewById(R.id.popup_focusing_layout);
            mPopupFocusingLowerView = view.findViewById(R.id.popup_focusing_lower);
            // Press and hold: ACTION_DOWN starts focusing toward lower and ACTION_UP or
            // ACTION_CANCEL sends FOCUSING_STOP. Returning true keeps the ACTION_UP events
            // arriving. The plus button below works the same way.
            mPopupFocusingLowerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mPopupFocusingLowerView.setImageResource(R.mipmap.ic_popup_focusing_lower_focus);
                        if(!checkConnectDevice()){
                            tipFailed(R.string.connection_device_failed);
                        }else {
                            mSocketService.focusingControlDevice(RAConfig.FOCUSING.FOCUSING_LOWER);
                        }
                    } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mPopupFocusingLowerView.setImageResource(R.mipmap.ic_popup_focusing_lower_normal);
                        if(checkConnectDevice()){
                            mSocketService.focusingControlDevice(RAConfig.FOCUSING.FOCUSING_STOP);
                        }
                    }
                    return true;
                }
            });
            mPopupFocusingPlusView = view.findViewById(R.id.popup_focusing_plus);
            mPopupFocusingPlusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mPopupFocusingPlusView.setImageResource(R.mipmap.ic_popup_focusing_plus_focus);
                        if(!checkConnectDevice()){
                            tipFailed(R.string.connection_device_failed);
                        }else {
                            mSocketService.focusingControlDevice(RAConfig.FOCUSING.FOCUSING_PLUS);
                        }
                    } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mPopupFocusingPlusView.setImageResource(R.mipmap.ic_popup_focusing_plus_normal);
                        if(checkConnectDevice()){
                            mSocketService.focusingControlDevice(RAConfig.FOCUSING.FOCUSING_STOP);
                        }
                    }
                    return true;
                }
            });
            // Sets the button strip to one row height, (baseHeight - 20) / 8, on its first layout
            // with params.
            mPopupFocusingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mPopupFocusingLayout.getLayoutParams() == null) {
                        return;
                    }
                    mPopupFocusingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams layoutParams = mPopupFocusingLayout.getLayoutParams();
                    layoutParams.height = (int) ((mPopupWindowBaseHeight - 20) / 8f);
                    mPopupFocusingLayout.setLayoutParams(layoutParams);
                }
            });
        }
    }

    private View mPopupImagemodeLayout;

    private View mPopupImagemodeThermal;

    private ImageView mPopupImagemodeThermalSelect;

    private View mPopupImagemodeBlend;

    private ImageView mPopupImagemodeBlendSelect;

    private View mPopupImagemodeGlimmer;

    private ImageView mPopupImagemodeGlimmerSelect;

    private View mPopupImagemodePip;

    private ImageView mPopupImagemodePipSelect;

    /**
     * Image-mode popup. It is built once and nulled on a language change.
     */
    private CommonPopupWindow mPopupImagemodeWindowView;

    /**
     * Image mode known locally. It starts at THERMAL and is replaced by a tap or an
     * ImagemodeEvent.
     */
    private RAConfig.IMAGEMODE mImagemode = RAConfig.IMAGEMODE.THERMAL;

    private View.OnClickListener mPopupImagemodeWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPopupImagemodeViewClick(view);
        }
    };

    /**
     * Checks the connection before anything else, so when disconnected the popup closes and
     * mImagemode keeps its old value.
     */
    private void onPopupImagemodeViewClick(View view){
        if(!checkConnectDevice()) {
            tipFailed(R.string.connection_device_failed);
            mPopupImagemodeWindowView.dismiss();
            return;
        }
        switch(view.getId()){
            case R.id.popup_imagemode_blend:
                mImagemode = RAConfig.IMAGEMODE.BLEND;
                break;
            case R.id.popup_imagemode_glimmer:
                mImagemode = RAConfig.IMAGEMODE.GLIMMER;
                break;
            case R.id.popup_imagemode_pip:
                mImagemode = RAConfig.IMAGEMODE.PIP;
                break;
            case R.id.popup_imagemode_thermal:
                mImagemode = RAConfig.IMAGEMODE.THERMAL;
                break;
        }
        // Sends the new mode, refreshes the marks, then closes the popup. Any ImagemodeEvent reply
        // overwrites mImagemode again.
        mSocketService.setImagemodeParameter(mImagemode);
        updatePopupImagemodeWindowView();
        mPopupImagemodeWindowView.dismiss();
    }

    /**
     * Exactly one of the four select icons shows focus, the one matching mImagemode. It returns
     * early before the popup exists.
     */
    private void updatePopupImagemodeWindowView(){
        if(mPopupImagemodeWindowView == null){
            return;
        }
        mPopupImagemodeThermalSelect.setImageResource(mImagemode == RAConfig.IMAGEMODE.THERMAL ? R.mipmap.ic_popup_imagemode_select_focus : R.mipmap.ic_popup_imagemode_select_normal);
        mPopupImagemodeBlendSelect.setImageResource(mImagemode == RAConfig.IMAGEMODE.BLEND ? R.mipmap.ic_popup_imagemode_select_focus : R.mipmap.ic_popup_imagemode_select_normal);
        mPopupImagemodeGlimmerSelect.setImageResource(mImagemode == RAConfig.IMAGEMODE.GLIMMER ? R.mipmap.ic_popup_imagemode_select_focus : R.mipmap.ic_popup_imagemode_select_normal);
        mPopupImagemodePipSelect.setImageResource(mImagemode == RAConfig.IMAGEMODE.PIP ? R.mipmap.ic_popup_imagemode_select_focus : R.mipmap.ic_popup_imagemode_select_normal);
    }

    /**
     * Asks the device for its current image mode, then builds and shows the popup at the shared
     * dropdown offset.
     */
    private void showPopupImagemodeWindowView(){
        if(mPopupWindowBaseWidth <= 0 || mPopupWindowBaseHeight <= 0){
            return;
        }
        mSocketService.getImagemodeParameter();
        makePopupImagemodeWindowView();
        if(mPopupImagemodeWindowView != null && !mPopupImagemodeWindowView.isShowing()) {
            mPopupImagemodeWindowView.showAsDropDown(mHomeRightMenuRoot,
                    -mPopupWindowBaseWidth * 3 - 10,
                    10 - mPopupWindowBaseHeight,
                    Gravity.LEFT);
        }
    }

    /**
     * Builds the image-mode popup once: it looks up the four rows and their marks, sizes the rows,
     * and sets the initial marks from mImagemode.
     */
    private void makePopupImagemodeWindowView(){
        if(mPopupImagemodeWindowView == null) {
            mPopupImagemodeWindowView = new CommonPopupWindow.Builder(XHelper.getLanguageContext(this,ShareHelper.getLanguage()))
                    .setView(R.layout.popup_imagemode_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(mPopupWindowBaseWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .create();
            mPopupImagemodeWindowView.setFocusable(true);

            View view = mPopupImagemodeWindowView.getContentView();

            mPopupImagemodeLayout = view.findViewById(R.id.popup_imagemode_layout);

            mPopupImagemodeThermal = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_thermal);
            mPopupImagemodeThermal.setOnClickListener(mPopupImagemodeWindowViewClick);
            mPopupImagemodeThermalSelect = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_thermal_select);

            mPopupImagemodeBlend = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_blend);
            mPopupImagemodeBlend.setOnClickListener(mPopupImagemodeWindowViewClick);
            mPopupImagemodeBlendSelect = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_blend_select);

            mPopupImagemodeGlimmer = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_glimmer);
            mPopupImagemodeGlimmer.setOnClickListener(mPopupImagemodeWindowViewClick);
            mPopupImagemodeGlimmerSelect = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_glimmer_select);

            mPopupImagemodePip = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_pip);
            mPopupImagemodePip.setOnClickListener(mPopupImagemodeWindowViewClick);
            mPopupImagemodePipSelect = mPopupImagemodeLayout.findViewById(R.id.popup_imagemode_pip_select);

            mPopupImagemodeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mPopupImagemodeLayout.getLayoutParams() == null) {
                        return;
                    }
                    mPopupImagemodeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Child sizing runs only when the layout is a ViewGroup. Each child gets the
                    // shared row height, and params are created for children that lack them.
                    if(mPopupImagemodeLayout instanceof ViewGroup){
                        int height = (int) ((mPopupWindowBaseHeight - 20) / 8f);
                        for(int index = 0; index < (((ViewGroup)mPopupImagemodeLayout).getChildCount()); index ++){
                            View child_view = ((ViewGroup)mPopupImagemodeLayout).getChildAt(index);
                            ViewGroup.LayoutParams layoutParams = child_view.getLayoutParams();
                            if(layoutParams == null){
                                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                            }
                            layoutParams.height = height;
                            child_view.setLayoutParams(layoutParams);
                        }
                    }
                }
            });

            // The marks start from the local mode; the device's answer may change them once it
            // arrives.
            updatePopupImagemodeWindowView();
        }
    }

    private View mPopupPaletteLayout;

    private View mPopupPaletteRainbow;

    private ImageView mPopupPaletteRainbowSelect;

    private View mPopupPaletteIron;

    private ImageView mPopupPaletteIronSelect;

    private View mPopupPaletteCool;

    private ImageView mPopupPaletteCoolSelect;

    private View mPopupPaletteWhitehot;

    private ImageView mPopupPaletteWhitehotSelect;

    private View mPopupPaletteBlackhot;

    private ImageView mPopupPaletteBlackhotSelect;

    /**
     * Palette popup. It is built once and nulled on a language change.
     */
    private CommonPopupWindow mPopupPaletteWindowView;

    /**
     * Palette known locally. It starts at RAINBOW and is replaced by a tap or a PaletteEvent.
     */
    private RAConfig.PALETTES mPalette = RAConfig.PALETTES.RAINBOW;

    private View.OnClickListener mPopupPaletteWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPopupPaletteViewClick(view);
        }
    };

    /**
     * Checks the connection first, so when disconnected the popup closes with mPalette unchanged.
     * Otherwise it sends the tapped palette, refreshes the marks and closes.
     */
    private void onPopupPaletteViewClick(View view){
        if(!checkConnectDevice()) {
            tipFailed(R.string.connection_device_failed);
            mPopupPaletteWindowView.dismiss();
            return;
        }
        switch(view.getId()){
            case R.id.popup_palette_blackhot:
                mPalette = RAConfig.PALETTES.BLACKHOT;
                break;
            case R.id.popup_palette_cool:
                mPalette = RAConfig.PALETTES.COOL;
                break;
            case R.id.popup_palette_iron:
                mPalette = RAConfig.PALETTES.IRON;
                break;
            case R.id.popup_palette_rainbow:
                mPalette = RAConfig.PALETTES.RAINBOW;
                break;
            case R.id.popup_palette_whitehot:
                mPalette = RAConfig.PALETTES.WHITEHOT;
                break;
        }
        mSocketService.setPaletteParameter(mPalette);
        updatePopupPaletteWindowView();
        mPopupPaletteWindowView.dismiss();
    }

    /**
     * Exactly one of the five select icons shows focus, the one matching mPalette. It returns
     * early before the popup exists.
     */
    private void updatePopupPaletteWindowView(){
        if(mPopupPaletteWindowView == null){
            return;
        }
        mPopupPaletteRainbowSelect.setImageResource(mPalette == RAConfig.PALETTES.RAINBOW ? R.mipmap.ic_popup_palette_select_focus : R.mipmap.ic_popup_palette_select_normal);
        mPopupPaletteIronSelect.setImageResource(mPalette == RAConfig.PALETTES.IRON ? R.mipmap.ic_popup_palette_select_focus : R.mipmap.ic_popup_palette_select_normal);
        mPopupPaletteCoolSelect.setImageResource(mPalette == RAConfig.PALETTES.COOL ? R.mipmap.ic_popup_palette_select_focus : R.mipmap.ic_popup_palette_select_normal);
        mPopupPaletteWhitehotSelect.setImageResource(mPalette == RAConfig.PALETTES.WHITEHOT ? R.mipmap.ic_popup_palette_select_focus : R.mipmap.ic_popup_palette_select_normal);
        mPopupPaletteBlackhotSelect.setImageResource(mPalette == RAConfig.PALETTES.BLACKHOT ? R.mipmap.ic_popup_palette_select_focus : R.mipmap.ic_popup_palette_select_normal);
    }

    /**
     * Asks the device for its current palette, then builds and shows the popup at the shared
     * dropdown offset.
     */
    private void showPopupPaletteWindowView(){
        if(mPopupWindowBaseWidth <= 0 || mPopupWindowBaseHeight <= 0){
            return;
        }
        mSocketService.getPaletteParameter();
        makePopupPaletteWindowView();
        if(mPopupPaletteWindowView != null && !mPopupPaletteWindowView.isShowing()) {
            mPopupPaletteWindowView.showAsDropDown(mHomeRightMenuRoot,
                    -mPopupWindowBaseWidth * 3 - 10,
                    10 - mPopupWindowBaseHeight,
                    Gravity.LEFT);
        }
    }

    /**
     * Builds the palette popup once: it looks up the five rows and their marks, sizes every row to
     * the shared height, and sets the initial marks.
     */
    private void makePopupPaletteWindowView(){
        if(mPopupPaletteWindowView == null) {
            mPopupPaletteWindowView = new CommonPopupWindow.Builder(XHelper.getLanguageContext(this,ShareHelper.getLanguage()))
                    .setView(R.layout.popup_palette_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(mPopupWindowBaseWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .create();
            mPopupPaletteWindowView.setFocusable(true);

            View view = mPopupPaletteWindowView.getContentView();

            mPopupPaletteLayout = view.findViewById(R.id.popup_palette_layout);

            mPopupPaletteRainbow = mPopupPaletteLayout.findViewById(R.id.popup_palette_rainbow);
            mPopupPaletteRainbow.setOnClickListener(mPopupPaletteWindowViewClick);
            mPopupPaletteRainbowSelect = mPopupPaletteLayout.findViewById(R.id.popup_palette_rainbow_select);

            mPopupPaletteIron = mPopupPaletteLayout.findViewById(R.id.popup_palette_iron);
            mPopupPaletteIron.setOnClickListener(mPopupPaletteWindowViewClick);
            mPopupPaletteIronSelect = mPopupPaletteLayout.findViewById(R.id.popup_palette_iron_select);

            mPopupPaletteCool = mPopupPaletteLayout.findViewById(R.id.popup_palette_cool);
            mPopupPaletteCool.setOnClickListener(mPopupPaletteWindowViewClick);
            mPopupPaletteCoolSelect = mPopupPaletteLayout.findViewById(R.id.popup_palette_cool_select);

            mPopupPaletteWhitehot = mPopupPaletteLayout.findViewById(R.id.popup_palette_whitehot);
            mPopupPaletteWhitehot.setOnClickListener(mPopupPaletteWindowViewClick);
            mPopupPaletteWhitehotSelect = mPopupPaletteLayout.findViewById(R.id.popup_palette_whitehot_select);

            mPopupPaletteBlackhot = mPopupPaletteLayout.findViewById(R.id.popup_palette_blackhot);
            mPopupPaletteBlackhot.setOnClickListener(mPopupPaletteWindowViewClick);
            mPopupPaletteBlackhotSelect = mPopupPaletteLayout.findViewById(R.id.popup_palette_blackhot_select);

            mPopupPaletteLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mPopupPaletteLayout.getLayoutParams() == null) {
                        return;
                    }
                    mPopupPaletteLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(mPopupPaletteLayout instanceof ViewGroup){
                        // Same row-height formula as the other popups: (baseHeight - 20) / 8, so
                        // 820 px gives 100.
                        int height = (int) ((mPopupWindowBaseHeight - 20)/ 8f);
                        for(int index = 0; index < (((ViewGroup)mPopupPaletteLayout).getChildCount()); index ++){
                            View child_view = ((ViewGroup)mPopupPaletteLayout).getChildAt(index);
                            ViewGroup.LayoutParams layoutParams = child_view.getLayoutParams();
                            if(layoutParams == null){
                                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                            }
                            layoutParams.height = height;
                            child_view.setLayoutParams(layoutParams);
                        }
                    }
                }
            });
            updatePopupPaletteWindowView();
        }
    }

    private View mPopupSettingLayout;

    private View mPopupSettingLanguageEnglish;

    private ImageView mPopupSettingLanguageEnglishSelect;

    private View mPopupSettingLanguageRussian;

    private ImageView mPopupSettingLanguageRussianSelect;

    private View mPopupSettingLanguageChinese;

    private ImageView mPopupSettingLanguageChineseSelect;

    private View mPopupSettingLanguagePolish;

    private ImageView mPopupSettingLanguagePolishSelect;

    private View mPopupSettingVersion;

    private View mPopupSettingSearch;

    private View mPopupSettingDevices;

    private View mPopupSettingSynctime;

    /**
     * Settings popup. It is built once and nulled on a language change, which also closes it.
     */
    private CommonPopupWindow mPopupSettingWindowView;

    private View popup_settings_distance;

    private View popup_settings_distance_single_layout;
    private View popup_settings_distance_single_next;

    private View popup_settings_distance_continuous_layout;
    private ImageView popup_settings_distance_continuous_next;

    /**
     * Set from ShareHelper when the activity object is created and re-read in initLanguage. A
     * settings tap changes it, and updateAppLanguageView saves it.
     */
    private RAConfig.LANGUAGE mLanguage = ShareHelper.getLanguage();

    private View.OnClickListener mPopupSettingWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPopupSettingViewClick(view);
        }
    };

    /**
     * Handles the settings rows in groups, and each group returns after its work. Search and
     * devices close the popup; a language tap depends on updateAppLanguageView to close it; sync
     * time, version and the two distance rows close it themselves.
     */
    private void onPopupSettingViewClick(View view){
        if(view.getId() == R.id.popup_setting_search || view.getId() == R.id.popup_setting_devices) {
            if(view.getId() == R.id.popup_setting_search) {
                show("搜索设备");
                // A search tap is ignored while one is already running or the service is unbound.
                if (mSearchService != null && !mSearchService.isSearch()) {
                    mSearchService.searchDevice();
                }
            }else if(view.getId() == R.id.popup_setting_devices) {
                show("显示所有设备");
                showPopupDevicesWindowView();
            }
            mPopupSettingWindowView.dismiss();
            return;
        }
        if(view.getId() == R.id.popup_setting_language_english || view.getId() == R.id.popup_setting_language_russian
                || view.getId() == R.id.popup_setting_language_chinese || view.getId() == R.id.popup_setting_language_polish){
            if(view.getId() == R.id.popup_setting_language_english){
                mLanguage = RAConfig.LANGUAGE.L_ENGLISH;
            }else if(view.getId() == R.id.popup_setting_language_russian){
                mLanguage = RAConfig.LANGUAGE.L_RUSSIAN;
            }else if(view.getId() == R.id.popup_setting_language_chinese){
                mLanguage = RAConfig.LANGUAGE.L_CHINESE;
            }else if(view.getId() == R.id.popup_setting_language_polish){
                mLanguage = RAConfig.LANGUAGE.L_POLISH;
            }
            updateAppLanguageView();
            return;
        }
        if(view.getId() == R.id.popup_setting_synctime){
            if(!checkConnectDevice()){
                tipFailed(R.string.connection_device_failed);
            }else{
                mSocketService.syncDeviceTime();
            }
            mPopupSettingWindowView.dismiss();
            return;
        }
        if(view.getId() == R.id.popup_setting_version){
            mPopupSettingWindowView.dismiss();
            // The popup closes before the dialog opens, and the version text is formatted into the
            // localized message.
            String message = String.format(getStringValue(R.string.popup_setting_version_message), "1.0.0.18.7");

            show_message_dialog(getStringValue(R.string.popup_setting_version_title),
                    message,
                    getStringValue(R.string.popup_setting_version_ok),
                    null,
                    getStringValue(R.string.popup_setting_version_cancel),
                    null,true);
            return;
        }
        // Requests a single distance reading, whose result appears as a tip. The continuous branch
        // below feeds the overlay through ContinuousDistanceEvent instead.
        if(view.getId()==R.id.popup_settings_distance_single_layout){
            if(mSocketService!=null&&mSocketService.isConnect()) {
                mSocketService.getDeviceSingleDistance();
            }else {
                tipFailed(R.string.connection_device_failed);
            }
            mPopupSettingWindowView.dismiss();
        }else  if(view.getId()==R.id.popup_settings_distance_continuous_layout){
            if(mSocketService!=null&&mSocketService.isConnect()) {
                mSocketService.getDeviceContinuousDistance();
            }else {
                tipFailed(R.string.connection_device_failed);
            }
            mPopupSettingWindowView.dismiss();
        }
    }

    /**
     * Marks the active language among the four choices. It returns early before the popup exists.
     */
    private void updatePopupSettingWindowView(){
        if(mPopupSettingWindowView == null){
            return;
        }
        mPopupSettingLanguageEnglishSelect.setImageResource(mLanguage == RAConfig.LANGUAGE.L_ENGLISH ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        mPopupSettingLanguageRussianSelect.setImageResource(mLanguage == RAConfig.LANGUAGE.L_RUSSIAN ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        mPopupSettingLanguageChineseSelect.setImageResource(mLanguage == RAConfig.LANGUAGE.L_CHINESE ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
        mPopupSettingLanguagePolishSelect.setImageResource(mLanguage == RAConfig.LANGUAGE.L_POLISH ? R.mipmap.ic_popup_setting_select_focus : R.mipmap.ic_popup_setting_select_normal);
    }

    /**
     * Shows the settings popup at the shared dropdown offset. It sends no device query, because
     * its state is the local language.
     */
    private void showPopupSettingWindowView(){
        if(mPopupWindowBaseWidth <= 0 || mPopupWindowBaseHeight <= 0){
            return;
        }
        makePopupSettingWindowView();
        if(mPopupSettingWindowView != null && !mPopupSettingWindowView.isShowing()) {
            mPopupSettingWindowView.showAsDropDown(mHomeRightMenuRoot,
                    -mPopupWindowBaseWidth * 3 - 10,
                    10 - mPopupWindowBaseHeight,
                    Gravity.LEFT);
        }
    }

    /**
     * Builds the settings popup once, with a context in the saved language, and wires every row to
     * one click handler.
     */
    private void makePopupSettingWindowView(){
        if(mPopupSettingWindowView == null) {
            mPopupSettingWindowView = new CommonPopupWindow.Builder(XHelper.getLanguageContext(this,ShareHelper.getLanguage()))
                    .setView(R.layout.popup_settings_layout)
                    .setBackGroundLevel(1.0f)
                    .setWidthAndHeight(mPopupWindowBaseWidth * 3, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .create();
            mPopupSettingWindowView.setFocusable(true);

            View view = mPopupSettingWindowView.getContentView();

            mPopupSettingLayout = view.findViewById(R.id.popup_setting_layout);

            mPopupSettingSearch = mPopupSettingLayout.findViewById(R.id.popup_setting_search);
            mPopupSettingSearch.setOnClickListener(mPopupSettingWindowViewClick);

            mPopupSettingDevices = mPopupSettingLayout.findViewById(R.id.popup_setting_devices);
            mPopupSettingDevices.setOnClickListener(mPopupSettingWindowViewClick);

            mPopupSettingSynctime = mPopupSettingLayout.findViewById(R.id.popup_setting_synctime);
            mPopupSettingSynctime.setOnClickListener(mPopupSettingWindowViewClick);

            popup_settings_distance=mPopupSettingLayout.findViewById(R.id.popup_settings_distance);
            popup_settings_distance_single_layout=mPopupSettingLayout.findViewById(R.id.popup_settings_distance_single_layout);
            popup_settings_distance_single_next = mPopupSettingLayout.findViewById(R.id.popup_settings_distance_single_next);
            // Sizes the single-distance arrow icon to half its row's layout-params height, so a
            // 100 px row gives a 50 x 50 icon. It is skipped while the row is GONE and stays
            // registered for later layout passes.
            popup_settings_distance_single_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_settings_distance_single_layout.getVisibility() != View.GONE && popup_settings_distance_single_layout.getLayoutParams() != null && popup_settings_distance_single_next.getLayoutParams() != null) {
                        ViewGroup.LayoutParams layoutParams = popup_settings_distance_single_next.getLayoutParams();
                        layoutParams.width = layoutParams.height = (int)(popup_settings_distance_single_layout.getLayoutParams().height * 0.5f);
                        popup_settings_distance_single_next.setLayoutParams(layoutParams);
                    }
                }
            });
            popup_settings_distance_single_layout.setOnClickListener(mPopupSettingWindowViewClick);
            popup_settings_distance_continuous_layout=mPopupSettingLayout.findViewById(R.id.popup_settings_distance_continuous_layout);
            popup_settings_distance_continuous_next = mPopupSettingLayout.findViewById(R.id.popup_settings_distance_continuous_next);
            // Same half-height sizing for the continuous-distance arrow icon.
            popup_settings_distance_continuous_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_settings_distance_continuous_layout.getVisibility() != View.GONE && popup_settings_distance_continuous_layout.getLayoutParams() != null && popup_settings_distance_continuous_next.getLayoutParams() != null) {
                        ViewGroup.LayoutParams layoutParams = popup_settings_distance_continuous_next.getLayoutParams();
                        layoutParams.width = layoutParams.height = (int)(popup_settings_distance_continuous_layout.getLayoutParams().height * 0.5f);
                        popup_settings_distance_continuous_next.setLayoutParams(layoutParams);
                    }
                }
            });
            popup_settings_distance_continuous_layout.setOnClickListener(mPopupSettingWindowViewClick);

            mPopupSettingLanguageEnglish = mPopupSettingLayout.findViewById(R.id.popup_setting_language_english);
            mPopupSettingLanguageEnglish.setOnClickListener(mPopupSettingWindowViewClick);
            mPopupSettingLanguageEnglishSelect = mPopupSettingLayout.findViewById(R.id.popup_setting_language_english_select);

            mPopupSettingLanguageRussian = mPopupSettingLayout.findViewById(R.id.popup_setting_language_russian);
            mPopupSettingLanguageRussian.setOnClickListener(mPopupSettingWindowViewClick);
            mPopupSettingLanguageRussianSelect = mPopupSettingLayout.findViewById(R.id.popup_setting_language_russian_select);

            mPopupSettingLanguageChinese = mPopupSettingLayout.findViewById(R.id.popup_setting_language_chinese);
            mPopupSettingLanguageChinese.setOnClickListener(mPopupSettingWindowViewClick);
            mPopupSettingLanguageChineseSelect = mPopupSettingLayout.findViewById(R.id.popup_setting_language_chinese_select);

            mPopupSettingLanguagePolish = mPopupSettingLayout.findViewById(R.id.popup_setting_language_polish);
            mPopupSettingLanguagePolish.setOnClickListener(mPopupSettingWindowViewClick);
            mPopupSettingLanguagePolishSelect = mPopupSettingLayout.findViewById(R.id.popup_setting_language_polish_select);

            mPopupSettingVersion = mPopupSettingLayout.findViewById(R.id.popup_setting_version);
            mPopupSettingVersion.setOnClickListener(mPopupSettingWindowViewClick);

            // Waits for a non-zero measured size rather than for layout params, then applies the
            // shared row height to every direct child once.
            mPopupSettingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if(mPopupSettingLayout.getMeasuredWidth() * mPopupSettingLayout.getMeasuredHeight()>0) {
                        mPopupSettingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (mPopupSettingLayout instanceof ViewGroup) {
                            int height = (int) ((mPopupWindowBaseHeight - 20) / 8f);
                            for (int index = 0; index < (((ViewGroup) mPopupSettingLayout).getChildCount()); index++) {
                                View child_view = ((ViewGroup) mPopupSettingLayout).getChildAt(index);
                                ViewGroup.LayoutParams layoutParams = child_view.getLayoutParams();
                                if (layoutParams == null) {
                                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                }
                                layoutParams.height = height;
                                child_view.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            });
            updatePopupSettingWindowView();
        }
    }

    /**
     * Device list shown as a DialogX BottomDialog rather than a popup window. It is built once and
     * nulled on a language change.
     */
    private BottomDialog mPopupDevicesWindowView;

    private ListView mPopupDeviceListView;

    private View mPopupDevicesRoot;

    private View mPopupDevicesSearch;

    private View mPopupDevicesSettings;

    /**
     * Null until the device dialog binds its layout. The search-end and connection handlers check
     * for null before updating it.
     */
    private DevicesAdapter mPopupDevicesAdapter;

    /**
     * Height of the whole dialog, 60% of the base height. The list height below subtracts the
     * button strip from it.
     */
    private int mPopupDevicesRootHeight;

    private int mPopupDevicesListViewHeight;

    private View.OnClickListener mPopupDevicesWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPopupDevicesViewClick(view);
        }
    };

    /**
     * The search button leaves the dialog open so new results can appear in it. The settings
     * button needs a connection and replaces this dialog with the config dialog.
     */
    private void onPopupDevicesViewClick(View view){
        switch(view.getId()){
            case R.id.popup_devices_search:
                if (mSearchService != null && !mSearchService.isSearch()) {
                    mSearchService.searchDevice();
                }
                break;
            case R.id.popup_devices_settings:
                if(!checkConnectDevice()){
                    tipFailed(R.string.connection_device_failed);
                    mPopupDevicesWindowView.dismiss();
                    return;
                }
                showPopupConfigWindowView();
                mPopupDevicesWindowView.dismiss();
                break;
        }
    }

    /**
     * Builds the device dialog if needed and shows it only when it is not already showing.
     */
    private void showPopupDevicesWindowView(){
        if(mPopupWindowBaseWidth <= 0 || mPopupWindowBaseHeight <= 0){
            return;
        }
        makePopupDevicesWindowView();
        if(mPopupDevicesWindowView != null && !mPopupDevicesWindowView.isShow()) {
            mPopupDevicesWindowView.show();
        }
    }

    /**
     * BottomDialog.build only creates the dialog. The view lookups, size setup and adapter
     * creation in onBind run once DialogX binds the layout.
     */
    private void makePopupDevicesWindowView(){
        if(mPopupDevicesWindowView == null) {
            mPopupDevicesWindowView = BottomDialog.build(new OnBindView<BottomDialog>(R.layout.popup_devices_layout) {
                @Override
                public void onBind(BottomDialog dialog, View v) {
                    mPopupDevicesRoot = v;
                    mPopupDeviceListView = mPopupDevicesRoot.findViewById(R.id.popup_devices_listview);
                    mPopupDevicesSearch = mPopupDevicesRoot.findViewById(R.id.popup_devices_search);
                    mPopupDevicesSettings = mPopupDevicesRoot.findViewById(R.id.popup_devices_settings);

                    mPopupDevicesSearch.setOnClickListener(mPopupDevicesWindowViewClick);
                    mPopupDevicesSettings.setOnClickListener(mPopupDevicesWindowViewClick);

                    // The dialog is 60% of the base height, and the list gets what remains after
                    // the button strip; a base of 820 px gives 492 px, and with a 60 px button
                    // dimension the list is 432 px.
                    mPopupDevicesRootHeight = (int) (mPopupWindowBaseHeight * 0.6f);
                    mPopupDevicesListViewHeight = mPopupDevicesRootHeight - getResources().getDimensionPixelSize(R.dimen.popup_devices_button_height);

                    mPopupDevicesRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mPopupDevicesRoot.getMeasuredWidth() * mPopupDevicesRoot.getMeasuredHeight() <=0 ||mPopupDevicesRoot.getLayoutParams() == null) {
                                return;
                            }
                            mPopupDevicesRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ViewGroup.LayoutParams layoutParams = mPopupDevicesRoot.getLayoutParams();
                            layoutParams.height = mPopupDevicesRootHeight;
                            mPopupDevicesRoot.setLayoutParams(layoutParams);
                        }
                    });
                    mPopupDeviceListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mPopupDeviceListView.getLayoutParams() == null) {
                                return;
                            }
                            mPopupDeviceListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ViewGroup.LayoutParams layoutParams = mPopupDeviceListView.getLayoutParams();
                            layoutParams.height = mPopupDevicesListViewHeight;
                            mPopupDeviceListView.setLayoutParams(layoutParams);
                        }
                    });

                    // The adapter reads the service's search results and the list height, and
                    // marks the currently connected device.
                    mPopupDevicesAdapter = new DevicesAdapter(HomeActivity.this, mSearchService.getSearchDevices(), mPopupDevicesListViewHeight);
                    mPopupDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
                    mPopupDeviceListView.setAdapter(mPopupDevicesAdapter);
                    // Empty-host rows are ignored. Tapping the connected device only closes the
                    // dialog. Any other device stops recording, releases the player, closes the
                    // dialog and connects with the flag false.
                    mPopupDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            RemoteDevice remoteDevice = (RemoteDevice)mPopupDevicesAdapter.getItem(position);
                            if(TextUtils.isEmpty(remoteDevice.host)){
                                show("点击空设备名选项，不处理");
                                return;
                            }
                            if(mSocketService != null){
                                // Devices are matched by host string, so a new search result for
                                // the same host counts as already connected.
                                if(mSocketService.getConnectionDevice() != null && mSocketService.getConnectionDevice().host.equals(remoteDevice.host)){
                                    mPopupDevicesWindowView.dismiss();
                                    return;
                                }
                                stopRecord();
                                mFFMpegHelper.release();
                                mPopupDevicesWindowView.dismiss();
                                mSocketService.connectDevice(remoteDevice, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Network config dialog, built once, then filled by the connmode reply and by the user's
     * input.
     */
    private BottomDialog mPopupConfigWindowView;

    private View mPopupConfigAp;

    private ImageView mPopupConfigApSelect;

    private View mPopupConfigApInput;

    private EditText mPopupConfigApssidInput;

    private EditText mPopupConfigAppwdInput;

    private View mPopupConfigSta;

    private ImageView mPopupConfigStaSelect;

    private View mPopupConfigStaInput;

    private EditText mPopupConfigStassidInput;

    private EditText mPopupConfigStapwdInput;

    private View mPopupConfigConfirm;

    private View mPopupConfigCancel;

    /**
     * Mode chosen in the dialog. The AP/STA rows toggle it and it decides which fields the confirm
     * step reads.
     */
    private RAConfig.CONNMODE mConnmode = RAConfig.CONNMODE.STA;

    /**
     * Mode last reported by the device. Only ConnmodeEvent sets it, so toggling AP/STA leaves it
     * unchanged, and the unchanged-settings check compares against it.
     */
    private RAConfig.CONNMODE mDeviceConnmode = RAConfig.CONNMODE.STA;

    /**
     * Last reported AP and STA credentials with spaces removed. They stay empty strings until the
     * first report and may become null if the device reports null.
     */
    private String mConnmodeApssid = "";

    private String mConnmodeAppwd = "";

    private String mConnmodeStassid = "";

    private String mConnmodeStapwd = "";

    private View.OnClickListener mPopupConfigWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPopupConfigViewClick(view);
        }
    };

    /**
     * The AP/STA rows change only local state and which inputs are visible; nothing is sent until
     * confirm.
     */
    private void onPopupConfigViewClick(View view){
        switch(view.getId()){
            case R.id.popup_config_ap:
            case R.id.popup_config_sta:
                if(view.getId() == R.id.popup_config_ap){
                    mConnmode = RAConfig.CONNMODE.AP;
                }else{
                    mConnmode = RAConfig.CONNMODE.STA;
                }
                updatePopupConfigWindowView();
                break;
            case R.id.popup_config_confirm:
                onPopupConfigConfirmClick();
                break;
            case R.id.popup_config_cancel:
                mPopupConfigWindowView.dismiss();
                break;
        }
    }

    /**
     * Validates the fields for the chosen mode. If they match what the device reported and the
     * device is already in that mode, nothing is sent; otherwise the settings are sent. The dialog
     * closes on every path except a validation failure.
     */
    private void onPopupConfigConfirmClick(){
        String ssid,pwd;
        if(mConnmode == RAConfig.CONNMODE.AP){
            ssid = mPopupConfigApssidInput.getText().toString().trim();
            pwd = mPopupConfigAppwdInput.getText().toString().trim();
        }else{
            ssid = mPopupConfigStassidInput.getText().toString().trim();
            pwd = mPopupConfigStapwdInput.getText().toString().trim();
        }
        if(TextUtils.isEmpty(ssid)){
            tipFailed(R.string.config_confirm_failed_ssid);
            return;
        }

        // The SSID limit is 32 bytes, not characters: getBytes uses the platform default charset,
        // UTF-8 on Android, so 11 CJK characters (33 bytes) fail while 32 ASCII letters pass.
        if(ssid.getBytes().length>32) {
            tipFailed(R.string.config_confirm_failed_ssid_2);
            return;
        }

        // An empty password is accepted. Otherwise it must be 8 to 16 characters long, so 7 fails
        // and 16 passes.
        if(!TextUtils.isEmpty(pwd) && (pwd.length() < 8 || pwd.length() > 16)){
            tipFailed(R.string.config_confirm_failed_pwd);
            return;
        }
        // Matching fields and an unchanged device mode mean there is nothing to send, so the
        // dialog just closes.
        if(mConnmode == RAConfig.CONNMODE.AP) {
            if(ssid.equals(mConnmodeApssid) && pwd.equals(mConnmodeAppwd) && mDeviceConnmode == RAConfig.CONNMODE.AP){
                mPopupConfigWindowView.dismiss();
                return;
            }
        }else{
            if(ssid.equals(mConnmodeStassid) && pwd.equals(mConnmodeStapwd) && mDeviceConnmode == RAConfig.CONNMODE.STA){
                mPopupConfigWindowView.dismiss();
                return;
            }
        }
        // The connection is checked only after validation, so input errors are reported even while
        // disconnected.
        if(!checkConnectDevice()){
            tipFailed(R.string.config_confirm_failed_notconnected);
        }else{
            mSocketService.setConnmodeParameter(mConnmode, ssid, pwd);
        }
        mPopupConfigWindowView.dismiss();
    }

    /**
     * Shows the focus mark and input fields for the chosen mode only. It returns early before the
     * dialog exists.
     */
    private void updatePopupConfigWindowView(){
        if(mPopupConfigWindowView == null){
            return;
        }
        mPopupConfigApSelect.setImageResource(mConnmode == RAConfig.CONNMODE.AP ? R.mipmap.ic_popup_config_select_focus : R.mipmap.ic_popup_config_select_normal);
        mPopupConfigStaSelect.setImageResource(mConnmode == RAConfig.CONNMODE.STA ? R.mipmap.ic_popup_config_select_focus : R.mipmap.ic_popup_config_select_normal);
        mPopupConfigApInput.setVisibility(mConnmode == RAConfig.CONNMODE.AP ? View.VISIBLE : View.GONE);
        mPopupConfigStaInput.setVisibility(mConnmode == RAConfig.CONNMODE.STA ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the reported credentials into all four fields. Each setText passes through
     * mConfigInputTextWatcher.
     */
    private void updatePopupConfigConnmodeInputView(){
        if(mPopupConfigWindowView == null){
            return;
        }
        mPopupConfigApssidInput.setText(mConnmodeApssid);
        mPopupConfigAppwdInput.setText(mConnmodeAppwd);

        mPopupConfigStassidInput.setText(mConnmodeStassid);
        mPopupConfigStapwdInput.setText(mConnmodeStapwd);
    }

    /**
     * Asks the device for its connection settings, then builds and shows the dialog. The reply
     * fills the fields through onConnmodeEvent.
     */
    private void showPopupConfigWindowView(){
        if(mPopupWindowBaseWidth <= 0 || mPopupWindowBaseHeight <= 0){
            return;
        }

        mSocketService.getConnmodeParameter();
        makePopupConfigWindowView();
        if(mPopupConfigWindowView != null && !mPopupConfigWindowView.isShow()) {
            mPopupConfigWindowView.show();
        }
    }

    /**
     * Builds the config dialog once. In onBind it attaches the space-stripping watcher to all four
     * fields and fills them from the current local state.
     */
    private void makePopupConfigWindowView(){
        if(mPopupConfigWindowView == null) {
            mPopupConfigWindowView = BottomDialog.build(new OnBindView<BottomDialog>(R.layout.popup_config_layout) {
                @Override
                public void onBind(BottomDialog dialog, View v) {
                    mPopupConfigAp = v.findViewById(R.id.popup_config_ap);
                    mPopupConfigAp.setOnClickListener(mPopupConfigWindowViewClick);
                    mPopupConfigApSelect = v.findViewById(R.id.popup_config_ap_select);

                    mPopupConfigSta = v.findViewById(R.id.popup_config_sta);
                    mPopupConfigSta.setOnClickListener(mPopupConfigWindowViewClick);
                    mPopupConfigStaSelect = v.findViewById(R.id.popup_config_sta_select);

                    mPopupConfigApInput = v.findViewById(R.id.popup_config_ap_inputlayout);
                    mPopupConfigApssidInput = v.findViewById(R.id.popup_config_ap_ssid_input);
                    mPopupConfigAppwdInput = v.findViewById(R.id.popup_config_ap_pwd_input);
                    mPopupConfigApssidInput.addTextChangedListener(mConfigInputTextWatcher);
                    mPopupConfigAppwdInput.addTextChangedListener(mConfigInputTextWatcher);

                    mPopupConfigStaInput = v.findViewById(R.id.popup_config_sta_inputlayout);
                    mPopupConfigStassidInput = v.findViewById(R.id.popup_config_sta_ssid_input);
                    mPopupConfigStapwdInput = v.findViewById(R.id.popup_config_sta_pwd_input);
                    mPopupConfigStassidInput.addTextChangedListener(mConfigInputTextWatcher);
                    mPopupConfigStapwdInput.addTextChangedListener(mConfigInputTextWatcher);

                    mPopupConfigConfirm = v.findViewById(R.id.popup_config_confirm);
                    mPopupConfigConfirm.setOnClickListener(mPopupConfigWindowViewClick);
                    mPopupConfigCancel = v.findViewById(R.id.popup_config_cancel);
                    mPopupConfigCancel.setOnClickListener(mPopupConfigWindowViewClick);

                    // These refreshes run inside onBind because the view fields were null when
                    // earlier ConnmodeEvents returned early.
                    updatePopupConfigWindowView();
                    updatePopupConfigConnmodeInputView();
                }
            });
        }
    }

    // Strips spaces typed into the SSID / password fields
    private TextWatcher mConfigInputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        // Removes only the first space per call, but s.replace edits the Editable, which calls
        // this watcher again, so "a b c" loses one space per pass until none remain.
        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            if (editable.indexOf(" ") != -1) {
                int j = editable.indexOf(" ");
                s.replace(j, j + 1, "");
            }
        }
    };

    @Override
    public void onRecordCode(int code) {
    }
}
