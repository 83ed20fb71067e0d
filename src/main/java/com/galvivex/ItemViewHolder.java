/*
 * Fills one child row of an expandable device list. bind looks up the device's name, stored SIM
 * number, saved head image and last known battery level by device id and shows them, then wires
 * row and info-icon clicks back to MainActivity with that id. Views are found once in the
 * constructors and reused on every bind.
 */
package com.galvivex;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivex.library.expanddrag.ViewHolder.ChildViewHolder;

import lt.ixmelia.theold.BearApplication;
import lt.ixmelia.theold.R;
import lt.ixmelia.theold.activity.MainActivity;
import lt.ixmelia.theold.bean.LocBean;
import lt.ixmelia.theold.utils.BitmapUtil;
import lt.ixmelia.theold.utils.LocationUtils;
import lt.ixmelia.theold.utils.SPUtils;
import lt.ixmelia.theold.utils.Utils;

public class ItemViewHolder extends ChildViewHolder {
    private View itemView;
    private TextView mTvDevName;
    private TextView mTvDevPhone;
    private ImageView mImgHead;
    private ImageView mImgBAT;
    private ImageView mImgInfo;
    /**
     * Set only by the two-argument constructor. bind reads it for the SIM lookup and phone label,
     * and the click handlers forward only when it is a MainActivity.
     */
    private Context context;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        mTvDevName = (TextView) itemView.findViewById(R.id.tv_dev_name);
        mTvDevPhone = (TextView) itemView.findViewById(R.id.tv_dev_phone);
        mImgHead = (ImageView) itemView.findViewById(R.id.img_dev);
        mImgBAT = (ImageView) itemView.findViewById(R.id.img_dev_bat);
        mImgInfo = (ImageView) itemView.findViewById(R.id.img_dev_info);

    }

    public ItemViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        mTvDevName = (TextView) itemView.findViewById(R.id.tv_dev_name);
        mTvDevPhone = (TextView) itemView.findViewById(R.id.tv_dev_phone);
        mImgHead = (ImageView) itemView.findViewById(R.id.img_dev);
        mImgBAT = (ImageView) itemView.findViewById(R.id.img_dev_bat);
        mImgInfo = (ImageView) itemView.findViewById(R.id.img_dev_info);

    }

    public void setDragShow() {
    }

    public void bind(final String deviceId) {
        Log.e("yy","bind:"+deviceId);
        String name = BearApplication.getInstance().getDeviceName(deviceId);
        mTvDevName.setText(name);
        String simId = SPUtils.getDeviceSimCode(context, deviceId);
        Log.e("yy", "phone:"+simId);
        // An empty or null SIM code clears the field, so a reused row does not keep the previous
        // device's number.
        if (!TextUtils.isEmpty(simId)) {
            String phoneStr = context.getString(R.string.phone);
            mTvDevPhone.setText(phoneStr + simId);
        } else {
            mTvDevPhone.setText("");
        }

        Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(itemView.getContext(), deviceId);
        Log.e("yy","bitmap == null:"+(null == bitmap));
        // With no saved image for this id, the default device icon is set, which also replaces a
        // bitmap left from an earlier bind.
        if (null == bitmap) {
            mImgHead.setImageResource(R.drawable.icon_head_device_default);
        } else {
            mImgHead.setImageBitmap(bitmap);
        }
        setBatImg(deviceId);
        // Listeners are reattached on each bind so the captured deviceId matches the row's current
        // device.
        itemView.setOnClickListener(view -> {
            if (context != null && context instanceof MainActivity) {
                ((MainActivity) context).onDeviceItemClick(deviceId);
            }
        });
        mImgInfo.setOnClickListener(view -> {
            if (context != null && context instanceof MainActivity) {
                ((MainActivity) context).onDeviceItemInfoClick(deviceId);
            }
        });
    }

    /**
     * Maps the battery value of the device's last known location to an icon through Utils. With no
     * location recorded, the bat5 drawable is shown.
     */
    private void setBatImg(String device_id) {
        LocBean bean = LocationUtils.getInstance().getLastLocation(device_id);
        if (bean != null) {
            int resouseid = Utils.getBatImgResource(bean.getBattery());
            mImgBAT.setImageResource(resouseid);
        } else {
            mImgBAT.setImageResource(R.drawable.bat5);
        }
    }
}
