package com.dramevik.xiaoshuang.view.chatview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of one month, one Unit per day. Days whose value is 0 have no record and get no
 * point; the points of the other days are joined in day order. The y axis spans the recorded
 * values, so a month without records shows only the axis and the day labels. Until it is first
 * fed the chart takes no room (activity_chat_layout holds charts that only some screens feed).
 */
public class SuitLines extends View {

    private static final int LINE = 0xFFFA7882;
    private static final int GRAY = 0xFF888888;
    private static final int GRID = 0xFFDDDDDD;
    private static final int ROWS = 4;

    private List<Unit> units;
    private int selectIndex = -1;
    private String unit = "";
    private float progress = 1f;
    private ValueAnimator animator;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.#");

    public SuitLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(LINE);
        linePaint.setStrokeWidth(dp(2));
        gridPaint.setColor(GRID);
        gridPaint.setStrokeWidth(dp(0.5f));
        textPaint.setColor(GRAY);
        textPaint.setTextSize(dp(10));
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * Shows units, drawing the line in from the left. The point at selectIndex (the last day with
     * a record) gets its value written above it; a negative index marks none.
     */
    public void feedWithAnim(List<Unit> units, int selectIndex) {
        if (this.units == null) {
            requestLayout();
        }
        this.units = new ArrayList<>(units);
        this.selectIndex = selectIndex;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                units == null ? 0 : resolveSize((int) dp(180), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (units == null) {
            return;
        }
        float left = dp(36), right = getWidth() - dp(12), top = dp(24), bottom = getHeight() - dp(20);
        canvas.drawText(unit, dp(4), dp(12), textPaint);

        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Unit u : units) {
            if (u.value != 0) {
                min = Math.min(min, u.value);
                max = Math.max(max, u.value);
            }
        }
        boolean empty = min > max;
        if (empty) {
            min = 0;
            max = ROWS;
        } else {
            // Some room above and below the recorded values; a single value sits in the middle.
            float pad = max > min ? (max - min) / ROWS : Math.max(1, max / 10);
            min -= pad;
            max += pad;
        }
        for (int i = 0; i <= ROWS; i++) {
            float y = bottom - (bottom - top) * i / ROWS;
            canvas.drawLine(left, y, right, y, gridPaint);
            if (!empty) {
                String text = valueFormat.format(min + (max - min) * i / ROWS);
                canvas.drawText(text, left - dp(4) - textPaint.measureText(text), y + dp(3), textPaint);
            }
        }

        int count = units.size();
        float step = (right - left) / Math.max(1, count - 1);
        for (int i = 0; i < count; i += 5) {
            String label = units.get(i).label;
            float width = textPaint.measureText(label);
            canvas.drawText(label, Math.min(left + step * i - width / 2, getWidth() - width), getHeight() - dp(4), textPaint);
        }

        // Points up to the animated position; a segment joins each point to the previous one.
        float shown = progress * (count - 1);
        float lastX = -1, lastY = 0;
        for (int i = 0; i < count && i <= shown; i++) {
            Unit u = units.get(i);
            if (u.value == 0) {
                continue;
            }
            float x = left + step * i;
            float y = bottom - (bottom - top) * (u.value - min) / (max - min);
            if (lastX >= 0) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            canvas.drawCircle(x, y, dp(3), linePaint);
            if (i == selectIndex && progress >= 1f) {
                String text = valueFormat.format(u.value);
                canvas.drawText(text, x - textPaint.measureText(text) / 2, y - dp(6), textPaint);
            }
            lastX = x;
            lastY = y;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
