/*
 * Draws a vertically scrolling, wrap-around list of strings with the selected entry centred,
 * largest and most opaque, while the other rows shrink and fade with distance. Touch moves change
 * scrollOffset. Each time the offset passes half a row spacing, the list is rotated one step and
 * the offset is pulled back by a full spacing, so selectedIndex stays put during a drag. On
 * release a Timer runs ScrollTask every 10 ms, which posts through WeakHandler to
 * handleScrollTick. That method eases the offset back to zero and then reports the centred string
 * to the listener. Text sizes come from onMeasure, and nothing is drawn until it has run.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择器基础类
 */
public class PickerView extends View {

    public static final String TAG = "PickerView";

    /**
     * Row spacing is minTextSize times this factor; in a 400 px tall view minTextSize is 50, so
     * rows sit 140 px apart.
     */
    public static final float ITEM_SPACING_FACTOR = 2.8F;
    /**
     * A drag rotates the list once the offset passes spacing / 2, which is 70 px with that 140 px
     * spacing.
     */
    public static final float SNAP_DIVISOR = 2.0F;

    public interface OnSelectListener {
        void onSelect(String data);
    }

    /**
     * Runs on the Timer's background thread, so it only posts an empty message; the handler
     * carries the work to its own thread, where the view can be changed and invalidated.
     */
    public class ScrollTask extends TimerTask {

        public Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

    }

    public PickerView(Context context) {
        super(context);
        initView();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    /**
     * Vertical shift in pixels of every row from its rest position, positive when dragged down;
     * onTouchMove keeps it within about half a row spacing.
     */
    private float scrollOffset = 0;

    /**
     * Set by onMeasure; drawing waits for it because the dimensions and text sizes come from the
     * measured height.
     */
    private boolean loaded = false;

    private int viewWidth;
    private int viewHeight;

    private List<String> items;

    private OnSelectListener listener;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructed the view; the weak reference lets a late tick find the view gone and do nothing.
     */
    private WeakHandler handler = new WeakHandler(this);
    private Timer timer;

    private Paint paint;
    private ScrollTask scrollTask;

    private float lastTouchY;
    /**
     * Index of the centred entry in items; drags rotate the list under it instead of changing it.
     */
    private int selectedIndex;

    public static class WeakHandler extends Handler {

        private final WeakReference<PickerView> viewRef;

        public WeakHandler(PickerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PickerView view = viewRef.get();
            if (view != null) {
                view.handleScrollTick(msg);
            }
        }
    }

    /**
     * Cancelling a running ease-back lets a new touch catch the list where it is.
     */
    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        float offset = event.getY() - lastTouchY;
        scrollOffset += offset;

        float itemSpacing = minTextSize * ITEM_SPACING_FACTOR;

        // Example with 140 px spacing: a drag down brings the offset to 75, over 70, so the last
        // item moves to the front and the offset becomes -65; the row that was drawn 65 px above
        // centre is now the selected one, drawn at the same spot.
        if (scrollOffset > itemSpacing / SNAP_DIVISOR) {
            shiftItemsBackward();
            scrollOffset -= itemSpacing;
        } else if (scrollOffset < -itemSpacing / SNAP_DIVISOR) {
            shiftItemsForward();
            scrollOffset += itemSpacing;
        }

        // Storing the latest y makes each move add only the distance since the previous event.
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A release with no leftover offset starts no animation and sends no selection callback.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(handler);
        // Runs at once and then every 10 ms until handleScrollTick cancels the task.
        timer.schedule(scrollTask, 0, 10);
    }

