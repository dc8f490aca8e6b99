/*
 * Stand-in for the app's obfuscated copy of the support library's ViewPager (android.support.leov4),
 * handing on to support-v4's ViewPager. Its private mRightEdge is the pager's real right edge effect.
 */
package android.support.leov4;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * Unlike the support library's ViewPager, which keeps the right edge effect its own constructor
 * creates, this stub swaps that private field through reflection for an a_2 instance whose a()
 * reports isFinished.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    private android.support.leov4.d.a_2 mRightEdge;

    /**
     * Page change callbacks: a(position, offset, offsetPixels) scrolled, a(position) selected,
     * b(state) scroll state changed.
     */
    public interface e {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int position);

        void b(int state);
    }

    /**
     * Page change callbacks: a(position) selected, b(state) scroll state changed.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void a(int position);

        void b(int state);
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightEdge = new android.support.leov4.d.a_2(context);
        try {
            Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mRightEdge");
            field.setAccessible(true);
            field.set(this, mRightEdge);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOnPageChangeListener(final e listener) {
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.a(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.b(state);
            }
        });
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        setOnPageChangeListener(new e() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void a(int position) {
                listener.a(position);
            }

            @Override
            public void b(int state) {
                listener.b(state);
            }
        });
    }
}
