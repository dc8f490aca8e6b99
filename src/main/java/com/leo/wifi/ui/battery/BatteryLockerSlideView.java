/*
 * Draws a line of text followed by an arrow bitmap, centred together as one block. The text has a
 * white linear gradient shader that slides sideways to give a moving shine. Text and size come
 * from the SlideView styleable attributes. A Timer drives scrollStep, which shifts the shader's
 * local matrix and invalidates; the timer stops when the view leaves its window.
 */
package com.leo.wifi.ui.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.leo.wifi.StyleableIds;
import com.leo.wifi.utils.DimenUtils;
import com.lltk.wifimanager.R;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryLockerSlideView extends View {

	private float density;
	/**
	 * Width of the whole block: text width plus the arrow margin plus the arrow width. It is used
	 * both to centre the block and as the length after which the scroll wraps.
	 */
	private int textWidth;
	private Paint textPaint, paint;
	private Matrix matrix;
	/**
	 * Shader shift in pixels; reset to 0 once it passes textWidth.
	 */
	private int offset;
	private LinearGradient shader;
	private Timer timer;
	private TimerTask timerTask;
	private String text;
	private Bitmap arrowBitmap;
	private int textSize;

	public BatteryLockerSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.SlideViewStyleable.SlideView);
		text = array.getString(0);
		// Falls back to the battery_locker_unlock_text_size dimension when the attribute is
		// absent.
		textSize = array.getDimensionPixelSize(1, getResources().getDimensionPixelOffset(R.dimen.battery_locker_unlock_text_size));
        try {
            if("i-mobile I-STYLE 217".equals(Build.MODEL)){
                // For one device model the size is cut to 85 percent; the compound assignment
                // truncates to int, so 40 px becomes 34.
                textSize *= 0.85f;
            }
        }
        catch (Throwable e) {
        }
		arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.battery_locker_unlock_array);
		// Uses the already adjusted textSize, so the block width matches the drawn text.
		textWidth = (int) DimenUtils.getTextWidth(text, textSize) + (int) DimenUtils.getDimension(context, R.dimen.battery_locker_unlock_array_margin_left) + arrowBitmap.getWidth();
		array.recycle();
		offset = 0;
		matrix = new Matrix();
		int[] colors = { Color.argb(0x21, 0xff, 0xff, 0xff), Color.argb(0x64, 0xff, 0xff, 0xff),
				Color.argb(0xff, 0xff, 0xff, 0xff) };
		float[] stops = { 0, 0.7f, 1f };
		// Gradient runs from faint to opaque white across 100 dp, with stops at 0, 0.7 and 1.
		// MIRROR tiling repeats it back and forth along the text.
		shader = new LinearGradient(0, 0, 100 * density, 0, colors, stops, Shader.TileMode.MIRROR);
		
		textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(false);

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						scrollStep();
					}
				});
			}
		};
		// Ticks every 50 ms on the Timer thread; each tick runs scrollStep on the UI thread, where
		// onDraw reads the matrix and shader.
		timer.schedule(timerTask, 0, 50);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (textPaint.getShader() == null) {
			// The shader is attached at first draw and kept afterwards.
			textPaint.setShader(shader);
		}
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		int textX = (getWidth() - textWidth) / 2;
		// Places the baseline so the font box is centred. With height 100, top -40 and bottom 10:
		// (100 - 10 - 40) / 2 + 40 = 65, so the box spans 25 to 75.
		int textY = (getHeight() - fm.bottom + fm.top) / 2 - fm.top;
		canvas.drawText(text, textX, textY, textPaint);
		// Puts the arrow at the right end of the block.
		int bitmapX = textX + textWidth - arrowBitmap.getWidth();
		int bitmapY = (getHeight() - arrowBitmap.getHeight()) / 2;
		canvas.drawBitmap(arrowBitmap, bitmapX, bitmapY, paint);
	}

	private void scrollStep() {
		// Applies the current offset before advancing it. The step is 5 dp truncated to int, so at
		// density 2 the shine moves 10 px per tick.
		matrix.setTranslate(offset, 0);
		shader.setLocalMatrix(matrix);
		postInvalidate();
		offset += 5 * density;
		if (offset > textWidth) {
			offset = 0;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling here stops further ticks from posting after detach; because both fields are
		// then null, a reattached view no longer animates.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
