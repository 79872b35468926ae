/*
 * Drives the video-post flow end to end under Robolectric: a signed-in user opens the recorder
 * from the publish popup, records, previews, adds a caption, publishes, and the new post must then
 * head the friends feed. The media classes are shadows, so describeVideo registers frames,
 * metadata and a player duration for the recorded file before recording ends. waitForStarted
 * handles the steps whose next activity is started only after the main looper runs. tearDown
 * clears the static login fields so later tests in the same JVM start signed out.
 */
package com.ixronor.partner.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;

import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.activity.PublishVideoDynamic2Activity;
import com.ixronor.partner.dynamic.activity.PublishVideoDynamicActivity;
import com.ixronor.partner.dynamic.activity.RecordedActivity;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.videorecord.util.CacheFileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest {

    /**
     * The login state lives in static fields, so without this reset it would carry over into
     * whichever test runs next.
     */
    @After
    public void tearDown() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    /** Plays the device's media part for a 640x480, five-second video at that path. */
    public static void describeVideo(String path) {
        Context context = RuntimeEnvironment.getApplication();
        // The shadows look media up by exact data source, so the same file is described three
        // times: as its FileProvider content URI, as a URI parsed from the path, and as the raw
        // path string.
        Uri shared = FileProvider.getUriForFile(context, "com.ixronor.partner.fileprovider", new File(path));
        // One small bitmap serves as every frame; its size is independent of the 640x480 declared
        // in the metadata below.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (DataSource source : new DataSource[]{DataSource.toDataSource(context, shared),
                DataSource.toDataSource(context, Uri.parse(path)), DataSource.toDataSource(path)}) {
            // Frames are registered at times -1, 0 and 1, so a frame lookup at any of these three
            // times returns the bitmap.
            ShadowMediaMetadataRetriever.addFrame(source, -1, frame);
            ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
            ShadowMediaMetadataRetriever.addFrame(source, 1, frame); // the shadow's getFrameAtTime() reads time 1
            // Metadata values are strings, as extractMetadata returns them: a 5000 ms duration,
            // 640x480 size and rotation 0.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        // The player shadow is given a 5000 ms duration and no preparation delay, but only for the
        // content URI form of the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, shared), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 10 ms, so there are at least
     * four seconds for posted work to start an activity. Returns the first started intent of any
     * class, or throws an AssertionError.
     */
    static Intent waitForStarted(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // Idling runs tasks that background threads posted to the main thread, which may be
            // what starts the next activity.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void recordAVideoPreviewItAndPublishItToTheFeed() throws Exception {
        // Camera, audio and storage permissions are granted up front so the recording path is not
        // stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.signIn(1);
        Intent intent = PublishDynamicTest.fromPublishPopup(R.id.publist_video);
        assertEquals(RecordedActivity.class.getName(), intent.getComponent().getClassName());
        RecordedActivity recorded = Robolectric.buildActivity(RecordedActivity.class, intent).setup().get();
        Backend.deliver();

        recorded.findViewById(R.id.start_record).performClick();
        // The test writes the file itself at this cache path and later requires the preview intent
        // to carry the same path.
        String path = CacheFileUtils.getFilePath("record/", "HHH.mp4");
        // A few bytes are written so a file exists at the path before its media details are
        // registered.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        describeVideo(path);
        Thread.sleep(3300);
        recorded.findViewById(R.id.end_record).performClick();
        // Unlike the confirm click below, ending the recording is followed by polling, because the
        // preview may be started from work posted back to the main looper.
        Intent preview = waitForStarted(recorded);
        assertEquals(PublishVideoDynamicActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(15000, preview.getIntExtra("maxTime", 0));

        assertEquals(path, preview.getStringExtra("path"));

        PublishVideoDynamicActivity previewing = Robolectric.buildActivity(PublishVideoDynamicActivity.class, preview).setup().get();
        previewing.findViewById(R.id.comfirm).performClick();
        Intent second = shadowOf(previewing).getNextStartedActivity();
        assertEquals(PublishVideoDynamic2Activity.class.getName(), second.getComponent().getClassName());
        PublishVideoDynamic2Activity publish = Robolectric.buildActivity(PublishVideoDynamic2Activity.class, second).setup().get();
        ((EditText) publish.findViewById(R.id.synamic_edit)).setText("晨练的视频");
        // Publishing goes through the backend, so the detail activity is also waited for by
        // polling.
        publish.findViewById(R.id.publish).performClick();
        Intent detail = waitForStarted(publish);
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Every activity in the chain, recorder, preview and publish form, must be finishing once
        // the post is published.
        assertTrue(publish.isFinishing() && previewing.isFinishing() && recorded.isFinishing());

        // Position 0 of the friends feed must be the post just published; its id is matched
        // against the detail intent's string extra.
        ListView feed = DynamicFeedTest.feed(DynamicFeedTest.friendsTab().get()).getListView();
        DynamicBean post = (DynamicBean) feed.getItemAtPosition(0);
        assertEquals(detail.getStringExtra("dynamicid"), String.valueOf(post.getMyDynamicId()));
        assertEquals("晨练的视频", post.getContent());
        // File type 2 and the 640 width match the video metadata registered in describeVideo.
        assertEquals(2, post.getUrlList().get(0).getMy_dynamic_file_type());
        assertEquals(640, post.getUrlList().get(0).getMy_dynamic_file_wide());
    }
}
