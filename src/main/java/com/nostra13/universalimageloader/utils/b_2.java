package com.nostra13.universalimageloader.utils;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Utility for {@link ImageSize}
 */
public final class b_2 {

    private static final int a_5 = 2048;
    private static ImageSize b;

    static {
        int[] maxTextureSize = new int[1];
        // Get max texture size
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The limit is never below a_5: the larger of the reported GL maximum and 2048 is kept.
        int maxSize = Math.max(maxTextureSize[0], a_5);
        b = new ImageSize(maxSize, maxSize);
    }

    private b_2() {
    }

    /**
     * Defines target size for image aware view. Falls back to the max size where the view has no size yet.
     *
     * @param imageAware        image aware view
     * @param maxImageSize      Maximum size (usually device screen size)
     * @return Computed target size
     */
    public static ImageSize d(ImageAware imageAware, ImageSize maxImageSize) {
        int width = imageAware.getWidth();
        // A non-positive size means the view has none yet, so the maximum is used instead.
        if (width <= 0) width = maxImageSize.getWidth();

        int height = imageAware.getHeight();
        if (height <= 0) height = maxImageSize.getHeight();

        return new ImageSize(width, height);
    }

    /**
     * Computes the sample size according to the given params.
     *
     * @param srcSize   Original image size
     * @param targetSize Target size
     * @param viewScaleType {@link ViewScaleType}
     * @param powerOf2Scale  If <b>true</b> sample size will be a power-of-2 number; if <b>false</b> sample size
     *                       will be the value calculated by original width and height.
     * @return sample size, at least 1
     */
    public static int a(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();
        // Target width and height must be non-zero. These are integer ratios; 4000x3000 to
        // 1000x1000 gives 4 and 3.
        final int widthScale = srcWidth / targetWidth;
        final int heightScale = srcHeight / targetHeight;

        int scale = 1;
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    // Halve while either side is still at least twice the target, so the result
                    // fits inside; the example above gives 4.
                    while (srcWidth / 2 >= targetWidth || srcHeight / 2 >= targetHeight) {
                        srcWidth /= 2;
                        srcHeight /= 2;
                        scale *= 2;
                    }
                } else {
                    scale = Math.max(widthScale, heightScale); // max, 根据原始图片和目标大小计算最大允许缩放比
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    // Halve only while both sides stay at least twice the target, so the image
                    // still covers it; the same example gives 2.
                    while (srcWidth / 2 >= targetWidth && srcHeight / 2 >= targetHeight) {
                        srcWidth /= 2;
                        srcHeight /= 2;
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(widthScale, heightScale); // min, 根据原始图片和目标大小计算最小缩放比
                }
                break;
        }

        // A source smaller than the target yields 0 from integer division; the result is never
        // below 1.
        if (scale < 1) {
            scale = 1;
        }

        return scale;
    }

    /**
     * Computes scale of image regarding to incoming parameters.
     *
     * @param srcSize   Original image size
     * @param targetSize Target size
     * @param viewScaleType {@link ViewScaleType}
     * @param stretch       Whether the image should be stretched to fit the target size or not.
     * @return scale, or 1 where the image is not scaled
     */
    public static float b(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        final int srcWidth = srcSize.getWidth(); // 原图宽
        final int srcHeight = srcSize.getHeight(); // 原图高
        final int targetWidth = targetSize.getWidth(); // targetView尺寸宽
        final int targetHeight = targetSize.getHeight(); // targetView尺寸高

        /**
         * 1> scale factor处理
         */
        // 原图的宽（高） 和 目标大小的宽（高） 的比率，得到宽（高）缩放比。
        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;
        // 计算宽高缩放比后，根据模式取相应的 缩放因数。
        final int destWidth;
        final int destHeight;
        // && binds tighter than ||. The limiting side is pinned to the target; 2000x1000 to
        // 500x500 gives 500x250 for FIT_INSIDE and 1000x500 for CROP.
        if (viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale || viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
            // FIT_INSIDE模式下，宽缩放比大；或者 CROP模式下，宽缩放比小时，宽就作为缩放参数。
            destWidth = targetWidth; // 使用目标宽
            destHeight = (int) (srcHeight / widthScale); // 并按源图的宽高比得到高
        } else {
            destWidth = (int) (srcWidth / heightScale); // 同理
            destHeight = targetHeight;
        }

        /**
         * 2> scale处理
         */
        float scale = 1;
        // Without stretch the image is only shrunk, never enlarged; with stretch, a change in both
        // sides counts, enlarging too.
        if (!stretch && destWidth < srcWidth && destHeight < srcHeight || stretch && destWidth != srcWidth && destHeight != srcHeight) {
            // 不拉伸时目标比原图小才缩小；拉伸时宽高都和原图不同才缩放。
            scale = (float) destWidth / srcWidth;
        }

        return scale;
    }

    /**
     * Computes the minimal sample size so that the image fits into the max texture size.
     *
     * @param srcSize Original image size
     * @return sample size
     */
    public static int c(ImageSize srcSize) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int maxWidth = b.getWidth();
        final int maxHeight = b.getHeight();

        // Rounded up so any overshoot needs the next factor; 5000 wide against a 2048 limit gives
        // 3, not a power of 2.
        final int widthScale = (int) Math.ceil((float) srcWidth / maxWidth);
        final int heightScale = (int) Math.ceil((float) srcHeight / maxHeight);
        return Math.max(widthScale, heightScale);
    }
}
