/*
 * Owns the camera and records video as a series of segment files that become one MP4 at savePath
 * when recording stops. The single instance holds shared state: the open camera and its
 * orientation, the preview surface, the live MediaRecorder, the pause flags and the segment paths.
 * The expected order is openCamera, startRecord, any mix of pauseRecord and resumeRecord, then
 * stopRecord. releaseCamera closes the current segment but leaves recording set, so a later
 * openCamera plus resumeRecord starts the next segment. stopRecord renames a lone segment to
 * savePath, or joins several with MediaExtractor and MediaMuxer and shifts later timestamps.
 */
package com.ixronor.partner.videorecord.view;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机和录像：用系统相机（android.hardware.Camera）预览，用 MediaRecorder 录制带声音的视频。
 * 一次录制可以由几段组成（暂停后继续、离开页面后回来），停止时合成为保存路径下的一个 mp4 文件。
 * 全局只有一个实例，由 CameraView 调用；页面通过 setCallback 得知相机已打开。
 */
public class CameraRecorder {
    private static final String TAG = "CameraRecorder";
    /**
     * Created lazily by getInstance and shared by every CameraView.
     */
    private static CameraRecorder instance;

    /**
     * 相机事件回调
     */
    public interface RecordListener {
        /**
         * 相机已打开，可以预览和录制
         */
        void onCameraReady();
    }

    /**
     * Told only after a successful open; a failed open never fires it.
     */
    private RecordListener callback;
    private Camera camera;
    private int cameraId;
    /**
     * Computed in openCamera and applied both to each segment's MediaRecorder and to the merged
     * file.
     */
    private int orientationHint;// 录出的视频的旋转角度
    /**
     * Remembered even while no camera is open, so openCamera and startSegment can use it later.
     */
    private SurfaceHolder previewHolder;
    private MediaRecorder mediaRecorder;
    /**
     * Set only by pauseRecord on API 24 or higher, where MediaRecorder.pause exists;
     * releaseRecorder clears it.
     */
    private boolean pausedInPlace;// MediaRecorder 暂停中（同一段继续）
    /**
     * Stays true across closed segments until stopRecord, so resumeRecord knows to start another
     * segment.
     */
    private boolean recording;// 一次录制进行中（含暂停）
    private String savePath;
    /**
     * Segment paths in recording order; its size supplies the next segment's number.
     */
    private final List<String> segments = new ArrayList<>();

    private CameraRecorder() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CameraRecorder getInstance() {
        if (instance == null) {
            instance = new CameraRecorder();
        }
        return instance;
    }

    public void setCallback(RecordListener callback) {
        this.callback = callback;
    }

