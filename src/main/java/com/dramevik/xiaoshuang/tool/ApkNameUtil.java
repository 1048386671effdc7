/*
 * Derives a file name for saving an APK from a download link: the text after the last slash, with
 * ".apk" added when the link lacks that ending.
 */
package com.dramevik.xiaoshuang.tool;

public class ApkNameUtil {
    public static String getApkFileName(String downloadApk) {
        String apkName;
        if (downloadApk.endsWith(".apk") || downloadApk.endsWith(".APK")) {
            apkName = downloadApk.substring(downloadApk.lastIndexOf("/") + 1, downloadApk.length());
        } else {
            //下载链接不以 .apk或.APK 结尾时，取最后一段并补上 .apk
            String saveName;
            //截取出来用于保存的文件名
            String apkSaveName = downloadApk.substring(downloadApk.lastIndexOf("/") + 1,
                    downloadApk.length());
            //如果截取的文件名长度大于22,去掉前两个字符
            if (apkSaveName.length() > 22) {
                // A segment of 23 characters loses its first two, leaving 21 characters before
                // ".apk" is added.
                saveName = apkSaveName.substring(2, apkSaveName.length());
                apkName = saveName.concat(".apk");
            } else {
                //不大于22，直接使用
                apkName = apkSaveName.concat(".apk");
            }
        }
        return apkName;
    }
}