    private void drawContent(Canvas canvas) {

        float quarterHeight = viewHeight / 4.0f;

        // Scale is 1 at the centre and falls to 0 a quarter of the view height away; with height
        // 400 a 50 px offset gives 1 - 0.25 = 0.75, text size 50 + 50 * 0.75 = 87.5 and alpha 120
        // + 135 * 0.75 = 221.
        float scale = computeScale(quarterHeight, scrollOffset);
        float textSize = minTextSize + (maxTextSize - minTextSize) * scale;
        paint.setTextSize(textSize);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Shifts by the middle of the font's top and bottom (top is negative), so the glyphs are
        // centred on y instead of resting on it.
        float baseline = (float) (y - (metrics.bottom / 2.0 + metrics.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        // Every item before the selected one is drawn above it and every item after it below; rows
        // beyond a quarter height get scale 0, so minimum size and alpha.
        int index = 1;
        while (selectedIndex - index >= 0) {
            drawItem(canvas, index, -1);
            index++;
        }

        index = 1;
        while (selectedIndex + index < items.size()) {
            drawItem(canvas, index, 1);
            index++;
        }

    }

    private void drawItem(Canvas canvas, int delta, int factor) {
        float spacing = minTextSize * ITEM_SPACING_FACTOR;
        // rowOffset is the row's distance from the centre; it drives size and alpha. Whichever side
        // the row is on, its y works out to the centre ± delta * spacing + scrollOffset, so all
        // rows move together with the drag.
        float rowOffset = delta * spacing + factor * scrollOffset;

        float quarterHeight = viewHeight / 4.0f;
        float scale = computeScale(quarterHeight, rowOffset);
        float textSize = minTextSize + (maxTextSize - minTextSize) * scale;
        paint.setTextSize(textSize);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + factor * rowOffset);

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float baseline = (float) (y - (metrics.bottom / 2.0 + metrics.top / 2.0));
        // factor -1 takes the item delta places before the selected one and draws it above the
        // centre; factor 1 takes the one after it and draws it below.
        canvas.drawText(items.get(selectedIndex + factor * delta), x, baseline, paint);
    }

    private void initView() {
        timer = new Timer();
        items = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // Drawing later calls setAlpha, which replaces only the alpha byte, so rows come out black
        // at the computed alpha.
        paint.setColor(0x00000000);
    }

    /**
     * Rotates by one step: the first entry goes to the end, so with selectedIndex fixed the
     * following item becomes selected.
     */
    private void shiftItemsForward() {
        String temp = items.get(0);
        items.remove(0);
        items.add(temp);
    }

    /**
     * Rotates the other way: the last entry goes to the front, so the preceding item becomes
     * selected.
     */
    private void shiftItemsBackward() {
        String temp = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, temp);
    }

    /**
     * Returns 1 - (current / height)^2 clamped at 0; squaring drops the sign, so rows above and
     * below the centre fade alike.
     */
    private float computeScale(float height, float current) {
        float ratio = current / height;
        float scale = (float) (1 - Math.pow(ratio, 2));
        return scale < 0 ? 0 : scale;
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    /**
     * Each tick moves the offset 2 px toward zero. From 30 px it reaches 0 on the 15th tick, and
     * the 16th stops the task, about 160 ms after release. The listener is called only when a
     * running task is stopped here.
     */
    public void handleScrollTick(Message msg) {
        if (Math.abs(scrollOffset) < 2.0F) {
            scrollOffset = 0;
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
                notifySelected();
            }
        } else {
            // offset / |offset| is the sign, so the step always points toward zero.
            scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2.0F;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer is recreated only after a detach has cleared it; the first attach keeps the
        // one from initView.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the Timer thread; attaching again starts a new one.
        timer.cancel();
        timer = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loaded) {
            drawContent(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Sizes follow the height: a 400 px tall view gives 100 px centred text and a 50 px
        // minimum.
        maxTextSize = viewHeight / 4.0f;
        minTextSize = maxTextSize / 2f;
        loaded = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning true for every event keeps the rest of the gesture's MOVE and UP events coming
        // to this view.
        return true;
    }

    public void setData(List<String> items) {
        // The list is kept as passed, so drags and setSelected reorder the caller's list in place.
        this.items = items;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rotates the list so the chosen entry ends at index size / 2, the centre setData uses; with 5
     * items and selected 4, distance is -2, and two forward shifts bring that entry to index 2.
     */
    public void setSelected(int selected) {
        selectedIndex = selected;
        int distance = items.size() / 2 - selectedIndex;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                shiftItemsForward();
                selectedIndex--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                shiftItemsBackward();
                selectedIndex++;
            }
        }
        invalidate();
    }

    public void setSelected(String selected) {
        // The first entry equal to selected is chosen; if none matches, nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }
}
