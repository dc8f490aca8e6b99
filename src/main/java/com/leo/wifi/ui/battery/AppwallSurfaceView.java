/*
 * Spins a bitmap about the view centre on a background thread. Creating the surface starts a
 * render loop on a cached thread pool. Each frame locks the canvas, draws the bitmap rotated 10
 * degrees further than the last, posts the canvas and sleeps 20 ms. Destroying the surface clears
 * the running flag, which ends the loop at its next check. The bitmap must be set before the
 * surface is created, or the loop exits at once.
 */
package com.leo.wifi.ui.battery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppwallSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * Volatile because the UI thread clears it in stopDrawing while the render thread reads it
	 * every frame; it also stops startDrawing from launching a second loop.
	 */
	private volatile boolean running = false;

	private SurfaceHolder holder;

	private Bitmap bitmap;

	/**
	 * Angle in degrees, stepping 0, 10, … 350 and then back to 0.
	 */
	private int rotation = 0;

	private Paint paint;

	private ExecutorService executor;

	/**
	 * A colour is drawn behind the bitmap only when this is not white, so with the default nothing
	 * is drawn there.
	 */
	private int backgroundColor = Color.WHITE;

	public AppwallSurfaceView(Context context) {
		super(context);
		init();
	}

	public AppwallSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppwallSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(false);
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * The bitmap to spin while the surface exists.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void startDrawing() {
		// A call while a loop is already running does nothing.
		if (!running) {
			running = true;
			executor.execute(new RenderLoop());
		}
	}

	public void stopDrawing() {
		running = false;
		rotation = 0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		startDrawing();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		stopDrawing();
	}

	private class RenderLoop implements Runnable {

		@Override
		public void run() {
			// At a 20 ms sleep per frame, a full turn of 36 frames takes at least 0.72 s.
			while (running && null != bitmap) {
				drawFrame();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Reset so that a later startDrawing can launch a new loop after this one ended
			// because the bitmap was null.
			running = false;
		}

		private void drawFrame() {
			// When lockCanvas returns null, drawBitmapFrame throws, the catch below logs it and
			// nothing is posted.
			Canvas canvas = holder.lockCanvas();
			try {
				drawBitmapFrame(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
					}
				}
			}
		}

		private void drawBitmapFrame(Canvas canvas) {
			// Offsets that centre the bitmap. For example, a 400 px view and a 100 px bitmap give
			// (400 - 100) / 2 = 150; the division is done on ints before the result becomes a
			// float.
			float width = (getWidth() - bitmap.getWidth()) / 2;
			float height = (getHeight() - bitmap.getHeight()) / 2;
			canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
			if (backgroundColor != Color.WHITE) {
				canvas.drawColor(backgroundColor);
			}
			canvas.drawBitmap(bitmap, width, height, paint);
			rotation += 10;
			if (rotation >= 360) {
				rotation = 0;
			}
		}
	}
}
