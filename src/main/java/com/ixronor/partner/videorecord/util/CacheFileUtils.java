/*
 * Builds file paths under the root of external storage for recording and compression, creating the
 * folder first if needed.
 */
package com.ixronor.partner.videorecord.util;

import android.os.Environment;

import java.io.File;

/**
 * 录制和压缩视频用的文件路径：放在外部存储的应用录音/录像目录下（record/），该目录由 FileProvider
 * 的路径配置（res/xml/file_paths.xml）覆盖。
 */
public class CacheFileUtils {

    /**
     * 取得目录 dir（相对外部存储根目录，如 "record/"）下名为 fileName 的文件路径，目录不存在时创建。
     */
    public static String getFilePath(String dir, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // mkdirs also creates missing parents, so a nested dir such as "a/b/" works.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }
}
