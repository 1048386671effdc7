/*
 * Shows a page in a WebView from the "url" intent extra, with the "title" extra as header text.
 * initPage checks the URL and posts a message through WebHandler; loadWebPage then loads the page
 * and installs a client that sends some URL schemes to external apps or reloads them with an extra
 * header, while an empty URL or a load error shows the no-network layout. The retry button repeats
 * initPage only when a network is available. Back presses walk the WebView history before closing
 * the activity.
 */
package com.dramevik.xiaoshuang.activty;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.util.AppInstallUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebActivity extends FragmentActivity {

    private LinearLayout notNetLayout;
    private String url;

    private WebView webView;
    private WebHandler handler = new WebHandler(WebActivity.this);

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity in memory;
     * messages arriving after it is gone are dropped.
     */
    public static class WebHandler extends Handler {
        private final WeakReference<WebActivity> activityRef;

        public WebHandler(WebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebActivity webActivity = activityRef.get();
            if (webActivity != null) {
                webActivity.loadWebPage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web);
        findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        findViewById(R.id.tv_title).setVisibility(View.VISIBLE);

        //断网相关
        notNetLayout = (LinearLayout) findViewById(R.id.not_net);
        //网页相关
        webView = (WebView) findViewById(R.id.webview);
        // Set before initPage posts its message, so the first load already runs with scripts on.
        webView.getSettings().setJavaScriptEnabled(true);
        initPage();

        findViewById(R.id.tv_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does nothing while offline, so the no-network layout stays visible.
                if (!AppInstallUtils.isNetworkAvailable(WebActivity.this)) {
                    return;
                }
                notNetLayout.setVisibility(View.GONE);
                initPage();
            }
        });
    }

    /**
     * Called on create and on each retry; the message is handled later on the main looper, not
     * inside this call.
     */
    public void initPage() {
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(url)) {
            // What 1 means no URL, which loadWebPage turns into the no-network layout; 0 means
            // load.
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = ((TextView) findViewById(R.id.tv_title));
            tvTitle.setText(title);
            tvTitle.setSelected(true);
        }
    }

    public void loadWebPage(Message msg) {
        if (msg.what == 0) {
            // Uses no cache for the load, so a retry fetches the page from the network again.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(url);
            // The download listener and client are set after loadUrl but in the same main-thread
            // turn, so they are in place before the page starts.
            webView.setDownloadListener(downloadListener);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // App store links are handed to the system and never loaded in the WebView; if
                    // no app takes them, a toast appears.
                    if (url.contains("market://details?id=")) {
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(WebActivity.this, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    } else if (AppInstallUtils.isAlipayUrl(url)) {
                        if (!AppInstallUtils.isAlipayInstalled(WebActivity.this)) {
                            Toast.makeText(WebActivity.this, "未安装支付宝", Toast.LENGTH_LONG).show();
                            // Returning false lets the WebView itself load the URL when the app is
                            // missing.
                            return false;
                        }
                        try {
                            // Steps back first so the WebView does not stay on the redirect page
                            // while the external app opens.
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }
                            Uri.parse(url);
                            // Parses an intent: URI and strips component and selector, so only
                            // browsable activities can take it; afterwards control falls to the
                            // final return false.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    } else if (url.startsWith("weixin://wap/pay")) { //微信支付，打开对应的app
                        if (!isPackageInstalled("com.tencent.mm")) {
                            Toast.makeText(WebActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
                            // Returns true either way here, so the WebView never loads this scheme
                            // itself.
                            return true;
                        }
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else if (url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                        // The page is reloaded with a Referer header added, and the original
                        // navigation is cancelled by returning true.
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://m.merchant.example");
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } else if (url.contains("https://uland.taobao.com")) {//淘宝
                        // When the named app is installed the link opens in its browser activity;
                        // otherwise the WebView loads it normally.
                        if (AppInstallUtils.isAppInstalled(WebActivity.this, "com.taobao.taobao")) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                            startActivity(intent);
                            return false;
                        }
                    }
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any load error shows the no-network layout over the page; retry hides it
                    // again.
                    notNetLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // After such a page loads with the app installed, the WebView steps back so
                    // the user is not left on the hand-off page.
                    if (url.contains("https://uland.taobao.com")) {
                        if (AppInstallUtils.isAppInstalled(WebActivity.this, "com.taobao.taobao") && view.canGoBack()) {
                            view.goBack();
                        }
                    }
                }

            });

        } else {
            // Reached for what 1, meaning no URL was supplied.
            notNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断安卓系统是否安装了该应用
     *
     * @param packageName 安装包名
     * @return 是否安装
     */
    public boolean isPackageInstalled(String packageName) {
        PackageManager pManager = getPackageManager();
        // Lists every installed package and searches the names linearly; a null list counts as not
        // installed.
        List<PackageInfo> packageInfoList = pManager.getInstalledPackages(0);
        List<String> mList = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                mList.add(packageInfoList.get(i).packageName);
            }
        }
        return mList.contains(packageName);
    }
    /**
     * 返回false，不能返回上一页，即可以退出activity
     */
    public boolean canWebGoBack() {
        // True only when the WebView exists and has history to go back to.
        if (null != webView && webView.canGoBack()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Frees the WebView's native resources once the activity is gone.
            webView.destroy();
        }
    }

    public int state = 0;

    /**
     * Downloads are not handled in the app; the URL goes to whatever app handles ACTION_VIEW for
     * it.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    };
}
