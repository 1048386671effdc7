package com.nostra13.universalimageloader.utils;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public final class a_2 {

    private a_2() {
    }

    /**
     * Return cached file of passed image URI
     *
     * @param imageUri  Image URI
     * @param diskCache Disc cache
     * @return Cached file or <b>null</b>
     */
    public static File a(String imageUri, DiskCache diskCache) {
        File image = diskCache.get(imageUri);
        // An entry whose file is gone from disk counts as a miss.
        return image != null && image.exists() ? image : null;
    }

    /**
     * Removes cached image file of specified image URI
     *
     * @param imageUri  Image URI
     * @param diskCache Disc cache
     * @return <b>true</b> - if cached file was deleted successfully; <b>false</b> - if cached file didn't
     * exist or wasn't deleted.
     */
    public static boolean b(String imageUri, DiskCache diskCache) {
        File image = diskCache.get(imageUri);
        // delete runs only for an existing file; false covers a missing entry, a missing file, or
        // a failed delete.
        return image != null && image.exists() && image.delete();
    }
}
