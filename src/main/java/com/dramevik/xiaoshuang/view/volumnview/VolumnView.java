/*
 * Draws a two-bar-per-column chart. Each addData call stores a VolumnModel and requests a redraw.
 * onDraw first paints the green cycleDays and red periodDays bars, each scaled against MAX_Y, with
 * its value above and the column label below. It then draws the legend and unit note, and finally
 * the dashed grid and axes over the bars. Both passes share the padding fields and paints, and
 * drawVolumn changes textPaint for the legend before resetting it.
 */
package com.dramevik.xiaoshuang.view.volumnview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dramevik.xiaoshuang.R;

import java.util.ArrayList;

import common.DensityUtil;

public class VolumnView extends View {

    private ArrayList<VolumnModel> dataList = new ArrayList<>();

    /**
     * Top of the value scale: a bar's height is its value divided by MAX_Y times the plot height,
     * and the axis ticks are derived from it.
     */
    private int MAX_Y = 60;

    /**
     * Minimum number of column slots, so a short list keeps narrow columns instead of stretching
     * across the width.
     */
    private int MAX_X = 8;

    private int basePadding = DensityUtil.dp2px(10);

    /**
     * Gap from the view's bottom edge up to the baseline, leaving room for column labels and the
     * legend.
     */
    private int yPadding = basePadding + DensityUtil.dp2px(30);

    private Paint axisTextPaint;
    private float XTEXTPADDING;
    private Paint axisDashPaint;
    private Paint axisBasePaint;
    private Paint volumnPaint;
    private Paint textPaint;

    private int GREEN = 0xFF9FD245;
    private int RED = 0xFFFA7882;
    private int GRAY = 0xFF888888;

    public VolumnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        axisTextPaint = new Paint();
        axisTextPaint.setTextSize(DensityUtil.dp2px(8));
        axisTextPaint.setColor(GRAY);
        axisTextPaint.setStrokeWidth(DensityUtil.dp2px(0.5f));
        axisTextPaint.setAntiAlias(true);
        // Width reserved for the y-axis numbers, sized to the text "200" plus a 2dp gap; tick
        // labels are right-aligned to this x.
        XTEXTPADDING = axisTextPaint.measureText("200") + DensityUtil.dp2px(2);

        axisBasePaint = new Paint();
        axisBasePaint.setStyle(Paint.Style.STROKE);
        axisBasePaint.setColor(GRAY);
        axisBasePaint.setStrokeWidth(DensityUtil.dp2px(0.5f));
        axisBasePaint.setAntiAlias(true);

