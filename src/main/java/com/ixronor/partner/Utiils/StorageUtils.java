/*
 * Resolves a per-app directory under external storage when it is mounted, or under the internal
 * cache otherwise, creating it on demand and returning null if it cannot be created.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * APP_DATA_DIR is built once when this class loads, so AppContextUtils must already return a
 * context the first time this class is touched.
 */
public class StorageUtils {
    // package name for android/data/
    public static final String APP_DATA_DIR = "Android/data/"
            + AppContextUtils.getAppPackageName();

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static String getDiskDir(String subdir) {

        StringBuilder sb = new StringBuilder();

        if (isSdCardMounted()) {
            sb.append(getExternalRootDir());
        } else {
            sb.append(getInternalCacheDir());
        }

        sb.append(subdir).append(File.separator);
        String result = sb.toString();
        // Returned paths end with a separator; a path that is neither an existing directory nor
        // creatable gives null.
        if (!ensureDirExists(result)) {
            result = null;
        }
        return result;
    }

    public static String getExternalRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + APP_DATA_DIR + File.separator;
    }

    public static String getInternalCacheDir() {
        Context context = AppContextUtils.getAppContext();
        File cache = context.getCacheDir();
        if (cache == null) {
            return null;
        }
        return cache.getAbsolutePath() + "/";
    }

    public static boolean ensureDirExists(String path) {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        } else {
            // If a plain file already sits at the path, mkdirs fails and false is returned.
            return dir.mkdirs();
        }
    }

}