    /**
     * 打开相机；holder 为空时先不预览，等界面的 Surface 建好后由 setPreviewDisplay 开始预览
     *
     * @param id              相机编号
     * @param holder          预览的 Surface
     * @param displayRotation 屏幕旋转角度（0、90、180、270）
     */
    synchronized void openCamera(int id, SurfaceHolder holder, int displayRotation) {
        // Closing first finishes any segment in progress and frees the old camera, so switching
        // cameras during recording keeps what was already recorded.
        releaseCamera();
        try {
            camera = Camera.open(id);
            cameraId = id;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            int displayDegrees;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera example: sensor orientation 270 and display rotation 90 give a hint
                // of (270+90)%360 = 0, so preview degrees are 0.
                orientationHint = (info.orientation + displayRotation) % 360;
                displayDegrees = (360 - orientationHint) % 360;// 前置摄像头预览是镜像的
            } else {
                // Back camera example: sensor 90 and display rotation 270 give (90-270+360)%360 =
                // 180; adding 360 keeps the result from going negative.
                orientationHint = (info.orientation - displayRotation + 360) % 360;
                displayDegrees = orientationHint;
            }
            camera.setDisplayOrientation(displayDegrees);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Parameters are written back only when continuous video focus is listed, so
            // unsupported modes are never set.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + id + " failed", e);
            // After a failed open, camera is null and the callback is skipped; later startSegment
            // calls return false until a new open succeeds.
            releaseCamera();
            return;
        }
        // A null holder only records that there is no surface yet; surfaceCreated supplies one
        // later.
        setPreviewDisplay(holder);
        if (callback != null) {
            callback.onCameraReady();
        }
    }

    /**
     * 设置预览的 Surface 并开始预览；为空时停止预览
     */
    synchronized void setPreviewDisplay(SurfaceHolder holder) {
        // Stored before the camera check so a holder given while the camera is closed is still
        // used on the next open.
        previewHolder = holder;
        if (camera == null) {
            return;
        }
        try {
            if (holder == null) {
                camera.stopPreview();
            } else {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            // Preview errors are only logged; the camera stays open and recording state is
            // untouched.
            Log.e(TAG, "preview failed", e);
        }
    }

    /**
     * 关闭相机；正在录的一段先结束并保存
     */
    synchronized void releaseCamera() {
        // The MediaRecorder uses the unlocked camera, so the segment has to stop before the camera
        // is released or its file would be lost; recording is left true for a later resume.
        closeSegment();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop preview failed", e);
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * 开始录制到 path
     *
     * @return 是否已开始录第一段
     */
    synchronized boolean startRecord(String path) {
        // A new recording started over an old one first finishes the old one to its own savePath.
        if (recording) {
            stopRecord();
        }
        savePath = path;
        segments.clear();
        recording = true;
        // Returns false without a camera, with a null path or if the recorder fails, but recording
        // stays true, so resumeRecord can still start segment 0 once a camera is open.
        return startSegment();
    }

    /**
     * 暂停录制
     *
     * @param byLifecycle true 为页面离开前台（相机随后关闭，当前一段结束保存），false 为用户暂停
     */
    synchronized void pauseRecord(boolean byLifecycle) {
        if (!recording || mediaRecorder == null) {
            return;
        }
        // Only a user pause on API 24 or higher pauses in place; a lifecycle pause, or any pause
        // on older versions, ends the segment, and resume then starts a new part file.
        if (!byLifecycle && Build.VERSION.SDK_INT >= 24) {
            if (!pausedInPlace) {
                try {
                    mediaRecorder.pause();
                    pausedInPlace = true;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "pause failed", e);
                    // If the in-place pause fails, the segment is ended instead, so resume starts
                    // a new one.
                    closeSegment();
                }
            }
        } else {
            closeSegment();
        }
    }

    /**
     * 继续录制：暂停中的一段接着录，已结束的则在（重新打开的）相机上录新的一段
     *
     * @param byLifecycle true 为页面回到前台后继续，false 为用户继续
     */
    synchronized void resumeRecord(boolean byLifecycle) {
        if (!recording) {
            return;
        }
        // A live recorder means the segment is either paused in place or still running; in both
        // cases no new segment is started. If resume throws, pausedInPlace stays true.
        if (mediaRecorder != null) {
            if (pausedInPlace && Build.VERSION.SDK_INT >= 24) {
                try {
                    mediaRecorder.resume();
                    pausedInPlace = false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "resume failed", e);
                }
            }
            return;
        }
        // No recorder means the last segment was closed, so the next numbered part is started;
        // without an open camera this returns false and nothing is recorded.
        startSegment();
    }

    /**
     * 结束录制，各段合成为保存路径下的视频文件；合成失败时保留第一段
     */
    synchronized void stopRecord() {
        if (!recording) {
            return;
        }
        // Cleared first so that the nested closeSegment and any later calls treat the recording as
        // over; the segment list is copied and cleared so the instance is ready for the next
        // startRecord.
        recording = false;
        closeSegment();
        List<String> parts = new ArrayList<>(segments);
        segments.clear();
        // With no segments, no output is written and any file already at savePath is left alone.
        if (parts.isEmpty() || savePath == null) {
            return;
        }
        File out = new File(savePath);
        // A single segment needs no remuxing and is simply renamed to the output path.
        if (parts.size() == 1) {
            File part = new File(parts.get(0));
            if (part.exists()) {
                out.delete();
                part.renameTo(out);
            }
            return;
        }
        try {
            out.delete();
            mergeSegments(parts, savePath, orientationHint);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "merge failed", e);
            out.delete();
            // On a failed merge the first segment becomes the output; the loop below then deletes
            // the rest, and deleting the renamed first path touches nothing.
            new File(parts.get(0)).renameTo(out);
        }
        for (String part : parts) {
            new File(part).delete();
        }
    }

    private boolean startSegment() {
        if (camera == null || savePath == null) {
            return false;
        }
        // For example, savePath "v.mp4" with two segments already kept gives "v.mp4.2.part".
        String part = savePath + "." + segments.size() + ".part";
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked for MediaRecorder to use it; releaseRecorder locks it
            // again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // Sources must be set before the profile or output format, and the output file before
            // prepare, as MediaRecorder requires.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480p profile when the camera has one, otherwise sets MPEG-4, H.264 and AAC
            // by hand at 640x480 and 2*1024*1024 = 2097152 bits per second.
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P));
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoSize(640, 480);
                mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            }
            mediaRecorder.setOrientationHint(orientationHint);
            mediaRecorder.setOutputFile(part);
            if (previewHolder != null) {
                mediaRecorder.setPreviewDisplay(previewHolder.getSurface());
            }
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Added only after start succeeds, so a failed segment never reaches the merge list.
            segments.add(part);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start recording failed", e);
            // On failure the recorder is released, the camera relocked and any partial file
            // removed.
            releaseRecorder();
            new File(part).delete();
            return false;
        }
    }

    /**
     * 结束当前一段；没有录到内容的一段丢弃
     */
    private void closeSegment() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws when no valid data was recorded; the segment just started
            // is then the last entry, so it is removed and its file deleted.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop recording failed", e);
            if (!segments.isEmpty()) {
                new File(segments.remove(segments.size() - 1)).delete();
            }
        }
        // Runs after both success and failure, so the recorder is always freed and the camera
        // relocked.
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // Reset before release; the pause flag is cleared because it belonged to this
            // recorder, and the camera is locked back so preview and Camera calls work again.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        pausedInPlace = false;
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "lock camera failed", e);
            }
        }
    }

    /**
     * 把几段 mp4 依次接成一个文件
     */
    private static void mergeSegments(List<String> parts, String outPath, int degrees) throws IOException {
        // The orientation hint has to be set before the muxer starts.
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(degrees);
        int videoTrack = -1;
        int audioTrack = -1;
        boolean started = false;
        long offsetUs = 0;
        // One buffer reused for every sample of every part.
        ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (String part : parts) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(part);
                    int[] trackMap = new int[extractor.getTrackCount()];
                    for (int i = 0; i < trackMap.length; i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        trackMap[i] = -1;
                        if (mime != null && mime.startsWith("video/")) {
                            // Tracks are added only while reading the first part, because the
                            // muxer cannot take new tracks after start; later parts map their
                            // video and audio onto the same muxer tracks.
                            if (!started && videoTrack < 0) {
                                videoTrack = muxer.addTrack(format);
                            }
                            trackMap[i] = videoTrack;
                        } else if (mime != null && mime.startsWith("audio/")) {
                            if (!started && audioTrack < 0) {
                                audioTrack = muxer.addTrack(format);
                            }
                            trackMap[i] = audioTrack;
                        }
                        // Tracks that are neither video nor audio stay at -1 and are never
                        // selected.
                        if (trackMap[i] >= 0) {
                            extractor.selectTrack(i);
                        }
                    }
                    if (!started) {
                        muxer.start();
                        started = true;
                    }
                    long lastSampleUs = 0;
                    int track;
                    while ((track = extractor.getSampleTrackIndex()) >= 0) {
                        info.offset = 0;
                        info.size = extractor.readSampleData(buffer, 0);
                        if (info.size < 0) {
                            break;
                        }
                        long sampleUs = extractor.getSampleTime();
                        // Example: if the first part's last sample is at 4,000,000 us, the offset
                        // becomes 4,033,000 us, so the second part's first sample follows it
                        // without overlap.
                        info.presentationTimeUs = offsetUs + sampleUs;
                        // Only the sync flag is carried over, as the muxer's key-frame flag.
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        if (trackMap[track] >= 0) {
                            muxer.writeSampleData(trackMap[track], buffer, info);
                        }
                        // The largest time seen across both tracks, so the next offset starts
                        // after whichever track ends later.
                        lastSampleUs = Math.max(lastSampleUs, sampleUs);
                        extractor.advance();
                    }
                    offsetUs += lastSampleUs + 33000;// 两段之间隔一帧
                } finally {
                    extractor.release();
                }
            }
        } finally {
            // stop is called only if the muxer was started; release always runs.
            if (started) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
