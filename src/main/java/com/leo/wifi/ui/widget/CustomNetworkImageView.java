package com.leo.wifi.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that shows an image from the ImageLoader, at most maxWidth by maxHeight (0: any).
 */
public class CustomNetworkImageView extends ImageView {
    private int mMaxWidth;
    private int mMaxHeight;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, mMaxWidth, mMaxHeight);
    }
}
