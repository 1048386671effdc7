/*
 * Builds a coupon page in code as a vertical LinearLayout: a 48dp pink top row holding a back
 * image and a one-line title, and below it a RelativeLayout that fills the remaining height with a
 * single WebView. Every constructor runs initView, so both titleView and webView exist as soon as
 * the view is constructed. Callers then drive the page through loadUrl and setTitle, which pass
 * their argument on to the WebView and the title and skip it when it is null. Tapping the back
 * image closes the hosting activity.
 */
package com.dramevik.xiaoshuang.tool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

/**
 * 显示内容的主界面
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CouponContentView extends LinearLayout {

    /**
     * Set as the WebView's tag, so other code can find the WebView with
     * findViewWithTag(WEBVIEW_TAG).
     */
    public static final String WEBVIEW_TAG = "webview";


    /**
     * 用于显示当前加载的页面标题
     */
    private TextView titleView;

    private WebView webView;


    public CouponContentView(Context context) {
        super(context);
        initView(context);
    }

    public CouponContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CouponContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * dp 转换为 px 的工具类
     *
     * @param dpValue dp值
     * @return 像素px值
     */
    public int dpToPx(Context context, float dpValue) {
        // Scales by the screen density and truncates the result, for example 48dp at density 2.0
        // gives 96px and at density 1.5 gives 72px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds a row of back image and title, then a RelativeLayout holding only the WebView. There
     * is no progress bar or bottom bar here.
     */
    public void initView(Context context) {
        this.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context,48)));
        titleView.setBackgroundColor(Color.parseColor("#FE2B61"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // This padding is raw pixels, not dp.
        titleView.setPadding(0, 5, 0, 5);
        titleView.setTextSize(18f);
        titleView.setTextColor(Color.WHITE);
        // Together with END ellipsize and single-line mode, a long title is cut to one line of at
        // most 16 ems and ends with an ellipsis.
        titleView.setMaxEms(16);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setText("优惠券");

        ImageView img = new ImageView(context);
        img.setBackgroundColor(Color.parseColor("#FE2B61"));
        // The image is also 48dp tall with the same background, so it and the title read as one
        // bar.
        img.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(context,48)));
        img.setImageResource(R.drawable.back1111);
        // The listener casts the context to Activity and finishes it, so this view must be built
        // with an Activity context.
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.addView(img);
        linearLayout.addView(titleView);

        // The title row is added before the content area, so in this vertical layout it sits on
        // top.
        this.addView(linearLayout);

        RelativeLayout rl_content = new RelativeLayout(context);
        // MATCH_PARENT height fills the space below the title row.
        rl_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(rl_content);

        // These params are built but never used; only webViewParams is passed to addView.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new WebView(context);
        webView.setTag(WEBVIEW_TAG);

        // MATCH_PARENT params make the WebView fill the whole content area under the title row.
        rl_content.addView(webView, webViewParams);
    }

    /**
     * 加载网址
     */
    public void loadUrl(String url) {
        // A null url is ignored, so the current page stays loaded.
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 设置页面标题栏
     */
    public void setTitle(String title) {
        // A null title keeps the default "优惠券".
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

}
