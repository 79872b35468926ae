/*
 * Checks the messages tab and the screens it opens: the official and matchmaking notice lists, the
 * post-message list, unread counts, pull-down and load-more paging, and the dialog offered for a
 * phone number in a notice. Each test makes a new signed-in user with freshUser, adds rows for it
 * to the shared backend store with arrange or by hand, opens the tab with messagesTab and then a
 * list, and calls Backend.deliver() after each action before reading adapters. pullDown is public
 * and is also used from other test classes to trigger a refresh.
 */
package com.ixronor.partner.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.notice.activity.DynamicMessageActivity;
import com.ixronor.partner.notice.activity.NoticeActivity;
import com.ixronor.partner.notice.bean.DynamicMessageBean;
import com.ixronor.partner.stubserver.Store;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void tearDown() {
        // Clears the login and the cached notice count, all static.
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        AppConfig.noticeCount = null;
    }

    /** A fresh user (no messages yet, nothing read), signed in; its id. */
    static int freshUser() {
        Store store = Backend.start().store;
        // A new id from the store, so each call makes a user no other test shares.
        int id = (int) store.nextId();
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("user_name", "新用户" + id);
        user.addProperty("user_head_portrait", "");
        user.addProperty("city", "北京市");
        user.addProperty("user_token", "token-" + id);
        // Adds are made holding the store's lock, as every add to the store in this file is.
        synchronized (store) {
            store.table("users").add(user);
        }
        Backend.signIn(id);
        return id;
    }

    static MainActivity messagesTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Builds the main activity from the launcher intent, waits for start-up requests, then
        // switches to the messages tab and waits for its loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup().get();
        Backend.deliver();
        main.findViewById(R.id.tv_message).performClick();
        Backend.deliver();
        return main;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays the user's pull-down on the list. */
    public static void pullDown(XRefreshLoadmoreListView list) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, so list must be one; it
        // is read by reflection and onRefresh is called directly instead of playing a drag
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
        Backend.deliver();
    }

    @Test
    public void messagesTabShowsTheLatestOfficialMessageAndTheUnreadCounts() {
        freshUser();
        MainActivity main = messagesTab();
        // The tab shows the newest official message and an unread count of two for the new user.
        assertEquals("重阳节敬老活动本周六举行，欢迎参加。", text(main, R.id.content));
        assertEquals("2", text(main, R.id.offcial_message_count));
        // No post messages, so the empty hint is shown.
        assertTrue(main.findViewById(R.id.dynamic_no_message).isShown());
    }

    @Test
    public void postMessagesShowUpOnPullDownAndOpenThePost() throws Exception {
        int user = freshUser();
        MainActivity main = messagesTab();
        main.findViewById(R.id.dynamic_message_linear).performClick();
        DynamicMessageActivity messages = Robolectric.buildActivity(DynamicMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.deliver();
        // The new user has no post messages yet.
        assertTrue(messages.findViewById(R.id.nodata).isShown());

        Store store = Backend.start().store;
        JsonObject message = new JsonObject();
        message.addProperty("message_id", store.nextId());
        // receive_user_id is stored as a string, the other ids as numbers.
        message.addProperty("receive_user_id", String.valueOf(user));
        message.addProperty("user_id", 22);
        message.addProperty("my_dynamic_id", 301);
        message.addProperty("message_type", 4);
        message.addProperty("message_content", "：写得好");
        // Stamped now, so it is the newest message.
        message.addProperty("establish_time", System.currentTimeMillis());
        synchronized (store) {
            store.table("dynamic_messages").add(message);
        }
        XRefreshLoadmoreListView list = (XRefreshLoadmoreListView) messages.findViewById(R.id.xrefresh);
        // The pull-down reloads and finds the new message.
        pullDown(list);
        assertTrue(list.isShown());
        assertFalse(messages.findViewById(R.id.nodata).isShown());

        ListView rows = list.getListView();
        // Position 0 is the only message; a null view is enough for the list's click listener.
        rows.performItemClick(null, 0, 0);
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The post id travels as the string extra dynamicid.
        assertEquals("301", next.getStringExtra("dynamicid"));
    }

    @Test
    public void officialNoticesAreMarkedReadAndAPhoneSegmentOffersACall() {
        freshUser();
        MainActivity main = messagesTab();
        main.findViewById(R.id.offcial_message_linear).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The official entry opens NoticeActivity with type 1.
        assertEquals(1, intent.getIntExtra("type", 0));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        Backend.deliver();
        assertEquals("乐群官方", text(notices, R.id.title));
        ListView rows = ((XRefreshLoadmoreListView) notices.findViewById(R.id.xrefresh)).getListView();
        // Position 0 is expected to hold the oldest notice, the one with a phone number.
        View oldest = rows.getAdapter().getView(0, null, rows);
        TextView content = (TextView) oldest.findViewById(R.id.content);
        assertEquals("欢迎使用伙伴！有问题请拨打客服电话4006001234。", content.getText().toString());
        // Clicking a text with a number opens a dialog showing just the number.
        content.performClick();
        TextView phone = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.telephonenumber);
        assertEquals("4006001234", phone.getText().toString());

        // Opening the tab again shows no unread count: viewing the list marked the notices read.
        MainActivity again = messagesTab();
        assertFalse(again.findViewById(R.id.offcial_message_count).isShown());
    }

    @Test
    public void aNoticeEndingInItsPhoneSegmentIsShownAndOffersTheCall() {
        int user = freshUser();
        Store store = Backend.start().store;
        JsonObject notice = new JsonObject();
        notice.addProperty("notice_id", store.nextId());
        notice.addProperty("user_id", String.valueOf(user));
        notice.addProperty("message_type", 4);
        // The number is wrapped in &% markers at the end of the text.
        notice.addProperty("message_content", "资料已通过审核，有问题请致电&%4006001234&%");
        notice.addProperty("send_time", System.currentTimeMillis() - 60000L);
        synchronized (store) {
            store.table("notices").add(notice);
        }
        MainActivity main = messagesTab();
        // This type-4 notice is expected under the matchmaking entry.
        main.findViewById(R.id.marry_message_linear).performClick();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.deliver();
        ListView rows = ((XRefreshLoadmoreListView) notices.findViewById(R.id.xrefresh)).getListView();
        TextView content = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.content);
        // The markers are dropped from the shown text, so text&%digits&% shows as textdigits.
        assertEquals("资料已通过审核，有问题请致电4006001234", content.getText().toString());
        content.performClick();
        TextView phone = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.telephonenumber);
        // The dialog offers the digits that sat between the markers.
        assertEquals("4006001234", phone.getText().toString());
    }

    /** Adds n rows to that table for the user, one a minute apart, the newest a minute ago; text "消息" + i. */
    static void arrange(String table, int n, String user, String time, String... more) {
        Store store = Backend.start().store;
        for (int i = 0; i < n; i++) {
            JsonObject row = new JsonObject();
            // Notices are keyed by notice_id and user_id, other tables by message_id and
            // receive_user_id.
            row.addProperty(table.equals("notices") ? "notice_id" : "message_id", store.nextId());
            row.addProperty(table.equals("notices") ? "user_id" : "receive_user_id", user);
            row.addProperty("message_content", "消息" + i);
            // Row i is i+1 minutes old: i=0 one minute ago, i=11 twelve minutes ago, so text 消息0
            // is the newest.
            row.addProperty(time, System.currentTimeMillis() - (i + 1) * 60000L);
            // more is read as name, value pairs with integer values, so message_type, 4 sets
            // message_type to 4; an odd count or a non-number throws.
            for (int k = 0; k < more.length; k += 2) {
                row.addProperty(more[k], Integer.parseInt(more[k + 1]));
            }
            synchronized (store) {
                store.table(table).add(row);
            }
        }
    }

    @Test
    public void olderMatchmakingNoticesComeOnPullDown() throws Exception {
        int user = freshUser();
        // 12 matchmaking notices: one full page of 10 and two more.
        arrange("notices", 12, String.valueOf(user), "send_time", "message_type", "4");
        MainActivity main = messagesTab();
        main.findViewById(R.id.marry_message_linear).performClick();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.deliver();
        assertEquals("征婚消息", text(notices, R.id.title));
        XRefreshLoadmoreListView list = (XRefreshLoadmoreListView) notices.findViewById(R.id.xrefresh);
        ListView rows = list.getListView();
        // The wrapped adapter counts only data rows, without header and footer views.
        Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        assertEquals(10, adapter.getCount());
        // Here the pull-down fetches the older notices.
        pullDown(list);
        assertEquals(12, adapter.getCount());
        View top = rows.getAdapter().getView(0, null, rows);
        // Oldest at the top: 消息11, twelve minutes old, is first and 消息0, the newest, is at
        // position 11.
        assertEquals("消息11", ((TextView) top.findViewById(R.id.content)).getText().toString());
        View bottom = rows.getAdapter().getView(11, null, rows);
        assertEquals("消息0", ((TextView) bottom.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void loadMoreBringsTheOlderPostMessagesOnce() {
        int user = freshUser();
        // 13 post messages, all from user 22 on post 301.
        arrange("dynamic_messages", 13, String.valueOf(user), "establish_time", "user_id", "22",
                "my_dynamic_id", "301", "message_type", "4");
        MainActivity main = messagesTab();
        main.findViewById(R.id.dynamic_message_linear).performClick();
        DynamicMessageActivity messages = Robolectric.buildActivity(DynamicMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.deliver();
        XRefreshLoadmoreListView list = (XRefreshLoadmoreListView) messages.findViewById(R.id.xrefresh);
        ListView rows = list.getListView();
        // First page of 10.
        assertEquals(10, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        list.onLoadMore();
        Backend.deliver();
        Adapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        // Load-more brings the 3 older ones.
        assertEquals(13, adapter.getCount());
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((DynamicMessageBean.DynamicMessage) adapter.getItem(i)).getMessage_content());
        }
        // 13 distinct texts mean no message was listed twice across the pages.
        assertEquals(13, texts.size());
    }
}
