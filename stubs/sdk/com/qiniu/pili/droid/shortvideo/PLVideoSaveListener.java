/*
 * Stand-in for Qiniu's com.qiniu.pili.droid.shortvideo.PLVideoSaveListener (Qiniu short video
 * SDK, not served by any registry): the progress and outcome of a stand-in PLShortVideoTranscoder,
 * reported on the main thread.
 */
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String destFilePath);

    /** errorCode: 13 the source is no readable video, 14 source and destination are one file, 15 no space left. */
    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    /** percentage from 0 to 1. */
    void onProgressUpdate(float percentage);
}
