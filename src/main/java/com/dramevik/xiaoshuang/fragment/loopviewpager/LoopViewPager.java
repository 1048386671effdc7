package com.dramevik.xiaoshuang.fragment.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages form a ring: the page after the last is the first. Pages change by
 * nextPage/previousPage or by a horizontal swipe; the loop listener hears each wrap-around.
 */
public class LoopViewPager extends ViewPager {

    public interface LoopListener {
        void onLoop();
    }

    private LoopListener loopListener;
    private final GestureDetector gestureDetector;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (velocityX < 0) {
                    nextPage();
                } else {
                    previousPage();
                }
                return true;
            }
        });
    }

    public void setLoopListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    public void nextPage() {
        moveTo(getCurrentItem() + 1);
    }

    public void previousPage() {
        moveTo(getCurrentItem() - 1);
    }

    private void moveTo(int item) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count == 0) {
            return;
        }
        int target = (item + count) % count;
        boolean wraps = target != item;
        if (wraps && loopListener != null) {
            loopListener.onLoop();
        }
        setCurrentItem(target, !wraps);
    }

    // Swipes are read here so that they also wrap; the cells inside still get their taps.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