        axisDashPaint = new Paint();
        axisDashPaint.setStyle(Paint.Style.STROKE);
        axisDashPaint.setColor(0xFFa0a0a0);
        axisDashPaint.setStrokeWidth(DensityUtil.dp2px(0.5f));
        // Dash pattern of 3dp drawn, then 6dp skipped.
        axisDashPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtil.dp2px(3), DensityUtil.dp2px(6)}, 0));

        volumnPaint = new Paint();
        volumnPaint.setStyle(Paint.Style.FILL);
        volumnPaint.setStrokeWidth(DensityUtil.dp2px(5));
        volumnPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setTextSize(DensityUtil.dp2px(8));
        textPaint.setColor(getResources().getColor(R.color.text_black));
        textPaint.setAntiAlias(true);
    }

    private void drawAXIS(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Picks a tick step of 5, then 10, then 20 while there would be six or more ticks. With
        // MAX_Y 60: 60/5=12 gives step 10, 60/10=6 gives step 20, so there are 3 intervals (0, 20,
        // 40, 60). MAX_Y must be at least 5 so scales is non-zero for the division below.
        int scales = MAX_Y / 5;
        int per = 5;
        if (scales >= 6) {
            per = 10;
            scales = MAX_Y / 10;
            if (scales >= 6) {
                per = 20;
                scales = MAX_Y / 20;
            }
        }
        // Plot height, matching the height - basePadding - yPadding that drawVolumn scales bars
        // by, up to dp rounding.
        int innerHeight = height - DensityUtil.dp2px(40) - basePadding;
        // Integer division rounds down, so the top grid line can sit a few pixels below the plot
        // top.
        int perHeight = (innerHeight) / scales;
        for (int i = 0; i < scales + 1; i++) {
            // y counts up from the view bottom and is shifted up by yPadding when drawn, so tick 0
            // lands on the baseline.
            int y = getHeight() - perHeight * i;
            float valueWidth = axisTextPaint.measureText(per * i + "");
            float startX = XTEXTPADDING - valueWidth;
            canvas.drawText(per * i + "", startX, y - yPadding, axisTextPaint);
            canvas.drawLine(XTEXTPADDING + DensityUtil.dp2px(5), y - yPadding, width - basePadding, y - yPadding, axisDashPaint);
        }

        // Vertical axis runs from basePadding down to the baseline; the next line is the baseline
        // itself.
        canvas.drawLine(XTEXTPADDING + DensityUtil.dp2px(5), basePadding, XTEXTPADDING + DensityUtil.dp2px(5), getHeight() - yPadding, axisBasePaint);
        canvas.drawLine(XTEXTPADDING + DensityUtil.dp2px(5), getHeight() - yPadding, width - basePadding, getHeight() - yPadding, axisBasePaint);
    }

    private void drawVolumn(Canvas canvas) {
        int width = getWidth();
        int xStartValue = (int) (XTEXTPADDING + DensityUtil.dp2px(5));
        int xWidth = width - xStartValue - basePadding;
        // Slot width divides the plot among max(MAX_X, items), so more than eight items shrink
        // every slot.
        int perWidth = xWidth / Math.max(MAX_X, dataList.size());
        RectF rectF = new RectF();
        // Corner radius. Bars extend this far below the baseline, and the clip below hides that
        // part, so bars meet the axis with square bottoms and rounded tops.
        int bar = basePadding / 2;
        for (int i = 0; i < dataList.size(); i++) {
            canvas.save();
            // The clip ends at the baseline. save/restore confine it to the bars and values, so
            // labels below the baseline still draw.
            canvas.clipRect(0, 0, getWidth(), getHeight() - yPadding);
            volumnPaint.setColor(GREEN);
            // Each bar is 3/4 basePadding wide; the red bar starts basePadding/4 to the right of
            // the green one.
            rectF.left = perWidth * i + basePadding + XTEXTPADDING;
            rectF.right = rectF.left + basePadding * 3 / 4;
            rectF.bottom = getHeight() - yPadding + bar;
            // Height is cycleDays/MAX_Y of the plot, minus bar to undo the overhang; a 300px plot
            // with MAX_Y 60 and cycleDays 30 gives 150px.
            rectF.top = rectF.bottom - (float) (dataList.get(i).cycleDays * (getHeight() - basePadding - yPadding)) / MAX_Y - bar;
            canvas.drawRoundRect(rectF, bar, bar, volumnPaint);
            // Centres the value text over the bar, basePadding/2 above its top.
            float textX = (rectF.right - rectF.left) / 2 + rectF.left - textPaint.measureText(dataList.get(i).cycleDays + "") / 2;
            canvas.drawText(dataList.get(i).cycleDays + "", textX, rectF.top - basePadding / 2, textPaint);
            volumnPaint.setColor(RED);
            rectF.left = rectF.right + basePadding / 4;
            rectF.right = rectF.left + basePadding * 3 / 4;
            rectF.bottom = getHeight() - yPadding + bar;
            rectF.top = rectF.bottom - (float) (dataList.get(i).periodDays * (getHeight() - basePadding - yPadding)) / MAX_Y - bar;
            canvas.drawRoundRect(rectF, bar, bar, volumnPaint);
            textX = (rectF.right - rectF.left) / 2 + rectF.left - textPaint.measureText(dataList.get(i).periodDays + "") / 2;
            canvas.drawText(dataList.get(i).periodDays + "", textX, rectF.top - basePadding / 2, textPaint);
            canvas.restore();

            // The label is centred across the span from the green bar's left edge to the red bar's
            // right edge.
            float labelStart = perWidth * i + basePadding + XTEXTPADDING;
            textX = (rectF.right - labelStart) / 2 + labelStart - textPaint.measureText(dataList.get(i).label) / 2;
            canvas.drawText(dataList.get(i).label, textX, getHeight() - yPadding + basePadding * 3 / 2, textPaint);
        }
        // The legend reuses textPaint; its size and colour return at the end for the next pass.
        textPaint.setTextSize(DensityUtil.dp2px(11));
        textPaint.setColor(GREEN);
        // Legend dots and text sit in the strip below the labels, with text baselines
        // basePadding/4 above the bottom edge.
        canvas.drawCircle(basePadding + xStartValue, getHeight() - basePadding / 2, basePadding / 4, textPaint);
        textPaint.setColor(GRAY);
        canvas.drawText("周期", basePadding * 3 / 2 + xStartValue, getHeight() - basePadding / 4, textPaint);
        textPaint.setColor(RED);
        canvas.drawCircle(basePadding * 5 + xStartValue, getHeight() - basePadding / 2, basePadding / 4, textPaint);
        textPaint.setColor(GRAY);
        canvas.drawText("月经期", basePadding * 11 / 2 + xStartValue, getHeight() - basePadding / 4, textPaint);
        textPaint.setColor(RED);
        canvas.drawText("注：确保列表周期都正确，否则影响推算", basePadding * 10 + xStartValue, getHeight() - basePadding / 4, textPaint);
        textPaint.setColor(GRAY);
        textPaint.setTextSize(DensityUtil.dp2px(10));
        // Unit note is right-aligned near the top, inset by basePadding.
        canvas.drawText("单位(天)", getWidth() - textPaint.measureText("单位(天)") - basePadding, basePadding * 3, textPaint);
        textPaint.setTextSize(DensityUtil.dp2px(8));
        textPaint.setColor(getResources().getColor(R.color.text_black));
    }

    /**
     * The label has each "-" replaced by "." before storing; a null label throws at replace.
     * postInvalidate lets this be called off the UI thread.
     */
    public void addData(int cycleDays, int periodDays, String label) {
        VolumnModel data = new VolumnModel();
        data.cycleDays = cycleDays;
        data.periodDays = periodDays;
        data.label = label.replace("-", ".");
        dataList.add(data);
        postInvalidate();
    }

    /**
     * Does not invalidate, so the old bars stay on screen until something else triggers a redraw,
     * such as the next addData.
     */
    public void clearData() {
        dataList.clear();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bars are drawn before the axes, so grid lines and axes appear over the bars.
        super.onDraw(canvas);
        drawVolumn(canvas);
        drawAXIS(canvas);
    }
}
