/*
 * Stand-in for the pull-to-refresh library (not served by any registry): a view with a pull header
 * above its refreshable view. A downward drag with the view at its top opens the header with the pull
 * label, the release label past a threshold; releasing there shows the refreshing label and calls
 * onRefresh. onRefreshComplete shows the end label and image, then closes the header.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, which scrolls the whole view with a smooth animation to reveal the header,
 * this stub resizes a header that starts at zero height, with no animation.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int CLOSE_DELAY_MS = 500;

    private final T mRefreshableView;
    private final LinearLayout mHeader;
    private final ImageView mHeaderImage;
    private final TextView mHeaderText;
    private final int mThreshold;
    private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel, mRefreshEndLabel;
    private Drawable mPullDrawable, mEndDrawable;
    private OnRefreshListener<T> mListener;
    private float mDownY = -1;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Release threshold is a fixed 64 dp; the library uses the header's own size.
        mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderImage = new ImageView(context);
        mHeaderText = new TextView(context);
        mHeader.addView(mHeaderImage);
        mHeader.addView(mHeaderText);
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the Context is passed; the library's createRefreshableView also gets the AttributeSet.
     */
    protected abstract T createRefreshableView(Context context);

    /**
     * True when the view shows its top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return this;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
    }

    @Override
    public void setRefreshEndLabel(CharSequence label) {
        mRefreshEndLabel = label;
    }

    @Override
    public void setPullDrawable(Drawable pull, Drawable end) {
        if (pull != null) {
            mPullDrawable = pull;
        }
        if (end != null) {
            mEndDrawable = end;
        }
    }

    private void setHeader(int height, CharSequence label, Drawable image) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
        mHeaderText.setText(label);
        mHeaderImage.setImageDrawable(image);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = isReadyForPull() && !mRefreshing ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mDownY >= 0 && event.getY() - mDownY > 8) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return super.onTouchEvent(event);
        }
        int distance = (int) Math.max(0, (event.getY() - mDownY) / 2);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setHeader(distance, distance > mThreshold ? mReleaseLabel : mPullLabel, mPullDrawable);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mPulling = false;
            mDownY = -1;
            if (distance > mThreshold && event.getAction() == MotionEvent.ACTION_UP) {
                mRefreshing = true;
                setHeader(mThreshold, mRefreshingLabel, mPullDrawable);
                if (mListener != null) {
                    mListener.onRefresh(this);
                }
            } else {
                setHeader(0, null, null);
            }
        }
        return true;
    }

    public void onRefreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        setHeader(mThreshold, mRefreshEndLabel, mEndDrawable);
        // The end label and image stay for half a second; the library's onRefreshComplete closes
        // the header at once with a smooth scroll.
        postDelayed(() -> {
            if (!mRefreshing && !mPulling) {
                setHeader(0, null, null);
            }
        }, CLOSE_DELAY_MS);
    }
}
