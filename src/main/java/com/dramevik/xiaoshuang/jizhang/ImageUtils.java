/*
 * Static helpers for bitmap sampling, dp conversion, screen size and capturing a view as a bitmap.
 * Screen width and height are cached in static fields that stay 0 until initScreenSize runs.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class ImageUtils {
  private static int screenHeight;
  private static int screenWidth;

  // 按边长与像素上限估算采样率，-1 表示不限制
  private static int computeSampleSize(BitmapFactory.Options options, int sideLength, int maxPixels)
  {
    // lowerBound is the smallest scale that brings the pixel count under maxPixels, and upperBound
    // the largest that keeps both sides at least sideLength. E.g. 4000x3000 with maxPixels 1000000
    // and sideLength 500 gives lower 4 (ceil of sqrt 12) and upper min(8, 6) = 6, so the method
    // returns 6.
    double width = options.outWidth;
    double height = options.outHeight;
    int lowerBound;
    if (maxPixels == -1) {
      lowerBound = 1;
    } else {
      lowerBound = (int)Math.ceil(Math.sqrt(width * height / maxPixels));
    }
    int upperBound;
    if (sideLength == -1) {
      upperBound = 128;
    } else {
      upperBound = (int)Math.min(Math.floor(width / sideLength), Math.floor(height / sideLength));
    }
    // When the two limits conflict, the pixel cap wins.
    if (upperBound < lowerBound) {
      return lowerBound;
    }
    if (maxPixels == -1 && sideLength == -1) {
      return 1;
    }
    if (sideLength == -1) {
      return lowerBound;
    }
    return upperBound;
  }

  public static int calculateInSampleSize(BitmapFactory.Options options, int sideLength, int maxPixels)
  {
    int size = computeSampleSize(options, sideLength, maxPixels);
    int sampleSize;
    // Small sizes round up to a power of two and larger ones up to a multiple of 8, e.g. 6 becomes
    // 8 and 10 becomes 16.
    if (size <= 8)
    {
      // 取不小于 size 的 2 的幂
      sampleSize = 1;
      while (sampleSize < size)
        sampleSize <<= 1;
    }
    else
    {
      // 向上取整到 8 的倍数
      sampleSize = (size + 7) / 8 * 8;
    }
    return sampleSize;
  }

  public static int dpToPx(int dp, Context context)
  {
    // The cast truncates, so 1.5 px becomes 1.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  public static int getScreenHeight()
  {
    return screenHeight;
  }

  public static int getScreenWidth()
  {
    return screenWidth;
  }

  public static int getStatusBarHeight(Activity activity)
  {
    Rect rect = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    return rect.top;
  }

  public static void initScreenSize(Context context)
  {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    screenWidth = displayMetrics.widthPixels;
    screenHeight = displayMetrics.heightPixels;
  }

  public static Bitmap viewToBitmap(View view)
  {
    if (view == null) {
      return null;
    }
    // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid out.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Shifting by the scroll offset draws the part of the content currently visible at the
    // bitmap's origin.
    canvas.translate(-view.getScrollX(), -view.getScrollY());
    view.draw(canvas);
    return bitmap;
  }
}
