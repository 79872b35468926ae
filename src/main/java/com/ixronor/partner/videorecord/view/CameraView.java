/*
 * Shows the camera preview on its own surface and forwards lifecycle and recording calls to the
 * shared CameraRecorder. Two flags coordinate it: resumed tracks onResume and onPause,
 * surfaceReady tracks the surface callbacks. The camera opens only while resumed, and its preview
 * is attached only when the surface exists, so whichever of onResume and surfaceCreated comes
 * second starts the preview. Recording goes to the path set by setSavePath, which has to be set
 * before startRecord.
 */
package com.ixronor.partner.videorecord.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * 录像界面的相机预览：页面 onResume / onPause 时打开和关闭相机，录制的视频存到 setSavePath 给的路径。
 * 相机和录制由 CameraRecorder 完成。
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private final CameraRecorder recorder = CameraRecorder.getInstance();
    /**
     * Used as an index from 0 to the camera count minus one by switchCamera.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String savePath;
    private boolean surfaceReady;
    private boolean resumed;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    /**
     * 当前相机编号
     */
    public int getCameraId() {
        return cameraId;
    }

    /**
     * 页面回到前台：打开相机
     */
    public void onResume() {
        resumed = true;
        // Passes null while the surface is not ready; surfaceCreated then supplies the holder.
        recorder.openCamera(cameraId, surfaceReady ? getHolder() : null, getDisplayRotation());
    }

    /**
     * 页面离开前台：关闭相机
     */
    public void onPause() {
        resumed = false;
        // Also closes any segment being recorded; the recording itself continues after onResume
        // and resumeRecord.
        recorder.releaseCamera();
    }

    /**
     * 切换到下一个相机（前置/后置）
     */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        // Cycles through cameras, e.g. with two cameras 0, 1, 0. While paused only the id changes,
        // and the next onResume opens the new camera.
        cameraId = (cameraId + 1) % count;
        if (resumed) {
            recorder.openCamera(cameraId, surfaceReady ? getHolder() : null, getDisplayRotation());
        }
    }

    /**
     * 录制视频的保存路径
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void startRecord() {
        // A null savePath makes the recorder return false without recording.
        recorder.startRecord(savePath);
    }

    public void stopRecord() {
        recorder.stopRecord();
    }

    /**
     * 暂停录制
     *
     * @param byLifecycle true 为页面离开前台，false 为用户暂停
     */
    public void pauseRecord(boolean byLifecycle) {
        recorder.pauseRecord(byLifecycle);
    }

    /**
     * 继续录制
     *
     * @param byLifecycle true 为页面回到前台后继续，false 为用户继续
     */
    public void resumeRecord(boolean byLifecycle) {
        recorder.resumeRecord(byLifecycle);
    }

    /**
     * Turns the display's rotation constant into degrees for the orientation math in openCamera.
     */
    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (resumed) {
            // When not resumed, the camera is closed, and onResume will pass this holder instead.
            recorder.setPreviewDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Stops the preview and clears the holder, so segments started afterwards have no preview
        // display.
        recorder.setPreviewDisplay(null);
    }
}
