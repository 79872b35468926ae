/*
 * Stateless static helpers for the screens. The setting helpers share one private
 * SharedPreferences file named by CONFIG, where saveMarriageInfo and getMarriageInfo keep a Gson
 * JSON string under "marriage" beside the plain strings of saveConfig and getConfig. The number
 * helpers parse through BigDecimal, give a zero string for empty input and hand back text that is
 * no number unchanged. Only compressBitmapToBytes recycles the caller's bitmap, and only when
 * asked to.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.base.BaseBean;
import com.ixronor.partner.blinddate.bean.BlinddateBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers shared by the screens: toasts, text and number formatting, saved settings and images.
 */
public class CommonUtils {

    private static final String CONFIG = "config";

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, and so does exactly "null"; " null " does not,
        // because that test uses the untrimmed text.
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessage(String message) {
        Toast.makeText(myapplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** The JSON text of the answer's data. */
    public static String toJsonString(BaseBean<?> bean) {
        // Only getData() is serialised, not the wrapper; null data gives the text "null".
        return new Gson().toJson(bean.getData());
    }

    /** "12.50" becomes "12.5", "3.00" becomes "3"; text that is no number stays as it is. */
    public static String trimTrailingZeros(String number) {
        if (isEmpty(number)) {
            return "0";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            // Whole numbers ending in zero get a negative scale, e.g. "100" becomes 1E+2 with
            // scale -2, and setScale(0) makes it 100 again; "12.50" ends with scale 1 and prints
            // as "12.5". Empty input gives "0".
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String trimTrailingZeros(double number) {
        // String.valueOf of a double may be in exponent form, e.g. 1.0E-5, which BigDecimal still
        // parses, giving "0.00001"; 3.0 gives "3".
        return trimTrailingZeros(String.valueOf(number));
    }

    public static String roundToTwoDecimals(String number) {
        if (isEmpty(number)) {
            return "0.00";
        }
        try {
            // HALF_UP at two places: "2.345" becomes "2.35" and "7" becomes "7.00"; empty gives
            // "0.00", and text that is no number comes back unchanged.
            return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /** Rounds an amount to two decimals (half up) and keeps it a number, e.g. 37.456 -> 37.46. */
    public static double roundToTwoDecimals(double number) {
        // Going through the decimal text rounds the written value: 2.675 rounds to 2.68 here,
        // whereas new BigDecimal(2.675) holds 2.67499… and would round to 2.67.
        return new BigDecimal(String.valueOf(number)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatPrice(String price) {
        return roundToTwoDecimals(price);
    }

    public static void saveConfig(Context context, String key, String value) {
        // apply writes to disk in the background, but getConfig sees the new value at once.
        context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The saved value, or "" where none was saved. */
    public static String getConfig(Context context, String key) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveMarriageInfo(Context context, BlinddateBean.MyMarriageSeeking seeking) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit();
        // The whole object is stored as one JSON string under "marriage" in the same file,
        // replacing any earlier one.
        editor.putString("marriage", new Gson().toJson(seeking)).apply();
    }

    public static Object getMarriageInfo(Context context) {
        String json = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString("marriage", null);
        // Declared as Object, so callers cast to MyMarriageSeeking; null until something has been
        // saved.
        return json == null ? null : new Gson().fromJson(json, BlinddateBean.MyMarriageSeeking.class);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @SuppressWarnings("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked; the fix with the smallest accuracy radius wins, e.g.
        // 10 m over 40 m, whatever its age. A SecurityException on one provider is printed and the
        // loop goes on; the result is null when no provider has a fix.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    /** Turns the bitmap upright as the photo file's EXIF orientation says. */
    public static Bitmap rotateImage(String path, Bitmap bitmap) {
        int degree = 0;
        try {
            // Only the three plain rotations are mapped; mirrored orientations, and a file whose
            // EXIF cannot be read, keep degree 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0 || bitmap == null) {
            // With no rotation the same bitmap comes back; otherwise a new one comes back and the
            // original is left to the caller.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String saveImage(Context context, Bitmap bitmap) {
        return saveImageWithName(context, bitmap, "head");
    }

    /** Writes the bitmap as a JPEG into the external cache and returns the file's path. */
    public static String saveImageWithName(Context context, Bitmap bitmap, String name) {
        // getExternalCacheDir can be null when external storage is unavailable, so the internal
        // cache is used then.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, so the file may be missing.
        return file.getAbsolutePath();
    }

    public static byte[] compressBitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** JPEG bytes of the bitmap, the quality lowered until they fit in maxBytes. */
    public static byte[] compressToSize(Bitmap bitmap, int maxBytes) {
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 100, 90, … 10 and stops there, so at most ten encodings run and the
        // result can still exceed maxBytes.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
