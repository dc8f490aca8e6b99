/*
 * Horizontal bar filled from the left edge to percent of the view's width, in one solid colour
 * with anti-aliasing removed by a draw filter. setPercent clamps the value and requests a redraw.
 * Every onDraw schedules another after postInvalidateDelayMs, 20 ms by default.
 */
package com.leo.wifi.ui.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class BatteryLockerProgressView extends View {

	/**
	 * Starts full.
	 */
	private float percent = 100;
	private Paint progressPaint;
    private long postInvalidateDelayMs = 20;
    private DrawFilter drawFilter;

	public BatteryLockerProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(0xFF00E200);
        // remove aa
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	public void setPercent(float percent){
		// Clamps to 0–100: -5 becomes 0 and 130 becomes 100.
		this.percent = (percent < 0) ? 0 : percent;
		this.percent = (this.percent > 100) ? 100 : this.percent;
		postInvalidate();
	}
	
	public float getPercent(){
		return percent;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // remove aa
        if (null == canvas.getDrawFilter()) {
            canvas.setDrawFilter(drawFilter);
        }

        // draw
		float left = 0;
		float top = 0;
		// A 300 px wide view at 40 percent gives right = 120.
		float right = getMeasuredWidth() * percent / 100;
		float bottom = getMeasuredHeight();
		// Skips drawing when the bar would have no area.
		if(percent != 0 && right != 0 && bottom != 0){
			canvas.drawRect(left, top, right, bottom, progressPaint);
		}
		// 延时重绘
		postInvalidateDelayed(postInvalidateDelayMs);
	}

    public void setPostInvalidateDelayMs(long delayMs){
        postInvalidateDelayMs = delayMs;
    }

    public void setProgressColor(int color){
        progressPaint.setColor(color);
    }
}
