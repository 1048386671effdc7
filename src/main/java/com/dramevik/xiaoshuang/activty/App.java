package com.dramevik.xiaoshuang.activty;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adcommon.util.SpUtils;
import com.dramevik.xiaoshuang.jizhang.Article;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.leancloud.core.AppConfiguration;
import cn.leancloud.core.LeanCloud;
import io.reactivex.schedulers.Schedulers;

import org.litepal.LitePal;

/**
 * The application: opens the database, keeps the main-thread handler and the first open time.
 */
public class App extends Application {
    private static final String FIRST_OPEN_KEY = "first_open_time";
    private static App instance;
    private static Handler mainHandler;
    // Set after records or settings are edited; MainActivity reloads the home tab on resuming.
    public static boolean dataChanged;
    public static List<Activity> activityStack = new ArrayList<>();
    private List<Article> articles;

    public static App getInstance() {
        return instance;
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /** When the app was first opened, in milliseconds. */
    public static long getFirstOpenTime() {
        return SpUtils.getLongWithDefault(instance, FIRST_OPEN_KEY, System.currentTimeMillis());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        LitePal.initialize(this);
        if (SpUtils.getLong2(this, FIRST_OPEN_KEY) == -1) {
            SpUtils.putLong(this, FIRST_OPEN_KEY, System.currentTimeMillis());
        }
    }

    /** Starts the SDKs that may only run once the privacy policy is accepted. */
    public void initSdks() {
        // Cloud storage (LeanCloud), at the server the settings name; its answers come back on
        // the main thread, where the callers' callbacks touch views. Its caches stay in the app's
        // own directories.
        AppConfiguration.config(true, () -> Schedulers.from(App::runOnMainThread));
        String cache = getCacheDir() + "/leancloud/";
        AppConfiguration.configCacheSettings(getFilesDir() + "/leancloud/", cache + "data/", cache + "file/",
                cache + "query/", cache + "command/", cache + "stats/", AppConfiguration.getDefaultSetting());
        LeanCloud.initialize(getString(R.string.cloud_app_id), getString(R.string.cloud_app_key),
                getString(R.string.cloud_server_url));
    }

    /** The knowledge articles shipped in res/raw/knowledge_articles.json. */
    public List<Article> getArticles() {
        if (articles == null) {
            articles = new Gson().fromJson(new InputStreamReader(
                    getResources().openRawResource(R.raw.knowledge_articles), StandardCharsets.UTF_8),
                    new TypeToken<List<Article>>() { }.getType());
        }
        return articles;
    }
}
