/*
 * Feeds a fixed-height device list. The caller's devices are copied into an internal list, padded
 * with empty RemoteDevice entries up to five rows. Each row is sized to a fifth of the parent
 * height given to the constructor. The check icon shows only on the row whose host matches the
 * device passed to setConnectionDevice, and both setDevices and setConnectionDevice trigger a
 * redraw.
 */
package com.xiao.hardware.b10x.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiao.hardware.b10x.R;
import com.xiao.hardware.b10x.bean.RemoteDevice;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Serves as the number of rows per visible list height and also as the minimum row count that
     * initDevices pads to.
     */
    private int mScreenNumberItem = 5;//检测设备列表页面要显示的条目

    /**
     * Pixel height of the list container, supplied by the caller; row height and icon size are
     * both derived from it.
     */
    private int mParentViewHeight;
    private List<RemoteDevice> mDevices=new ArrayList<>();
    private RemoteDevice mConnectionDevice=null;

    public DevicesAdapter(Context context,List<RemoteDevice> devices, int parentViewHeight) {
        this.context = context;
        initDevices(devices);
        mParentViewHeight = parentViewHeight;
    }

    /**
     * Rebuilds mDevices in place instead of keeping the caller's list, so later changes to that
     * list are not seen until setDevices runs again. Example: 2 devices give 2 real rows plus 3
     * blank ones; 7 devices give 7 rows and no padding.
     */
    private void initDevices(List<RemoteDevice> devices) {
        mDevices.clear();
        if (null != devices && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                mDevices.add(devices.get(i));
            }
        }
        if (mDevices.size() < mScreenNumberItem) {
            for (int i = mDevices.size(); i < mScreenNumberItem; i++) {
                mDevices.add(new RemoteDevice());
            }
        }
    }

    /**
     * 更新设备列表
     *
     * @param devices
     */
    public void setDevices(List<RemoteDevice> devices) {
        initDevices(devices);
        notifyDataSetChanged();
    }

    public void setConnectionDevice(RemoteDevice device) {
        mConnectionDevice = device;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.popup_devices_item_layout, null);
            holder = new ViewHolder();
            holder.device_host = convertView.findViewById(R.id.popup_devices_device_host);
            holder.device_select = convertView.findViewById(R.id.popup_devices_device_select);

            //设置item的高度
            ViewGroup.LayoutParams lpParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            // Example: a 1000 px parent gives 1000 / 5.0 = 200 px per row.
            lpParent.height = (int) (mParentViewHeight / (1.0f * mScreenNumberItem));
            convertView.setLayoutParams(lpParent);

            //设置设备图标的尺寸
            final ViewHolder finalHolder = holder;
            holder.device_select.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // While the icon has no layout params yet, the listener stays registered and
                    // tries again on the next layout pass.
                    if (finalHolder.device_select.getLayoutParams() == null)
                        return;
                    finalHolder.device_select.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams lp = finalHolder.device_select.getLayoutParams();
                    // The icon is a square 70% of the row height, e.g. 200 px rows give a 140 px
                    // icon.
                    lp.width = (int) (mParentViewHeight / (1.0f * mScreenNumberItem) * 0.7f);
                    lp.height = lp.width;
                    finalHolder.device_select.setLayoutParams(lp);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        RemoteDevice item = mDevices.get(position);
        holder.device_host.setText(item.host);
        // Rows with a null or empty host never show the icon; matching is by host string, not by
        // object identity.
        if (null != mConnectionDevice && !TextUtils.isEmpty(item.host) && mConnectionDevice.host.equals(item.host)) {
            holder.device_select.setVisibility(View.VISIBLE);
        } else {
            holder.device_select.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView device_host;
        ImageView device_select;
    }

}
