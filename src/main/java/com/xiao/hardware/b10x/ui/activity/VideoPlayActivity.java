/*
 * Plays one local video file whose path arrives in the launch intent, using a JzvdStd player.
 * onInitData checks that the path is present, non-empty and points to an existing file, and
 * otherwise shows a toast and closes. It then registers a receiver that closes the screen on a
 * broadcast action, and starts playback. Pausing the screen releases all players, and onDestroy
 * unregisters the receiver only when a path was accepted.
 */
package com.xiao.hardware.b10x.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import com.xiao.hardware.b10x.R;
import com.xiao.hardware.b10x.base.BaseActivity;

import java.io.File;

public class VideoPlayActivity extends BaseActivity {
    /**
     * Intent extra that holds the path of the file to play; GalleryActivity fills it when the play
     * button is tapped.
     */
    public static String VIDEO_KEY = "VIDEO_PLAY_PATH";

    private String mVideoPath = "";
    private JzvdStd myJzvdStd;
    @Override
    protected int onLayout() {
        return R.layout.activity_play;
    }

    @Override
    protected void onInitView() {
        myJzvdStd = findViewById(R.id.video_jzvd);
    }

    @Override
    protected void onInitData() {
        if(!getIntent().hasExtra(VIDEO_KEY)){
            show("未携带视频路径参数");
            finish();
            return;
        }
        String video = getIntent().getStringExtra(VIDEO_KEY);
        if(TextUtils.isEmpty(video)){
            show("视频路径参数为空");
            finish();
            return;
        }
        File file = new File(video);
        if(!file.exists()){
            show("视频文件不存在，播放失败");
            finish();
            return;
        }
        IntentFilter intentFilter = new IntentFilter();//创建IntentFilter对象
        intentFilter.addAction("com.hti.xtherm.action_VIDEOBACK"); //把要筛选的动作添加到列表中
        // On Android 14 and later, receivers registered at runtime need an explicit exported flag.
        // Marking it exported lets broadcasts from other apps close this screen too.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            registerReceiver(videoback_receiver, intentFilter, RECEIVER_EXPORTED);
        }else{
            registerReceiver(videoback_receiver, intentFilter);
        }

        mVideoPath = video;
        play();
    }

    private BroadcastReceiver videoback_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action ends the screen, whatever extras it
            // carries.
            if (intent.getAction().equals("com.hti.xtherm.action_VIDEOBACK")) {
                finish();
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, full screen with hidden navigation is reapplied. The
        // sticky immersive mode makes swiped-in bars hide again.
        if(hasFocus){
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (decorView != null) {
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    private void play() {
        File file = new File(mVideoPath);
        myJzvdStd.setUp(file.getPath(), file.getName());
        myJzvdStd.startVideo();
    }

    /**
     * Back goes to the player first and stops there when the player handles it itself; only
     * otherwise does the activity close.
     */
    @Override
    public void onBackPressed() {
        // -->>优先处理返回按键事件
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases playback whenever the screen pauses. play runs only from onInitData,
        // so returning to the screen does not restart the video.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only once a video opens, which also sets mVideoPath.
        if(!TextUtils.isEmpty(mVideoPath)){
            unregisterReceiver(videoback_receiver);
        }
    }

}
