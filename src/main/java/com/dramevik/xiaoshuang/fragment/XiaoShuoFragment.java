/*
 * Hosts a WebView that shows a web page and sends some links out to other apps. On each visibility
 * change it configures the WebView, installs a WebViewClient that intercepts app-store, payment
 * and shopping links, and loads the start url only while the WebView has no page. A retry button
 * hides the offline panel and reloads url once a network is connected. getInitData fetches a body
 * that becomes newUrl and reports through MyHandler, whose handleMessage loads that page or shows
 * the offline panel. Downloads started by the page are handed to DownloadUtils with an increasing
 * id.
 */
package com.dramevik.xiaoshuang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseFragment;
import com.dramevik.xiaoshuang.tool.DownloadUtils;
import com.dramevik.xiaoshuang.tool.StringUtils;
import com.dramevik.xiaoshuang.util.AppInstallUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

public class XiaoShuoFragment extends BaseFragment{

    public WebView webView;
    private LinearLayout not_net;
    /**
     * Start page; setUrl and reloadUrl replace it.
     */
    private String url="http://www.community-site.example/shequ2.html";
    /**
     * Written in the network callback of getInitData and read by handleMessage after message 0
     * arrives.
     */
    private String newUrl;
    /**
     * Built with the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that creates the fragment.
     */
    private MyHandler handler=new MyHandler(this);
    public void setUrl(String url)
    {
        // Only stores the value; it is loaded on the first show or by the retry button.
        this.url = url;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载布局
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_web, container, false);
        }
        // Set on every call, including when the cached view is reused: title bar shown, back arrow
        // hidden.
        rootView.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * 处理接口请求结果
     * @param msg
     */
    public void handleMessage(Message msg)
    {
        // 0 means the response body was non-empty; 1 means the body was empty or the request
        // failed.
        if(msg.what==0)
        {
            // Needs webView and not_net, which are only looked up in onFragmentVisibleChange, so
            // this works only after the fragment has been shown once.
            webView.loadUrl(newUrl);
            not_net.setVisibility(View.GONE);
        }
        else {
            not_net.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求接口
     * @param url
     */
    public void getInitData(String url) {
        // The result is signalled from parseNetworkResponse through the handler; onResponse does
        // nothing.
        OkHttpUtils.get().url(url).build().execute(new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response) throws Exception {
                // The whole body is read as the next url; an empty body sends message 1.
                newUrl = response.body().string();
                if(TextUtils.isEmpty(newUrl))
                {
                    handler.sendEmptyMessage(1);
                }
                else{
                    handler.sendEmptyMessage(0);
                }
                return newUrl;
            }

            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onError(Call call, Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * once it is collected, messages are dropped.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<XiaoShuoFragment> fragmentRef;
        public MyHandler(XiaoShuoFragment fragment)
        {
            fragmentRef=new WeakReference<XiaoShuoFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            XiaoShuoFragment fragment=fragmentRef.get();
            if(fragment!=null)
            {
                fragment.handleMessage(msg);
            }
        }
    }

    /**
     * 判断网络是否未连接（未连接时返回true）
     * @param context
     * @return
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When no ConnectivityManager is returned, this stays false and the network is treated as
        // connected.
        boolean notConnected = false;

        if (cm != null) {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null ||!activeNetInfo.isConnected())
            {
                notConnected = true;
            }
        }
        return notConnected;
    }

    /**
     * 重新加载url
     * @param url
     */
    public void reloadUrl(String url)
    {
        this.url=url;
        // Before the first show webView is null; the url is still stored and loaded then.
        if(webView!=null)
        {
            webView.loadUrl(url);
        }
    }

    /**
     * 监听返回键
     * @param keyCode
     */
    public  void onKeyDown(int keyCode) {
        // Only the back key is acted on, and nothing is returned; callers use isBack to know
        // beforehand whether the page will step back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
        }
    }
    /**
     * Webview能否返回
     */
    public boolean isBack() {
        if(webView ==null)
            return false;
        // False when the view is not created yet, so the host can handle back itself.
        return webView.canGoBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public boolean isAppInstalled(String appName) {
        PackageManager pkManager = getActivity().getPackageManager();
        // Flags 0 asks only for basic package info, which is enough for the package names compared
        // below.
        List<PackageInfo> pinfo = pkManager.getInstalledPackages(0);//获取所有已安装程序的包信息

        List<String> appList = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {// 筛选出所有应用程序包
                appList.add(pinfo.get(i).packageName);
            }
        }
        // Exact package-name match; an empty or null package list gives false.
        return appList.contains(appName);
    }

    public  boolean parseScheme(String url)
    {
        // Only urls carrying the wallet app's platform scheme return true; a url containing
        // "web-other" also returns false.
        if(url.contains("alipays://platformapi"))
        {
            return true;
        }else if(url.contains("web-other"))
        {
        }
        return false;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if(isVisible)
        {
            //创建一个随机的下载任务Id
            downloadId = Math.abs(new Random(System.currentTimeMillis()).nextInt());
            rootView.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            not_net = (LinearLayout) rootView.findViewById(R.id.not_net);
            webView = (WebView) rootView.findViewById(R.id.webview);
            // These settings are reapplied every time the fragment becomes visible.
            WebSettings webSettings = webView.getSettings();
            //允许JavaScript
            webSettings.setJavaScriptEnabled(true);
            //使用localStorage则必须打开
            webSettings.setDomStorageEnabled(true);
            //启用或禁止WebView访问文件数据
            webSettings.setAllowFileAccess(true);
            //是否使用缓存机制，这样可以减少加载时间
            webSettings.setAppCacheEnabled(true);
            // 设置下载监听器
            webView.setDownloadListener(mDownloadListener);
            // The cache mode makes pages load from the network even with app cache switched on.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // App-store links open in an external activity; if none can handle them, a
                    // toast is shown, and true keeps the WebView from loading them.
                    if(url.contains("market://details?id=")){
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }catch (Exception e){
                            Toast.makeText(getContext(),"您没有安装应用市场",Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    if(parseScheme(url))
                    {
                        // Without the wallet app, false lets the WebView try the url itself after
                        // the toast.
                        if(AppInstallUtils.isAlipayInstalled(getContext())==false)
                        {
                            Toast.makeText(getActivity(),"未安装支付宝",Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        try {
                            // Steps back first so the WebView leaves the page that raised the
                            // scheme.
                            if (webView.canGoBack()) {
                                webView.goBack();
                            }
                            Uri.parse(url);
                            // The scheme is parsed as an intent; clearing component and selector
                            // and adding the browsable category makes it resolve like a link
                            // opened from a browser. A parse or launch error returns true.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return false;
                        } catch (Exception e) {
                            return true;
                        }
                    }
                    else
                    {
                        // These shopping schemes are neither opened nor loaded; the final return
                        // true drops them.
                        if(url.contains("taobao://") || url.contains("tmall://"))
                        {

                        }
                        else {
                            if (url.startsWith("weixin://wap/pay")) {
                                // Checks the messaging app's package name before handing the pay
                                // link to it; a launch error is only printed.
                                if(isAppInstalled("com.tencent.mm")==false)
                                {
                                    Toast.makeText(getActivity(),"未安装微信",Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                                try {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            uri);
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                            if (url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Referer", "http://m.novel-site.example");
                                // Loaded in the same WebView with a Referer header added; true
                                // stops the default load.
                                view.loadUrl(url, extraHeaders);
                                return true;
                            }
                            if (url.contains("uland.taobao.com")) {
                                // With the shopping app installed the link opens in its in-app
                                // browser; otherwise it falls through and loads here.
                                if (isAppInstalled("com.taobao.taobao")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                                    startActivity(intent);
                                    return true;
                                }
                            }

                            // Every other url loads in this WebView, and true stops the WebView
                            // from loading it a second time.
                            view.loadUrl(url);
                        }
                    }
                    return true;
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any load error shows the offline panel over the page.
                    not_net.setVisibility(View.VISIBLE);
                }
            });
            rootView.findViewById(R.id.tv_again).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While offline, a tap does nothing and the panel stays visible.
                    if (isNetworkUnavailable(getActivity()) == true) {
                        return;
                    }
                    not_net.setVisibility(View.GONE);
                    reloadUrl(url);
                }
            });
            // Only the first showing loads the start page; coming back keeps the user's page.
            if (webView.getUrl() == null) {
                // Loads the start url, or the one last given to setUrl.
                reloadUrl(url);
            }
        }
    }

    @Override
    public String getDateDatas() {
        // Returns null.
        return null;
    }

    /**
     * 下载监听器
     */
    int downloadId=0;
    protected DownloadListener mDownloadListener = new DownloadListener() {
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // Incremented before each download so downloads in one session get distinct ids.
            downloadId++;
            DownloadUtils.getInstance(getActivity()).download(url, downloadId);
            // The toast text comes from StringUtils.getFileName applied to a fixed string, not
            // from the download url.
            Toast.makeText(getActivity(), StringUtils.getFileName("正在下载app"), Toast.LENGTH_SHORT).show();
        }
    };
}
