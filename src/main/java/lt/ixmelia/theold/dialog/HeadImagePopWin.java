package lt.ixmelia.theold.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;

import lt.ixmelia.theold.R;
import lt.ixmelia.theold.utils.LogUtils;

/**
 * 头像选择弹框: 拍照或从相册选择, 结果由 onActivityResult 转交 onImageResult
 */
public class HeadImagePopWin extends PopupWindow {

    private static final String TAG = HeadImagePopWin.class.getSimpleName();

    public static final int REQUEST_CODE_CAMERA = 3001;
    public static final int REQUEST_CODE_ALBUM = 3002;
    /** 头像最大边长 */
    private static final int IMAGE_SIZE = 320;

    private FragmentActivity activity;
    private View showLocation;
    private ImageView showView;
    private Bitmap bitmap;

    public HeadImagePopWin(FragmentActivity activity) {
        // Full-screen and focusable, so the translucent backdrop covers the whole screen and the
        // back key or an outside tap closes the window.
        super(LayoutInflater.from(activity).inflate(R.layout.layout_bottom_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        // 半透明背景
        setBackgroundDrawable(new ColorDrawable(0xac000000));
        setAnimationStyle(R.style.window_anim_style_alpha);
        setOutsideTouchable(true);
    }

    /**
     * 弹框依附的界面
     */
    public void setShowLocation(View view) {
        this.showLocation = view;
    }

    /**
     * 选好的图片显示在此控件上
     */
    public void setShowView(ImageView view) {
        this.showView = view;
    }

    /**
     * 设置选项并从底部弹出
     */
    public void setLayout() {
        // Call setShowLocation first, because showing the window uses that view's root.
        View view = getContentView();
        TextView camera = (TextView) view.findViewById(R.id.tv_item_1);
        TextView album = (TextView) view.findViewById(R.id.tv_item_2);
        camera.setText(R.string.take_photo);
        album.setText(R.string.choose_from_album);
        camera.setOnClickListener(v -> {
            dismiss();
            // Without an output Uri the camera returns only a small thumbnail, which onImageResult
            // reads from the "data" extra.
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
        });
        album.setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Tapping the dimmed area around the options also closes the window.
        view.setOnClickListener(v -> dismiss());
        showAtLocation(showLocation.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 读取拍照或相册返回的图片
     */
    public void onImageResult(int requestCode, Intent data) {
        // Cleared first, so getBitmap never returns an earlier pick after a cancelled or failed
        // result.
        bitmap = null;
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                bitmap = (Bitmap) extras.get("data");
            }
        } else if (requestCode == REQUEST_CODE_ALBUM && data.getData() != null) {
            bitmap = decodeUri(data.getData());
        }
        if (bitmap != null && showView != null) {
            showView.setImageBitmap(bitmap);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Two passes: the first reads only the size, and the second decodes with a power-of-two sample
     * that shrinks the image while its longest side stays at least IMAGE_SIZE. For 1280x960 the
     * sample is 4, giving 320x240. Images under 640 px keep sample 1.
     */
    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= IMAGE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // The stream is opened again because the bounds pass has already read the first one.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            LogUtils.e(TAG, "decodeUri " + uri + " " + e);
            return null;
        }
    }
}
