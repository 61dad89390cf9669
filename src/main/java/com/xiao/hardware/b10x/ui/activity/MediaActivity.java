/*
 * Entry screen for stored media. Tapping the title area closes it, and the picture and video areas
 * open GalleryActivity with the matching media type.
 */
package com.xiao.hardware.b10x.ui.activity;

import android.content.Intent;
import android.view.View;

import com.xiao.hardware.b10x.R;
import com.xiao.hardware.b10x.base.BaseActivity;

public class MediaActivity extends BaseActivity implements View.OnClickListener {
    private View media_title_layout;
    private View media_gallery_layout;
    private View media_video_layout;


    @Override
    protected int onLayout() {
        return R.layout.activity_media;
    }

    @Override
    protected void onInitView() {
        media_title_layout = findViewById(R.id.media_title_layout);
        media_gallery_layout = findViewById(R.id.media_gallery_layout);
        media_video_layout = findViewById(R.id.media_video_layout);

        media_title_layout.setOnClickListener(this);
        media_gallery_layout.setOnClickListener(this);
        media_video_layout.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {

    }

    /**
     * The type extra is required, since GalleryActivity finishes without it.
     */
    private void startGallery(int type) {
        Intent intent = new Intent(MediaActivity.this, GalleryActivity.class);
        intent.putExtra(GalleryActivity.KEY_MEDIA_TYPE, type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.media_title_layout) {
            finish();
        } else if (id == R.id.media_gallery_layout) {
            startGallery(GalleryActivity.MEDIA_TYPE_PICTURE);
        } else if (id == R.id.media_video_layout) {
            startGallery(GalleryActivity.MEDIA_TYPE_VIDEO);
        }
    }
}
