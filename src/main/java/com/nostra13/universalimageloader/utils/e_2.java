package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * Bitmap 缓存key的工具类,是对memory image cache的一些辅助。
 */
public final class e_2 {

    /**
     * Size keys are cacheKey + "_" + width + "x" + height, as built by d.
     */
    private static final String b = "x";
    private static final String a = "_";

    private e_2(){}

    /**
     * 比较两个key去掉最后一个"_"及其后部分的前缀，按字面顺序。
     *
     * @return Comparator
     */
    public static Comparator<String> a() {
        return new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Every key must contain "_" or substring throws. Cutting at the last "_" drops
                // only the size suffix, so one image at different sizes compares equal.
                String lstr = lhs.substring(0, lhs.lastIndexOf(a));
                String rstr = rhs.substring(0, rhs.lastIndexOf(a));
                return lstr.compareTo(rstr);
            }
        };
    }

    /**
     * 找出缓存里所有以指定前缀开头的key。
     *
     * @param prefixKey 前缀key
     * @return 匹配的key
     */
    public static List<String> b(String prefixKey, MemoryCache memoryCache) {
        List<String> list = new ArrayList<>();
        for(String key : memoryCache.keys()) {
            // This is a plain prefix test: prefix "abc" also matches keys of "abcd".
            if(key.startsWith(prefixKey)) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * 在缓存里找出所有key以指定前缀开头的bitmap。
     *
     * @param keyPrefix 前缀key
     * @param memoryCache 内存缓存
     * @return 匹配的bitmap
     */
    public static List<Bitmap> c(String keyPrefix, MemoryCache memoryCache) {
        List<Bitmap> list = new ArrayList<>();
        for(String key : memoryCache.keys()) {
            if(key.startsWith(keyPrefix)) {
                list.add(memoryCache.get(key));
            }
        }
        return list;
    }

    /**
     * Builds a new cache key based in an existing cache key and the new size.
     *
     * @param cacheKey Original cache key
     * @param size     The bitmap size
     * @return A new cache key
     */
    public static String d(String cacheKey, ImageSize size) {
        // For example, "abc" at 100x200 gives "abc_100x200".
        return new StringBuilder(cacheKey)
                .append(a)
                .append(size.getWidth())
                .append(b)
                .append(size.getHeight())
                .toString();
    }

    /**
     * Removes all the keys that start with the prefix cache key
     *
     * @param cacheKey 前缀key
     * @param memoryCache 内存缓存
     */
    public static void e(String cacheKey, MemoryCache memoryCache) {
        List<String> list = new ArrayList<>();
        // 先收集再删除，避免遍历时修改缓存
        for (String key: memoryCache.keys()) {
            // Same prefix rule as b, so keys of other images sharing the prefix are removed too.
            if (key.startsWith(cacheKey)) {
                list.add(key);
            }
        }
        for(String key : list) {
            memoryCache.remove(key);
        }
    }
}
