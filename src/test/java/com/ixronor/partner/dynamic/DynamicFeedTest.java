/*
 * Tests and shared helpers for the friends feed in MainActivity: the helpers open that tab against
 * the stub backend, arrange posts and comments in its store, read store rows and count list rows.
 * The detail and publish tests reuse these helpers. The tests check that resuming the screen does
 * not duplicate rows, that a row opens the detail with the post id, that a signed-out avatar tap
 * asks the user to log in, and that the row's heart likes and then unlikes a post.
 */
package com.ixronor.partner.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.bean.DynamicBean;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.DynamicListFragment;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import com.ixronor.partner.stubserver.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

    /**
     * Resets the static sign-in fields after each test.
     */
    @After
    public void tearDown() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    /** MainActivity from the launcher with the "交友" tab shown; answers delivered. */
    static ActivityController<MainActivity> friendsTab() {
        // Backend.start() is called before the activity is built, so the stub server is up for
        // MainActivity's first requests.
        Backend.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup();
        Backend.deliver();
        // The tab button is clicked only after the first answers are delivered, and a second
        // deliver then loads the feed the tab requests.
        controller.get().findViewById(R.id.tv_healthcare).performClick();
        Backend.deliver();
        return controller;
    }

    static XRefreshLoadmoreListView feed(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DynamicListFragment) {
                // Only the first DynamicListFragment found is used; its view must already exist,
                // which the delivers in friendsTab make sure of.
                return (XRefreshLoadmoreListView) fragment.getView().findViewById(R.id.freshandloadmore);
            }
        }
        throw new AssertionError("no feed");
    }

    /** Arranges a fresh post of that user (newest in the feed) with nComments comments of user 22; its id. */
    static long newPost(int owner, int nComments) {
        BackendServer server = Backend.start();
        // The post id is taken from nextId before any comment ids, so each comment id is larger
        // than its post's.
        long id = server.store.nextId();
        JsonObject post = new JsonObject();
        post.addProperty("myDynamicId", id);
        post.addProperty("userId", owner);
        post.addProperty("content", "新动态" + id);
        post.addProperty("dynamicType", 1);
        // establishDate is set to the current time, which puts the new post first in the feed.
        post.addProperty("establishDate", System.currentTimeMillis());
        // newPost stores is_deleted as 1; the close test expects 2 after closing.
        post.addProperty("is_deleted", 1);
        for (int i = 0; i < nComments; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", server.store.nextId());
            // topic_id links a comment to its post and is stored as a string.
            comment.addProperty("topic_id", String.valueOf(id));
            comment.addProperty("from_uid", 22);
            comment.addProperty("content", "评论" + i);
            comment.addProperty("number", 1);
            // Each comment's time is offset by its index, so the comments keep the order in which
            // they were made.
            comment.addProperty("establish_time", System.currentTimeMillis() + i);
            synchronized (server.store) {
                // Each insert holds the store's lock, which the backend also uses when it reads
                // the tables.
                server.store.table("dynamic_comments").add(comment);
            }
        }
        synchronized (server.store) {
            server.store.table("dynamics").add(post);
        }
        return id;
    }

    static List<JsonObject> rowsOf(String table, String key, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (Backend.start().store) {
            for (JsonObject row : Backend.start().store.table(table)) {
                // Values are compared as strings, so a number and a string with the same digits
                // match: a long 305 and a stored "305" both give "305". Rows without the key are
                // skipped.
                if (row.has(key) && row.get(key).getAsString().equals(String.valueOf(value))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static int rows(XRefreshLoadmoreListView view) {
        // The list's adapter is a HeaderViewListAdapter; counting the wrapped adapter leaves out
        // header and footer views.
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void feedShowsPostsOnceAfterResumeAndARowOpensTheDetail() {
        Backend.signIn(1);
        ActivityController<MainActivity> controller = friendsTab();
        XRefreshLoadmoreListView feed = feed(controller.get());
        int posts = rows(feed);
        assertTrue(posts >= 3);
        // Pausing and resuming, followed by deliver, must leave the row count unchanged; a reload
        // that appended rows instead of replacing them would break this.
        controller.pause().resume();
        Backend.deliver();
        assertEquals(posts, rows(feed));

        ListView list = feed.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The dynamicid extra is the post id as a string.
        assertEquals(String.valueOf(((DynamicBean) list.getItemAtPosition(0)).getMyDynamicId()), next.getStringExtra("dynamicid"));
    }

    @Test
    public void loggedOutAvatarTapAsksToLogIn() {
        // No signIn is called, so the avatar tap runs while signed out.
        MainActivity main = friendsTab().get();
        ListView list = feed(main).getListView();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.head_img).performClick();
        assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void heartOnARowLikesThePostAndASecondTapTakesTheLikeBack() {
        // The post is created before the feed is built, so it is the newest row, at position 0.
        long post = newPost(22, 0);
        Backend.signIn(1);
        ListView list = feed(friendsTab().get()).getListView();
        View row = list.getAdapter().getView(0, null, list);
        // The count shown on the row is read before the tap, so the checks below compare against
        // it instead of a fixed number.
        int likes = Integer.parseInt(((TextView) row.findViewById(R.id.seecount)).getText().toString());
        row.findViewById(R.id.dianzan_image).performClick();
        Backend.deliver();
        assertEquals(1, rowsOf("dynamic_attributes", "myDynamicId", post).size());
        // The row is rebuilt so that the updated count and heart drawable are read from the
        // adapter.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(String.valueOf(likes + 1), ((TextView) row.findViewById(R.id.seecount)).getText().toString());
        ImageView heart = row.findViewById(R.id.dianzan_image);
        assertEquals(R.drawable.gooddynamic_press, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The second tap goes to the heart of the rebuilt row, whose listener matches the liked
        // state.
        heart.performClick();
        Backend.deliver();
        assertEquals(0, rowsOf("dynamic_attributes", "myDynamicId", post).size());
        row = list.getAdapter().getView(0, null, list);
        assertEquals(String.valueOf(likes), ((TextView) row.findViewById(R.id.seecount)).getText().toString());
    }
}
