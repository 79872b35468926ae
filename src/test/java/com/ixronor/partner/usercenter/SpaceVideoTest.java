/*
 * Covers three my-space flows: recording a video that is then uploaded to the album, playing an
 * album video, and paging the recent-visitors list. Device parts are faked: the camera through
 * ShadowCamera, recorder output as files built by recording, and media length through
 * ShadowMediaPlayer info. The app's activities are built from the intents they start, and results
 * are passed back by hand. waitFor polls with real sleeps and Backend.deliver() for work that
 * finishes off the test thread. recording and waitFor are also called from other test classes.
 */
package com.ixronor.partner.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.PublishVideoTest;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.MySpaceRecordActivity;
import com.ixronor.partner.usercenter.activity.MySpaceRecordNextActivity;
import com.ixronor.partner.usercenter.activity.PlayVideoActivity;
import com.ixronor.partner.usercenter.activity.RecentVisitorActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.videorecord.util.CacheFileUtils;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** My space: record a video for the album, play an album video, the recent visitors list. */
@RunWith(RobolectricTestRunner.class)
public class SpaceVideoTest {

    @After
    public void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    /** An MP4/3GP file as a recorder leaves it, down to its movie header: that many milliseconds long. */
    public static byte[] recording(int millis) {
        // The buffer holds a 16-byte ftyp box, an 8-byte moov header and a 108-byte mvhd box. Only
        // the fields written below are set, and the rest of mvhd stays zero.
        ByteBuffer bytes = ByteBuffer.allocate(16 + 8 + 108);
        // The ftyp box: size 16, type ftyp, major brand 3gp4, minor version 0.
        bytes.putInt(16).put("ftyp3gp4".getBytes()).putInt(0);
        // The moov box size, 116, covers its own header and the single mvhd box inside it.
        bytes.putInt(8 + 108).put("moov".getBytes());
        // An mvhd of version 0: after the version and flags word come the creation and
        // modification times, then a timescale of 1000 units per second and a duration of millis.
        // recording(5000) therefore reads as 5 seconds, and recording(4000) as 4.
        bytes.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
        return bytes.array();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks done first, so a condition that already holds returns at once. Otherwise it calls
        // Backend.deliver() and sleeps 10 ms each round, and fails with "timed out" once 8 seconds
        // of wall time have passed.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Backend.deliver();
        }
    }

    private static List<JsonObject> album(String userId) {
        // Returns one user's album rows; user_id is compared through getAsString, so ids stored as
        // numbers also match.
        return Backend.start().store.table("user_albums").stream()
                .filter(row -> row.get("user_id").getAsString().equals(userId)).collect(Collectors.toList());
    }

    private static ViewGroup albumGrid(MySpaceActivity activity) {
        // Switches my space to the photos tab and returns the grid held in the first list row. A
        // list with header or footer views wraps its adapter in HeaderViewListAdapter, so that
        // wrapper is removed and position 0 is the first data row.
        activity.findViewById(R.id.photos_linear).performClick();
        XRefreshLoadmoreListView list = activity.findViewById(R.id.xrefresh);
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        return adapter.getView(0, null, list).findViewById(R.id.gridlayout);
    }

    @Test
    public void aRecordedVideoComesBackToMySpaceAndIsUploadedToTheAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera is registered at index 0 before the record screen opens, so that
        // screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Backend.signIn(92);
        int before = album("92").size();
        MySpaceActivity space = MySpaceTest.mySpace();
        albumGrid(space).getChildAt(0).performClick();
        // The first grid cell opens a popup whose video_camera item starts the record screen for a
        // result.
        ProfileTest.latestPopup().getContentView().findViewById(R.id.video_camera).performClick();
        Intent recordIntent = shadowOf(space).getNextStartedActivityForResult().intent;
        assertEquals(MySpaceRecordActivity.class.getName(), recordIntent.getComponent().getClassName());
        MySpaceRecordActivity record = Robolectric.buildActivity(MySpaceRecordActivity.class, recordIntent).setup().get();
        Backend.deliver();

        // the camera is the device's part: its recorder writes the first segment next to the save path
        String path = CacheFileUtils.getFilePath("record/", "HHH.mp4");
        // Plays the camera recorder's part by writing a 5000 ms segment beside the save path, so a
        // file exists at path once recording ends.
        Files.write(new File(path + ".0.part").toPath(), recording(5000));
        PublishVideoTest.describeVideo(path);
        record.findViewById(R.id.start_record).performClick();
        Thread.sleep(3300);
        record.findViewById(R.id.end_record).performClick();
        Intent[] next = new Intent[1];
        // Started intents are taken one by one until one targets MySpaceRecordNextActivity, since
        // other intents may come first; the one-element array lets the lambda hand the match out.
        waitFor(() -> (next[0] = shadowOf(record).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(MySpaceRecordNextActivity.class.getName()));
        assertEquals(path, next[0].getStringExtra("path"));
        assertEquals(15000, next[0].getIntExtra("maxTime", 0));
        assertTrue(new File(path).isFile());

        MySpaceRecordNextActivity preview = Robolectric.buildActivity(MySpaceRecordNextActivity.class, next[0]).setup().get();
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.comfirm).performClick();
        // Results go back up the chain by hand: the preview's result to the record screen, which
        // then finishes, then the record screen's result to my space, which starts the upload.
        shadowOf(record).receiveResult(next[0], Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(record.isFinishing());
        shadowOf(space).receiveResult(recordIntent, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        // The upload finishes off the test thread, so the album is polled until it gains a row.
        waitFor(() -> album("92").size() > before);

        JsonObject video = album("92").get(before);
        assertEquals(2, video.get("album_file_type").getAsInt());
        // The new video sits at index before. Its length of 5 seconds comes from the 5000 ms
        // duration in the written header (5000 / 1000 timescale).
        assertEquals(5, video.get("album_file_video_length").getAsInt());
        assertEquals(640, video.get("album_file_wide").getAsInt());
        // The photos counter shows the new total in parentheses, for example "(3)" when the user
        // had 2 items before.
        assertEquals("(" + (before + 1) + ")", ((TextView) space.findViewById(R.id.photos_number)).getText().toString());
    }

    @Test
    public void anAlbumVideoPlaysPausesSeeksAndItsProgressThreadStopsOnPause() throws Exception {
        Backend.signIn(1);
        MySpaceActivity space = MySpaceTest.mySpace();
        ViewGroup grid = albumGrid(space);
        View tile = null;
        // The last FrameLayout child is kept as the video tile, and children of other types are
        // skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof FrameLayout) {
                tile = grid.getChildAt(i);
            }
        }
        tile.performClick();
        Intent intent = MeTabTest.started(space, PlayVideoActivity.class);
        // The source is registered with a 12000 ms duration and no preparation delay before the
        // player is built, so the shadow player reports that length and total_time shows 00:12.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(intent.getStringExtra("path"))), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        PlayVideoActivity player = controller.get();
        Backend.deliver();
        assertEquals("00:12", ((TextView) player.findViewById(R.id.total_time)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.start_play).getVisibility());
        assertTrue(progressThreadRuns());
        Thread.sleep(500); // a few progress updates wait on the main thread, not a flood
        // Half a second after playback starts, fewer than 20 messages may wait on the paused main
        // looper, so the progress updates must be paced rather than posted in a tight loop.
        assertTrue(Shadow.<ShadowPausedMessageQueue>extract(Looper.getMainLooper().getQueue()).internalGetSize() < 20);

        View surface = player.findViewById(R.id.video_view);
        // A touch-down on the surface toggles pause: the first tap shows start_play, and the
        // second hides it again.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.start_play).getVisibility());
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        assertEquals(12000, seekBar.getMax());
        // A user change to 6000 of 12000 ms sets current_time to 00:06.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 6000, true);
        assertEquals("00:06", ((TextView) player.findViewById(R.id.current_time)).getText().toString());
        surface.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, player.findViewById(R.id.start_play).getVisibility());

        controller.pause();
        // Pausing the activity must end the progress thread and show the play button; waitFor
        // polls because the thread's end is not immediate.
        waitFor(() -> !progressThreadRuns());
        assertEquals(View.VISIBLE, player.findViewById(R.id.start_play).getVisibility());
    }

    private static boolean progressThreadRuns() {
        // Scans every thread the JVM knows about for a live ProgressThread, so the check works
        // without a reference to the thread the activity started.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread instanceof PlayVideoActivity.ProgressThread && thread.isAlive());
    }

    @Test
    public void recentVisitorsArePagedAndARowOpensThatUsersSpace() {
        Backend.signIn(92);
        long day = 24L * 3600 * 1000;
        String[] visitors = {"1", "21", "22", "23", "91"};
        // Seeds 12 visits to user 92 that cycle through five visitor ids. Visit i is dated i + 1
        // days back, so i = 1 is visitor 21, two days ago.
        for (int i = 0; i < 12; i++) {
            JsonObject visit = new JsonObject();
            visit.addProperty("visit_record_id", 99000 + i);
            visit.addProperty("user_id", 92);
            visit.addProperty("visit_user_id", Long.parseLong(visitors[i % visitors.length]));
            visit.addProperty("establish_time", System.currentTimeMillis() - (i + 1) * day);
            Backend.start().store.table("visit_records").add(visit);
        }
        MySpaceActivity space = MySpaceTest.mySpace();
        space.findViewById(R.id.circle_image8).performClick();
        RecentVisitorActivity activity = Robolectric.buildActivity(RecentVisitorActivity.class,
                MeTabTest.started(space, RecentVisitorActivity.class)).setup().get();
        Backend.deliver();
        XRefreshLoadmoreListView list = activity.findViewById(R.id.xrefresh);
        // The first page shows 10 rows, not counting the footer; onLoadMore adds the remaining 2,
        // for 12.
        assertEquals(10, list.getListView().getAdapter().getCount() - list.getListView().getFooterViewsCount());
        list.onLoadMore();
        Backend.deliver();
        ListAdapter rows = list.getListView().getAdapter();
        assertEquals(12, rows.getCount() - list.getListView().getFooterViewsCount());

        View row = rows.getView(1, null, list.getListView());
        // Row 1 must show user 21's name, which holds when rows come newest first: position 1 is i
        // = 1, visitors[1 % 5] = 21.
        assertEquals(Backend.start().store.find("users", "user_id", "21").get("user_name").getAsString(),
                ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.name).performClick();
        // Clicking the name starts UserSpaceActivity with the visitor's id in the int extra
        // userid.
        assertEquals(21, MeTabTest.started(activity, UserSpaceActivity.class).getIntExtra("userid", 0));
    }
}
