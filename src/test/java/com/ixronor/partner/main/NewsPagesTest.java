/*
 * Drives entries of the home tab through Robolectric and checks the screens they start: the paged
 * news list and its detail, the short-video list, the doctor and almanac web pages, and the
 * agreement reached from the login screen. Most tests launch the main activity with HomeTabTest,
 * click an entry, take the intent it started and build that activity with open(), which also lets
 * the backend answer requests made during start-up. Extra news rows get news_id 9000 or above and
 * are removed in a finally block. reset() clears the static login and tab state after every test.
 */
package com.ixronor.partner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.LoginActivity;
import com.ixronor.partner.main.activity.DoctorActivity;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.activity.NewsActivity;
import com.ixronor.partner.main.activity.ProtocolActivity;
import com.ixronor.partner.main.activity.VideoActivity;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;
import com.ixronor.partner.notice.MessagesTest;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.view.MyVideoPlayerNocircle;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The news and video lists, ask a doctor / the almanac, as the home tab opens them, and the agreement from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

    @After
    public void reset() {
        // Runs after each test: these fields are static, so they are put back to a logged-out,
        // first-run, tab-0 state before the next test launches the app.
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        AppConfig.isFirstRun = true;
        AppConfig.currentTab = 0;
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // requests it sends while starting have been made by now.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the backend answer those start-up requests, so callers can assert on loaded lists
        // at once.
        Backend.deliver();
        return activity;
    }

    static int rows(XRefreshLoadmoreListView list) {
        ListView view = list.getListView();
        // Counts only data rows: the adapter count includes the list's header and footer views, so
        // for example a count of 12 with one header and one footer gives 10.
        return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    @Test
    public void newsListPagesByStartTimeAndOpensDetail() {
        BackendServer server = Backend.start();
        List<JsonObject> news = server.store.table("news");
        // Row 101 is the template: each copy keeps its other fields and gets a new id and a fixed
        // establish_time, the copies one millisecond apart.
        JsonObject model = server.store.find("news", "news_id", "101");
        for (int i = 0; i < 8; i++) {  // 12 news of plate 1: a full page and two more
            JsonObject row = model.deepCopy();
            row.addProperty("news_id", 9000 + i);
            row.addProperty("establish_time", 1700000000000L + i);
            news.add(row);
        }
        // Copied before any page loads, but it joins the table only after the first page is on
        // screen.
        JsonObject later = model.deepCopy();
        try {
            MainActivity main = HomeTabTest.launch();
            HomeTabTest.home(main).getView().findViewById(R.id.main_decription1).performClick();
            Intent intent = HomeTabTest.started(main, NewsActivity.class);
            NewsActivity activity = open(NewsActivity.class, intent);
            XRefreshLoadmoreListView list = activity.findViewById(R.id.freshandloadmore);
            // The first page holds 10 of the 12 rows.
            assertEquals(10, rows(list));
            // a news item published after the first page does not shift the next one
            later.addProperty("news_id", 9100);
            // Its time is in the future, so it is newer than every shown row; with 13 rows in the
            // table, paging by position would bring three rows, one already shown, while paging
            // from the last shown row's establish_time brings only the two older ones, giving 12.
            later.addProperty("establish_time", System.currentTimeMillis() + 1000);
            news.add(later);
            list.onLoadMore();
            Backend.deliver();
            assertEquals(12, rows(list));

            ListView rows = list.getListView();
            HomeTabTest.layOut(rows);
            // Position 11 is the last of the 12 rows, expected to be news 9000, the added row with
            // the smallest establish_time.
            shadowOf(rows).performItemClick(11);
            Intent detail = HomeTabTest.started(activity, PhotoNewsDetailActivity.class);
            // news_id travels as a string extra and sharetype as an int; the 0 default makes a
            // missing extra fail.
            assertEquals("9000", detail.getStringExtra("news_id"));
            assertEquals(3, detail.getIntExtra("sharetype", 0));
        } finally {
            // Removes the eight copies and the later row (9100) even when an assertion fails, so
            // the shared store holds only its own news for the next test.
            news.removeIf(row -> row.get("news_id").getAsLong() >= 9000);
        }
    }

    @Test
    public void newsLoadMoreAfterAFailedOneShowsTheNextPage() {
        BackendServer server = Backend.start();
        List<JsonObject> news = server.store.table("news");
        JsonObject model = server.store.find("news", "news_id", "101");
        for (int i = 0; i < 8; i++) {  // 12 news of plate 1
            JsonObject row = model.deepCopy();
            row.addProperty("news_id", 9000 + i);
            row.addProperty("establish_time", 1700000000000L + i);
            news.add(row);
        }
        try {
            MainActivity main = HomeTabTest.launch();
            HomeTabTest.home(main).getView().findViewById(R.id.main_decription1).performClick();
            NewsActivity activity = open(NewsActivity.class, HomeTabTest.started(main, NewsActivity.class));
            XRefreshLoadmoreListView list = activity.findViewById(R.id.freshandloadmore);
            assertEquals(10, rows(list));
            AppConfig.baseUrl = "http://127.0.0.1:1";  // the backend out of reach
            try {
                // This load-more is sent to a closed local port, so it fails.
                list.onLoadMore();
                Backend.deliver();
            } finally {
                // In finally so it runs even if the failing load-more throws; the retry below is
                // expected to reach the backend.
                Backend.start();
            }
            list.onLoadMore();
            Backend.deliver();
            // The failed attempt must not have moved the paging on: the retry still brings the two
            // rows after the first ten.
            assertEquals(12, rows(list));
        } finally {
            news.removeIf(row -> row.get("news_id").getAsLong() >= 9000);
        }
    }

    @Test
    public void newsRefreshWithAFullPageLetsTheFooterLoadMoreAgain() throws Exception {
        BackendServer server = Backend.start();
        List<JsonObject> news = server.store.table("news");
        JsonObject model = server.store.find("news", "news_id", "101");
        try {
            MainActivity main = HomeTabTest.launch();
            HomeTabTest.home(main).getView().findViewById(R.id.main_decription1).performClick();
            NewsActivity activity = open(NewsActivity.class, HomeTabTest.started(main, NewsActivity.class));
            XRefreshLoadmoreListView list = activity.findViewById(R.id.freshandloadmore);
            int shown = rows(list);
            // Fewer than 10 rows means the first load came back short of a full page.
            assertTrue(shown < 10);
            // Tops the plate up to 12, so with 4 rows shown the loop adds 8 copies, ids 9000 to
            // 9007; the bound uses shown, which does not change inside the loop.
            for (int i = 0; i < 12 - shown; i++) {  // 12 news of plate 1 now
                JsonObject row = model.deepCopy();
                row.addProperty("news_id", 9000 + i);
                row.addProperty("establish_time", 1700000000000L + i);
                news.add(row);
            }
            // The pull-down reloads the first page, now a full 10 rows.
            MessagesTest.pullDown(list);
            assertEquals(10, rows(list));
            ListView inner = list.getListView();
            // The footer sits at the adapter's last position; getView builds it, and its first
            // child is the view that reacts to a click.
            View footer = ((android.view.ViewGroup) inner.getAdapter().getView(inner.getAdapter().getCount() - 1, null, inner)).getChildAt(0);
            // Clicking the footer rather than calling onLoadMore checks that, after the refresh,
            // the footer loads more again.
            footer.performClick();
            Backend.deliver();
            assertEquals(12, rows(list));
        } finally {
            news.removeIf(row -> row.get("news_id").getAsLong() >= 9000);
        }
    }

    @Test
    public void smallVideosShowPlayersWithTheirLength() {
        MainActivity main = HomeTabTest.launch();
        HomeTabTest.home(main).getView().findViewById(R.id.main_decription2).performClick();
        Intent intent = HomeTabTest.started(main, VideoActivity.class);
        // The short-video entry passes type 1 to VideoActivity.
        assertEquals(1, intent.getIntExtra("type", 0));
        VideoActivity activity = open(VideoActivity.class, intent);
        assertEquals("小视频", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        XRefreshLoadmoreListView list = activity.findViewById(R.id.freshandloadmore);
        assertEquals(2, rows(list));
        // newest first: 108 (31 s), then 107 (95 s)
        View row = list.getAdapter().getView(1, null, list.getListView());
        MyVideoPlayerNocircle player = row.findViewById(R.id.jc_video);
        // 95 seconds is 1 minute 35 seconds, shown as zero-padded minutes and seconds.
        assertEquals("01:35", player.durationText.getText().toString());
    }

    @Test
    public void askDoctorNeedsLoginAndLoadsTheUsersAddress() {
        // Signs in user 21, whose id the doctor page's address must carry.
        Backend.signIn(21);
        MainActivity main = HomeTabTest.launch();
        HomeTabTest.home(main).getView().findViewById(R.id.scanning_linear).performClick();
        Intent intent = HomeTabTest.started(main, DoctorActivity.class);
        DoctorActivity activity = open(DoctorActivity.class, intent);
        WebView web = activity.findViewById(R.id.webview);
        // The address loaded in the web view carries the signed-in user's id as its userId
        // parameter.
        assertEquals("http://doctor.partner.local/ask?userId=21", shadowOf(web).getLastLoadedUrl());

        // Signs out by hand, clearing the same two static fields reset() clears.
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        HomeTabTest.home(main).getView().findViewById(R.id.scanning_linear).performClick();
        // With no user, the same click is expected to start no DoctorActivity.
        assertEquals(null, HomeTabTest.started(main, DoctorActivity.class));
    }

    @Test
    public void almanacLoadsItsAddress() {
        // With switch_value 2 in the first app_config row the almanac entry is expected to show;
        // the row is in the shared store, so it is set before launch.
        Backend.start().store.table("app_config").get(0).addProperty("switch_value", "2");
        try {
            MainActivity main = HomeTabTest.launch();
            View almanac = HomeTabTest.home(main).getView().findViewById(R.id.olddate);
            assertEquals(View.VISIBLE, almanac.getVisibility());
            almanac.performClick();
            // The almanac also opens in DoctorActivity, with its own title and address.
            DoctorActivity activity = open(DoctorActivity.class, HomeTabTest.started(main, DoctorActivity.class));
            assertEquals("老黄历", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
            assertEquals("http://m.huangli.com/", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        } finally {
            // Puts the switch back to 1 even on failure, so other tests see the store unchanged.
            Backend.start().store.table("app_config").get(0).addProperty("switch_value", "1");
        }
    }

    @Test
    public void loginDialogLeadsToTheAgreementWithTheStoredHtml() {
        MainActivity main = HomeTabTest.launch();
        // Publishing while logged out brings up a dialog whose positive button leads to the login
        // screen.
        main.findViewById(R.id.publish_dynamic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = open(LoginActivity.class, HomeTabTest.started(main, LoginActivity.class));
        // The agreement link on the login screen opens ProtocolActivity.
        login.findViewById(R.id.protocol).performClick();
        Intent agreement = HomeTabTest.started(login, ProtocolActivity.class);
        assertNotNull(agreement);
        ProtocolActivity activity = open(ProtocolActivity.class, agreement);
        // The agreement is loaded into the web view as data, not from an address, so
        // getLastLoadData is read.
        String html = shadowOf((WebView) activity.findViewById(R.id.potocol)).getLastLoadData().data;
        // The html doubles as the failure message, so a mismatch shows what was loaded.
        assertTrue(html, html.contains("伙伴用户协议"));
    }
}
