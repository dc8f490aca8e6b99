package com.leo.wifi.utils;

import android.content.Context;
import android.graphics.Paint;

public class DimenUtils {
    public static float getDimension(Context context, int res) {
        return context.getResources().getDimension(res);
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getTextWidth(String text, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
