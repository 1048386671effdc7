package common;

import com.dramevik.xiaoshuang.activty.App;

/**
 * Converts density-independent pixels to pixels on this display.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * App.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
