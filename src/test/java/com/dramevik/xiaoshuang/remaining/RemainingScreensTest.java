/*
 * Checks two screens in isolation. First, StarsActivity starts finishing when its back image is
 * clicked. Second, XiaoShuoFragment, hosted in a bare FragmentActivity, loads an http page, shows
 * its offline view when its WebViewClient reports an error, and loads the same page again when
 * retry is tapped.
 */
package com.dramevik.xiaoshuang.remaining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.fragment.XiaoShuoFragment;
import com.quavatra.starts.StarsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {
    @Test
    public void starsBackClosesTheScreen() {
        ActivityController<StarsActivity> controller = Robolectric.buildActivity(StarsActivity.class).setup();
        StarsActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // performClick returns true only when a click listener is set, so this also asserts that
        // the back image is wired.
        assertTrue(activity.findViewById(R.id.iv_back).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webFragmentShowsItsOfflineViewAndRetries() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The layout supplies the R.id.layout container the fragment goes into, and commitNow
        // makes the fragment's views exist before the lookups below.
        activity.setContentView(R.layout.activity);
        XiaoShuoFragment fragment = new XiaoShuoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.layout, fragment).commitNow();

        WebView webView = activity.findViewById(R.id.webview);
        View offline = activity.findViewById(R.id.not_net);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page.startsWith("http"));
        assertEquals(View.GONE, offline.getVisibility());

        // The error is handed straight to the fragment's own client; -2 is the WebViewClient error
        // code for a failed host lookup.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", page);
        assertEquals(View.VISIBLE, offline.getVisibility());

        // Loading about:blank first changes the last loaded URL, so the final equality proves that
        // retry reloaded the page instead of leaving the old value in place.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.tv_again).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
