/*
 * Builds in code a vertical browsing screen with four parts: a coloured title bar holding a back
 * arrow and the app name, a hidden no-network view, a weighted content row with a WebView under a
 * centred progress spinner, and an empty bottom bar. Every constructor runs initView, so all child
 * views exist once construction returns. The remaining methods are null-guarded setters on those
 * children. The WebView, the bottom bar and the no-network view carry tags so they can be found
 * with findViewWithTag.
 */
package com.dramevik.xiaoshuang.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

/**
 * 显示内容的主界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContentView extends LinearLayout {

    /**
     * Tag placed on the WebView in initView.
     */
    public static final String WEBVIEW_TAG = "webview";

    /**
     * Tag placed on the bottom bar in initView.
     */
    public static final String LINEAR_TAG = "linear";


    /**
     * 标题栏文字
     */
    private TextView titleView;

    private WebView webView;

    //顶部栏
    public LinearLayout titleBar;

    //底部栏
    public LinearLayout bottomBar;

    //显示当前页面的加载进度
    private ProgressBar progressBar;

    public ImageView backButton;


    public ContentView(Context context) {
        super(context);
        initView(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyle) {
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
        // On a screen with density 2.0, 10 dp gives 20 px; the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取App名字（通过包名来获取）
     *
     * @param context 当前环境的上下文
     * @return App名字
     */
    public String getAppName(Context context) {
        // 包管理操作管理类
        PackageManager pm = null;
        // 获取到包的管理者
        pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        // The label is looked up for this context's own package, and a NameNotFoundException is
        // ignored, so the label call below still runs.
        try {
            // 获取到应用信息
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 获取到应用名称
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    /**
     * 更改页面加载的进度条状态
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    public void initView(final Context context) {
        // Children are added in order, so from top to bottom the screen reads: title bar,
        // no-network view, content row, bottom bar.
        this.setOrientation(VERTICAL);
        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setOrientation(HORIZONTAL);
        titleBar.setBackgroundColor(Color.parseColor("#FE2B61"));
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.back2222);
        backButton.setPadding(dpToPx(context, 10), 0, 0, 0);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        titleBar.addView(backButton);
        titleView = new TextView(context);
        // The fixed 48 dp height sets the height of the whole title bar.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context,48)));

        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(dpToPx(context, 5), 0, 0, 0);
        titleView.setTextSize(18f);
        titleView.setTextColor(Color.WHITE);
        titleView.setMaxEms(16);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        // The title starts as the app name until setTitle replaces it.
        titleView.setText(getAppName(context));
        titleBar.addView(titleView);
        this.addView(titleBar);

        View noNet = LayoutInflater.from(context).
                inflate(R.layout.view_no_net, null);
        noNet.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The tag lets other code find this view and show it when there is no network, since it
        // starts out GONE.
        noNet.setTag("viewNoNet");
        this.addView(noNet);
        noNet.setVisibility(View.GONE);

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(HORIZONTAL);
        // A height of 0 with weight 1 makes this row fill all the vertical space the title and
        // bottom bars leave.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        this.addView(contentView);

        RelativeLayout rl_content = new RelativeLayout(context);
        rl_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView.addView(rl_content);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);

        webView = new WebView(context);
        webView.setTag(WEBVIEW_TAG);

        // The WebView is added before the spinner so that the RelativeLayout draws the spinner on
        // top of the page. The spinner stays visible until hideProgress is called.
        rl_content.addView(webView, webViewParams);
        rl_content.addView(progressBar, progressParams);
        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(HORIZONTAL);
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // initView adds no children to the bottom bar.
        bottomBar.setTag(LINEAR_TAG);
        this.addView(bottomBar);
    }

    /**
     * 加载网址
     */
    public void loadUrl(String url) {
        // A null URL is ignored rather than passed to the WebView.
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 更改页面加载的进度条状态
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置页面标题栏（传入非空标题时固定显示“返回应用”）
     */
    public void setTitle(String title) {
        // Only the null check uses title: setTitle("Home") and setTitle("") both show the same
        // fixed text.
        if (titleView != null && title != null) {
            titleView.setText("返回应用");
        }
    }

    /**
     * 设置标题栏是否可见
     */
    public void setTitleVisible(int visibility) {
        if (titleBar != null) {
            // Expects View.VISIBLE, View.INVISIBLE or View.GONE; GONE also frees the 48 dp the bar
            // takes up.
            titleBar.setVisibility(visibility);
        }
    }
}
