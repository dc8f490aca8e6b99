package com.leo.wifi.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that also shows a local bitmap; the default image shows at once, since no url
 * is set.
 */
public class MaskNetworkImage extends NetworkImageView {
    public MaskNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        super.setDefaultImageResId(defaultImage);
        setImageResource(defaultImage);
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
