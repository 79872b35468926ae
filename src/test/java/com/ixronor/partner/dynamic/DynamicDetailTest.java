/*
 * Robolectric tests for the post detail screen, each driven through the real friends feed: a post
 * is arranged in the stub backend's store, its feed row is tapped, and the started intent builds
 * the detail activity. Every action is a click or touch followed by Backend.deliver(), and the
 * assertions then read both the views and the store tables the backend changed. The helpers
 * openFromFeed, postWith and children are shared by most tests, and the matchmaking and menu tests
 * build on them. Tests that edit store tables do so while holding the store's lock.
 */
package com.ixronor.partner.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.BlinddateDetailActivity;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.dynamic.bean.PlListBean;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.stubserver.Store;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.PlayVideoActivity;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailTest {

    /**
     * Runs after each test and puts the static sign-in fields back to signed-out values, so a
     * login made by one test is not seen by the next.
     */
    @After
    public void tearDown() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    /** Taps the post's row in the friends feed and opens the detail with the intent the feed starts. */
    static DynamicDetailActivity openFromFeed(long postId) {
        // friendsTab builds a fresh MainActivity each call, so the rows reflect the store as it is
        // now, including posts a test has just added.
        MainActivity main = DynamicFeedTest.friendsTab().get();
        ListView list = DynamicFeedTest.feed(main).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // The feed's rows are checked with instanceof because not every item in the list is a
            // DynamicBean.
            if (item instanceof DynamicBean && ((DynamicBean) item).getMyDynamicId() == postId) {
                // The row is clicked with a null view; the test then takes the intent the feed
                // started and builds the detail from it, so the detail gets exactly the extras the
                // feed puts in.
                list.performItemClick(null, i, i);
                Intent intent = shadowOf(main).getNextStartedActivity();
                DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
                // The detail loads its post during setup, and this deliver lets those answers
                // arrive before any caller reads the views.
                Backend.deliver();
                return detail;
            }
        }
        // Reached only when no feed row carries that id, for example a post the feed does not
        // list.
        throw new AssertionError("post " + postId + " not in the feed");
    }

    static String text(DynamicDetailActivity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePostItsCommentsAndLikes() {
        Backend.signIn(1);
        DynamicDetailActivity detail = openFromFeed(301);
        assertEquals("李阿姨", text(detail, R.id.user_name));
        assertEquals("今天和老姐妹们去公园拍照，秋天的银杏真美！", text(detail, R.id.text_content));
        // Post 301 is seeded with one comment and two likes, and the header counters show these
        // counts in brackets.
        assertEquals("(1)", text(detail, R.id.comment_number));
        assertEquals("(2)", text(detail, R.id.dianzan_number));
        XRefreshLoadmoreListView comments = (XRefreshLoadmoreListView) detail.findViewById(R.id.xrefresh);
        assertEquals(1, DynamicFeedTest.rows(comments));
    }

    @Test
    public void tapsOnAvatarAndLikeBeforeThePostHasLoadedDoNothing() {
        Backend.signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("dynamicid", "301");
        // Only create() is called, not setup(), and the clicks come before deliver, so both taps
        // land while the post data is still missing; the test checks that the load still finishes
        // afterwards.
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).create().get();
        detail.findViewById(R.id.head_img).performClick();
        detail.findViewById(R.id.dianzan_click).performClick();
        Backend.deliver();
        assertEquals("李阿姨", text(detail, R.id.user_name));
    }

    static XRefreshLoadmoreListView list(DynamicDetailActivity detail) {
        return (XRefreshLoadmoreListView) detail.findViewById(R.id.xrefresh);
    }

    @Test
    public void likeAndUnlikeMoveTheCountAndTheAvatars() {
        Backend.signIn(1);
        long post = DynamicFeedTest.newPost(22, 0);
        DynamicDetailActivity detail = openFromFeed(post);
        // The like area is opened first and the heart is tapped next; the assertions below rely on
        // this order.
        detail.findViewById(R.id.dianzan_linear).performClick();
        detail.findViewById(R.id.dianzan_click).performClick();
        Backend.deliver();
        assertEquals("(1)", text(detail, R.id.dianzan_number));
        // The avatar list has one row for the single like.
        assertEquals(1, DynamicFeedTest.rows(list(detail)));
        assertEquals(1, DynamicFeedTest.rowsOf("dynamic_attributes", "myDynamicId", post).size());
        // One like adds one row to dynamic_attributes and one to dynamic_messages.
        assertEquals(1, DynamicFeedTest.rowsOf("dynamic_messages", "my_dynamic_id", post).size());

        // A second tap on the same heart takes the like back: the count returns to (0) and the
        // dynamic_attributes row is removed. The dynamic_messages row is not checked here.
        detail.findViewById(R.id.dianzan_click).performClick();
        Backend.deliver();
        assertEquals("(0)", text(detail, R.id.dianzan_number));
        assertEquals(0, DynamicFeedTest.rowsOf("dynamic_attributes", "myDynamicId", post).size());
    }

    @Test
    public void ownLikeAfterTwentyLikesStartsASecondRowOfAvatars() {
        Backend.signIn(1);
        long post = DynamicFeedTest.newPost(22, 0);
        for (int i = 0; i < 20; i++) {
            JsonObject like = new JsonObject();
            // Twenty likes from user 21 are put straight into the store. Each gets its own
            // establish_time (base + i), so no two of them are equal.
            like.addProperty("myDynamicId", String.valueOf(post));
            like.addProperty("userId", String.valueOf(21));
            like.addProperty("type", 1);
            like.addProperty("establish_time", 1735000000000L + i);
            synchronized (Backend.start().store) {
                Backend.start().store.table("dynamic_attributes").add(like);
            }
        }
        DynamicDetailActivity detail = openFromFeed(post);
        detail.findViewById(R.id.dianzan_linear).performClick();
        detail.findViewById(R.id.dianzan_click).performClick();
        Backend.deliver();
        assertEquals("(21)", text(detail, R.id.dianzan_number));
        // With 1 like the list holds one row of avatars; with 20 seeded likes plus the user's own,
        // 21 in all, it holds two.
        assertEquals(2, DynamicFeedTest.rows(list(detail)));
    }

    @Test
    public void textCommentThenReplyToARow() {
        Backend.signIn(1);
        long post = DynamicFeedTest.newPost(22, 1);
        DynamicDetailActivity detail = openFromFeed(post);
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("真不错");
        detail.findViewById(R.id.send_btn).performClick();
        Backend.deliver();
        // The post starts with one seeded comment, so sending one more raises the counter from (1)
        // to (2).
        assertEquals("(2)", text(detail, R.id.comment_number));
        ListView rows = list(detail).getListView();
        // In this list, position 2 holds the seeded comment and position 3 the one just sent.
        assertEquals("真不错", ((PlListBean) rows.getItemAtPosition(3)).getContent());
        assertEquals(1, DynamicFeedTest.rowsOf("dynamic_messages", "my_dynamic_id", post).size());

        // Tapping the seeded comment's row turns the next send into a reply to it, which the
        // input's hint shows by naming the commenter, user 22.
        rows.performItemClick(null, 2, 2);
        assertEquals("回复王大爷", ((EditText) detail.findViewById(R.id.comment_edit)).getHint().toString());
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("谢谢");
        detail.findViewById(R.id.send_btn).performClick();
        Backend.deliver();
        // The reply is not a new top-level row: it is attached to the comment at position 2 as a
        // child, and its toName is the commenter's name.
        PlListBean parent = (PlListBean) rows.getItemAtPosition(2);
        assertEquals(1, parent.getChrildList().size());
        assertEquals("谢谢", parent.getChrildList().get(0).getContent());
        assertEquals("王大爷", parent.getChrildList().get(0).getToName());
    }

    /** Plays the microphone's part: holds the button, leaves the recording where the recorder writes, lets go. */
    static void holdToSpeak(DynamicDetailActivity detail, int seconds) throws Exception {
        View button = detail.findViewById(R.id.pressspeak_btn);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, so down and
        // up both land at (10, 100).
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        File file = new File(Environment.getExternalStorageDirectory(), "record/aaa.3gp");
        file.getParentFile().mkdirs();
        ByteBuffer movie = ByteBuffer.allocate(40);
        // The 40-byte buffer forms an ISO media "mvhd" box: size 40, version/flags, creation and
        // modification times of 0, a timescale of 1000 and a duration of seconds × 1000, with the
        // rest left zero. Duration divided by timescale gives the length, for example 3000 / 1000
        // = 3 seconds.
        movie.putInt(40).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        Files.write(file.toPath(), movie.array());
        // Moving the main looper on by the recording time runs any timed callbacks the hold
        // started before the finger is lifted.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
        Backend.deliver();
    }

    @Test
    public void voiceCommentThenVoiceReplyKeepsTheCommentersAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.signIn(1);
        long post = DynamicFeedTest.newPost(22, 1);
        DynamicDetailActivity detail = openFromFeed(post);
        // The voice_tv click switches the input to hold-to-speak so that pressspeak_btn responds
        // to touch.
        detail.findViewById(R.id.voice_tv).performClick();
        holdToSpeak(detail, 3);
        ListView rows = list(detail).getListView();
        PlListBean voice = (PlListBean) rows.getItemAtPosition(3);
        assertEquals(3, voice.getContent_video_length());
        // The voice comment's content holds the uploaded file's path on the backend, not the local
        // recording path.
        assertTrue(voice.getContent().contains("/files/"));
        assertEquals("(2)", text(detail, R.id.comment_number));

        rows.performItemClick(null, 2, 2);
        // After the reply target row is chosen, the keyborad_tv click is made before the second
        // hold-to-speak.
        detail.findViewById(R.id.keyborad_tv).performClick();
        holdToSpeak(detail, 2);
        PlListBean parent = (PlListBean) rows.getItemAtPosition(2);
        assertEquals(2, parent.getChrildList().get(0).getContent_video_length());
        // After the voice reply, the parent row still shows its own author's avatar (user 22) and
        // not the replier's.
        assertEquals(Backend.start().store.find("users", "user_id", "22").get("user_head_portrait").getAsString(),
                parent.getUserHeadPortrait());
    }

    @Test
    public void likeACommentFromItsRow() {
        Backend.signIn(1);
        long post = DynamicFeedTest.newPost(22, 1);
        DynamicDetailActivity detail = openFromFeed(post);
        ListView rows = list(detail).getListView();
        // A fresh row view is built for each tap, because the row's state is read from the bean
        // when getView runs; position 2 is the seeded comment.
        View row = rows.getAdapter().getView(2, null, rows);
        row.findViewById(R.id.dianzan_image).performClick();
        Backend.deliver();
        PlListBean comment = (PlListBean) rows.getItemAtPosition(2);
        // After the first tap, isDz is 1 and the like count is 1, with one comment_likes row in
        // the store.
        assertEquals(1, comment.getIsDz());
        assertEquals(1, comment.getDzNumber());
        assertEquals(1, DynamicFeedTest.rowsOf("comment_likes", "comment_id", comment.getComment_id()).size());

        // The view is rebuilt so that the second tap reaches a listener bound to the updated bean.
        row = rows.getAdapter().getView(2, null, rows);
        row.findViewById(R.id.dianzan_image).performClick();
        Backend.deliver();
        // After the second tap, isDz is 2 and the like count is back to 0, and the comment_likes
        // row is gone.
        assertEquals(2, comment.getIsDz());
        assertEquals(0, comment.getDzNumber());
        assertEquals(0, DynamicFeedTest.rowsOf("comment_likes", "comment_id", comment.getComment_id()).size());
    }

    @Test
    public void deleteOwnPostFromTheMenuRemovesItFromTheFeed() {
        Backend.signIn(1);
        // The post belongs to user 1, the signed-in user, so the menu entry reads as delete rather
        // than close.
        long post = DynamicFeedTest.newPost(1, 0);
        DynamicDetailActivity detail = openFromFeed(post);
        detail.findViewById(R.id.deleteandtextsize).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView delete = (TextView) menu.getContentView().findViewById(R.id.delete);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // The entry asks for confirmation first; nothing is removed until the dialog's positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertTrue(detail.isFinishing());

        // A new feed is built from the store, so the loop checks what the backend now lists and
        // not a cached row.
        ListView feed = DynamicFeedTest.feed(DynamicFeedTest.friendsTab().get()).getListView();
        for (int i = 0; i < feed.getCount(); i++) {
            Object item = feed.getItemAtPosition(i);
            assertTrue(!(item instanceof DynamicBean) || ((DynamicBean) item).getMyDynamicId() != post);
        }
    }

    /** Arranges a post of user 22 of that type (and matchmaking entry) with these files; its id. */
    static long postWith(int dynamicType, long entry, JsonObject... files) {
        // The post is created with no comments, and its store row is then changed in place, so the
        // feed and detail read these fields when they load it.
        long post = DynamicFeedTest.newPost(22, 0);
        JsonObject row = Backend.start().store.find("dynamics", "myDynamicId", String.valueOf(post));
        JsonArray urls = new JsonArray();
        for (JsonObject file : files) {
            urls.add(file);
        }
        synchronized (Backend.start().store) {
            row.addProperty("dynamicType", dynamicType);
            // special_parameters holds the matchmaking entry id; 0 is passed when the post has
            // none.
            row.addProperty("special_parameters", entry);
            // Each file object becomes one element of urlList, in the order given; with no files
            // the list is empty.
            row.add("urlList", urls);
        }
        return post;
    }

    /**
     * Walks the tree under content_linear breadth first and returns the views of that type in
     * visit order; the root itself counts if it matches.
     */
    static List<View> children(DynamicDetailActivity detail, Class<?> type) {
        List<View> found = new ArrayList<>();
        ArrayList<View> all = new ArrayList<>();
        all.add(detail.findViewById(R.id.content_linear));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
                    // Children are appended to the same list that the outer loop is indexing, so
                    // the loop keeps running until every descendant has been visited.
                    all.add(((ViewGroup) all.get(i)).getChildAt(j));
                }
            }
            if (type.isInstance(all.get(i))) {
                found.add(all.get(i));
            }
        }
        return found;
    }

    @Test
    public void anImageOpensTheBrowserAndAVideoThePlayer() {
        Backend.signIn(1);
        DynamicDetailActivity detail = openFromFeed(301);
        List<View> images = children(detail, ImageView.class);
        // Post 301 shows three images under content_linear; tapping the second opens the image
        // browser at "2/3".
        assertEquals(3, images.size());
        images.get(1).performClick();
        Dialog browser = ShadowDialog.getLatestDialog();
        assertEquals("2/3", ((TextView) browser.findViewById(R.id.image_browser_index)).getText().toString());

        JsonObject video = new JsonObject();
        // File type 2 with a cover and a size makes the only media item a video, which is shown as
        // a FrameLayout.
        video.addProperty("my_dynamic_file_type", 2);
        video.addProperty("my_dynamic_file_url", "/files/seed-v.mp4");
        video.addProperty("my_dynamic_file_cover", "/files/seed-p301a_640x480.png");
        video.addProperty("my_dynamic_file_wide", 640);
        video.addProperty("my_dynamic_file_high", 480);
        detail = openFromFeed(postWith(1, 0, video));
        children(detail, FrameLayout.class).get(0).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/files/seed-v.mp4", play.getStringExtra("path"));
        // The player receives the file path and the width from the file object (640) as extras.
        assertEquals(640, play.getIntExtra("videowidth", 0));
    }

    /** Taps "查看征婚详情>>" of a matchmaking post naming that entry; the screen it opens. */
    static Intent marriageDetailOf(long entry) {
        // dynamicType 4 with special_parameters set to the entry makes the post a matchmaking
        // post; its link is the last TextView in traversal order.
        DynamicDetailActivity detail = openFromFeed(postWith(4, entry));
        TextView link = (TextView) children(detail, TextView.class).get(children(detail, TextView.class).size() - 1);
        assertEquals("查看征婚详情>>", link.getText().toString());
        link.performClick();
        // The click sends a request, and which screen opens depends on the answer, so the answer
        // is delivered before the intent is read.
        Backend.deliver();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void aMatchmakingPostOpensItsEntryOrTheListWhenClosed() {
        Backend.signIn(1);
        Intent open = marriageDetailOf(101);
        assertEquals(BlinddateDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(101, open.getIntExtra("marryid", 0));

        Store store = Backend.start().store;
        // A deep copy of entry 101 with a new id and seeking_status 2 gives a closed entry,
        // leaving 101 itself untouched.
        JsonObject closed = store.find("marriage_seekings", "my_marriage_seeking_id", "101").deepCopy();
        long id = store.nextId();
        closed.addProperty("my_marriage_seeking_id", id);
        closed.addProperty("seeking_status", 2);
        synchronized (store) {
            store.table("marriage_seekings").add(closed);
        }
        // For the closed entry, the link opens the matchmaking list instead of the entry's detail.
        assertEquals(BlindDateActivity.class.getName(), marriageDetailOf(id).getComponent().getClassName());
    }

    /** Opens the post's "more" menu; its popup. */
    static PopupWindow menu(DynamicDetailActivity detail) {
        detail.findViewById(R.id.deleteandtextsize).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aSpecialUserClosesAnotherUsersPost() {
        Store store = Backend.start().store;
        // A copy of user 1 with a new id and specialUser set to 1 gives a signed-in user who may
        // act on other users' posts.
        JsonObject user = store.find("users", "user_id", "1").deepCopy();
        user.addProperty("user_id", store.nextId());
        user.addProperty("specialUser", 1);
        synchronized (store) {
            store.table("users").add(user);
        }
        Backend.signIn(user.get("user_id").getAsInt());
        long post = DynamicFeedTest.newPost(22, 0);
        DynamicDetailActivity detail = openFromFeed(post);
        TextView close = (TextView) menu(detail).getContentView().findViewById(R.id.delete);
        // For another user's post, the same menu entry reads as close and not delete.
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertTrue(detail.isFinishing());
        // Closing does not remove the row: newPost stores is_deleted as 1, and closing sets it to
        // 2.
        assertEquals(2, Backend.start().store.find("dynamics", "myDynamicId", String.valueOf(post)).get("is_deleted").getAsInt());
    }

    @Test
    public void theMenusFontSizeEnlargesTheTextAndIsKept() {
        Backend.signIn(1);
        DynamicDetailActivity detail = openFromFeed(301);
        menu(detail).getContentView().findViewById(R.id.fontset).performClick();
        // Choosing font settings opens a second popup holding the size choices.
        PopupWindow sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sizes.getContentView().findViewById(R.id.big).performClick();
        TextView content = (TextView) detail.findViewById(R.id.text_content);
        float sp = detail.getResources().getDisplayMetrics().scaledDensity;
        // The text size in pixels is divided by scaledDensity to get sp: "big" gives 24 sp,
        // checked to within 0.01.
        assertEquals(24f, content.getTextSize() / sp, 0.01f);
        // Reopening the same post from a new feed still shows 24 sp, so the choice outlives the
        // activity that made it.
        TextView again = (TextView) openFromFeed(301).findViewById(R.id.text_content);
        assertEquals(24f, again.getTextSize() / sp, 0.01f);
    }
}
