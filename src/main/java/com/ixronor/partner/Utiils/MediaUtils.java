/*
 * Image and video helpers. compressAndRotate chains decodeSampledBitmap (a bounds pass, then a
 * subsampled decode), getExifRotation and rotateBitmap, then overwrites the source file with a
 * JPEG at quality 50. blurBitmap shrinks a bitmap and blurs it with a RenderScript intrinsic.
 * transcodeVideo reads the source video size and re-encodes it at that size with a bitrate from
 * BITRATES, reporting through CompressListener and toasts.
 */
package com.ixronor.partner.Utiils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 媒体层通用方法
 */
public class MediaUtils {
    private static String TAG = "PMSManagerPhoto";

    /**
     * 获取图片角度
     */
    public static int getExifRotation(String filePath) {
        // Only the three plain rotation tags map to degrees; any other orientation value, or an
        // IOException while reading the file, gives 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /** 依据相应角度，旋转相应角度
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            // Creates a new, filtered, rotated bitmap; for 90 or 270 degrees the width and height
            // swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * 压缩并翻转图片
     *
     * @param path 图片路径，结果覆盖写回该路径
     * @return 处理后的图片路径，失败时返回原路径
     */
    public static String compressAndRotate(String path) {
        File srcFile = new File(path);
        // The destination is the source path itself, so the compressed image replaces the original
        // file.
        String dstPath = srcFile.getPath();
        Bitmap bitmap = decodeSampledBitmap(path);
        // A file that cannot be decoded is left untouched, and the original path is returned.
        if (bitmap == null) {
            return path;
        }
        // 旋转
        int angle = getExifRotation(path);
        if (angle != 0) {
            bitmap = rotateBitmap(angle, bitmap);
        }

        File dstFile = new File(dstPath);
        FileOutputStream stream = null;
        try {
            // If the file is missing, parent folders are created; if it exists, it is deleted
            // before writing.
            if (!dstFile.exists()) {
                dstFile.getParentFile().mkdirs();
            } else {
                dstFile.delete();
            }
            stream = new FileOutputStream(dstFile);
            // Always written as JPEG at quality 50, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }

        return dstFile.getPath();
    }

    /**
     * 按480*800采样解码图片
     */
    public static Bitmap decodeSampledBitmap(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth/outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 3000x4000 image gives a width ratio of round(6.25)=6 and a height ratio of
        // round(5.0)=5. The smaller value, 5, is used so neither side drops far below the 480x800
        // target. Images already within the target keep 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 图片背景模糊 BlurRadius 0-25。radius 值越大越模糊。
     */
    public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius) {
        // 压缩图片
        float scale = 0.4f;
        // Blurring at 40% size cuts the work, and the result keeps that smaller size: 1000x500
        // becomes 400x200.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(image,
                Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale),
                false);
        // A bitmap of the same size serves as the blur target.
        Bitmap outputBitmap = Bitmap.createBitmap(smallBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // After the result is copied back, the RenderScript objects are destroyed.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }

    /**
     * 视频压缩回调
     */
    public interface CompressListener {
        void onSuccess();

        void onError();
    }

    /**
     * 视频压缩
     *
     * @param context  上下文对象
     * @param srcPath  源文件
     * @param dstPath  目标地址
     * @param listener 结果回调
     */
    public static void transcodeVideo(final Context context,String srcPath,String dstPath,final CompressListener listener) {
        // An empty path only shows a toast; the listener is not called.
        if (TextUtils.isEmpty(srcPath)) {
            CommonUtils.showToastMessage("请先选择转码文件！");
        } else {
            PLShortVideoTranscoder transcoder = new PLShortVideoTranscoder(context, srcPath, dstPath);
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(srcPath);
            String heightStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
            String widthStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 视频宽度
            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);// 视频旋转角度
            try {
                retr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Missing size metadata means there is no video track, so the method reports an error
            // and stops before transcoding.
            if (widthStr == null || heightStr == null) {
                listener.onError();
                CommonUtils.showToastMessage("该文件没有视频信息！");
                return;
            }
            int width = Integer.parseInt(widthStr);
            int height = Integer.parseInt(heightStr);
            // Re-encodes at the source width and height with BITRATES[length - 3], which is
            // 2,500,000.
            transcoder.transcode(width, height, MediaUtils.getBitrate(MediaUtils.BITRATES.length - 3), false, new PLVideoSaveListener() {
                @Override
                public void onSaveVideoCanceled() {
                }

                @Override
                public void onProgressUpdate(float percentage) {
                }

                @Override
                public void onSaveVideoFailed(final int status) {
                    // The listener is called directly inside this callback, while the toast is
                    // posted to the main thread through a Handler.
                    listener.onError();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Statuses 13, 14 and 15 get specific messages; any other status shows
                            // its raw code.
                            switch (status) {
                                case 13:
                                    CommonUtils.showToastMessage("该文件没有视频信息！");
                                    break;
                                case 14:
                                    CommonUtils.showToastMessage("源文件路径和目标路径不能相同！");
                                    break;
                                case 15:
                                    CommonUtils.showToastMessage("手机内存不足，无法对该视频进行时光倒流！");
                                    break;
                                default:
                                    CommonUtils.showToastMessage("transcode failed: " + status);
                                    break;
                            }
                        }
                    });

                }

                @Override
                public void onSaveVideoSuccess(String outputFile) {
                    // The output path passed in is not forwarded; callers already hold dstPath.
                    listener.onSuccess();
                }
            });
        }
    }

    // 根据索引得到BITRATES
    private static int getBitrate(int index) {
        // There is no bounds check, so index must lie in 0..BITRATES.length - 1.
        return BITRATES[index];
    }

    /**
     * Nine bitrates in ascending order, from 500,000 to 8,000,000.
     */
    public static final int[] BITRATES = new int[]{500 * 1000, 800 * 1000, 1000 * 1000, 1200 * 1000, 1600 * 1000, 2000 * 1000, 2500 * 1000, 4000 * 1000, 8000 * 1000,};

}
