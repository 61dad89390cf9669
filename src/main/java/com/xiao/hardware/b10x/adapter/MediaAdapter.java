/*
 * Backs a grid of media thumbnails that supports picking several files for deletion. Cell width is
 * computed once from the screen width, the column count and the spacing resources. Each cell loads
 * its file through Glide, shows a play badge for files FileHelper reports as video, and toggles
 * the file in mSelectFiles when its select icon is tapped. Each change to the selection count is
 * reported through OnSelectListener, and deleteSelectFiles removes the selected files from disk.
 */
package com.xiao.hardware.b10x.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xiao.hardware.b10x.R;
import com.xiao.hardware.b10x.helper.FileHelper;
import com.xiao.hardware.b10x.helper.XHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseAdapter {

    private Context context;
    private int itemSize;
    /**
     * Holds File objects taken from mMediaFiles; contains and remove rely on File.equals, which
     * compares path names.
     */
    private List<File> mSelectFiles;
    private List<File> mMediaFiles;
    private OnSelectListener mOnSelectListener;

    public MediaAdapter(Context context, OnSelectListener listener) {
        this.context = context;
        mSelectFiles = new ArrayList<>();
        mOnSelectListener = listener;
        initItemWidth();
    }

    private void initItemWidth() {

        int numColumns = context.getResources().getInteger(R.integer.media_gallery_gridview_numcolumns);
        int hs = context.getResources().getDimensionPixelSize(R.dimen.media_gallery_gridview_hs);
        // Screen width minus numColumns + 1 gaps, split evenly between the columns. Example: 1080
        // px, 3 columns and 10 px gaps give (1080 - 40) / 3 = 346 px.
        itemSize = (int) ((XHelper.getScreenSize().getWidth() * 1.0f - (numColumns + 1) * hs) / numColumns);

    }


    @Override
    public int getCount() {
        // Reports zero until setMediaFiles has supplied a list.
        return null != mMediaFiles ? mMediaFiles.size() : 0;
    }

    public void setMediaFiles(List<File> files) {
        // Keeps a reference to the caller's list itself; the current selection is left as it is,
        // including files no longer in the list.
        mMediaFiles = files;
        notifyDataSetChanged();
    }

    /**
     * 删除已选择的文件
     */
    public void deleteSelectFiles() {
        if (null != mSelectFiles && mSelectFiles.size() > 0) {
            for (File file : mSelectFiles) {
                // Files are removed from disk only; mMediaFiles still holds them and no redraw is
                // requested, so the grid changes once setMediaFiles is called with a new list.
                file.delete();
            }
        }
        mSelectFiles.clear();
        onSelectSize(mSelectFiles.size());
    }

    /**
     * 获取选择的文件
     *
     * @return
     */
    public List<File> getSelectFiles() {
        return mSelectFiles;
    }

    public void selectAll() {
        mSelectFiles.clear();
        // Clearing first means each file appears in the selection only once, even if some were
        // already selected.
        for (File file : mMediaFiles) {
            mSelectFiles.add(file);
        }
        onSelectSize(mSelectFiles.size());
        notifyDataSetChanged();
    }

    public void deselectAll() {
        mSelectFiles.clear();
        onSelectSize(mSelectFiles.size());
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mMediaFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.activity_media_item_layout, null);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.media_item_gallery_image);
            holder.select = convertView.findViewById(R.id.media_item_gallery_select);
            holder.play = convertView.findViewById(R.id.media_item_gallery_play);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = itemSize;
            // Cells keep a 1440:1080 (4:3) aspect ratio; a 346 px wide cell becomes 346 / 1.333 =
            // 259 px high.
            lp.height = (int) (lp.width / (1440 * 1.0f / 1080));
            convertView.setLayoutParams(lp);
            final ViewHolder layoutHolder = holder;
            holder.select.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layoutHolder.select.getLayoutParams() == null)
                        return;
                    layoutHolder.select.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams lp = layoutHolder.select.getLayoutParams();
                    // The select icon is a third of the cell width, e.g. 346 / 3 = 115 px.
                    lp.width = (int) (itemSize / 3f);
                    lp.height = (int) (itemSize / 3f);
                    // A fifth of the icon width, doubled for the left and bottom sides: 115 / 5 =
                    // 23, so 46 px of padding pushes the image toward the top-right corner.
                    int padding = (int) (lp.width / 5f);
                    layoutHolder.select.setLayoutParams(lp);
                    layoutHolder.select.setPadding(2 * padding, 0, 0, 2 * padding);
                }
            });
            holder.play.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layoutHolder.play.getLayoutParams() == null)
                        return;
                    layoutHolder.play.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams lp = layoutHolder.play.getLayoutParams();
                    lp.width = (int) (itemSize / 3f);
                    lp.height = (int) (itemSize / 3f);
                    layoutHolder.play.setLayoutParams(lp);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Glide.with(convertView).load(mMediaFiles.get(position))
                .placeholder(R.mipmap.ic_media_loading_default)
                .error(R.mipmap.ic_media_loading_default)
                .into(holder.image);
        final ViewHolder clickHolder = holder;
        // Set again on every bind so the listener captures the current position when a recycled
        // view is reused.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectFiles.contains(mMediaFiles.get(position))) {
                    mSelectFiles.remove(mMediaFiles.get(position));
                    // Only this cell's icon changes here; the adapter is not re-notified.
                    clickHolder.select.setImageResource(R.mipmap.ic_media_delete_select_normal);
                } else {
                    mSelectFiles.add(mMediaFiles.get(position));
                    clickHolder.select.setImageResource(R.mipmap.ic_media_delete_select_focus);
                }
                onSelectSize(mSelectFiles.size());
            }
        });
        // Resets the icon on recycled cells, whose previous file may have had a different
        // selection state.
        if (mSelectFiles.contains(mMediaFiles.get(position))) {
            holder.select.setImageResource(R.mipmap.ic_media_delete_select_focus);
        } else {
            holder.select.setImageResource(R.mipmap.ic_media_delete_select_normal);
        }
        if (FileHelper.hasVideoFile(mMediaFiles.get(position))) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Skips the callback when no listener was passed to the constructor.
     */
    private void onSelectSize(int size) {
        if (null != mOnSelectListener) {
            mOnSelectListener.onSelectSize(size);
        }
    }

    public interface OnSelectListener {
        void onSelectSize(int size);
    }

    static class ViewHolder {
        public ImageView image;
        public ImageView select;
        public ImageView play;
    }
}
