/*
 * Opens a news detail the way a user does, from the first row of the news list, and checks what
 * the detail shows and sends: the article, view counts, text and voice comments, sharing and the
 * kept font size. Backend.deliver() is called after each action so answers are in before the
 * adapters or the store are read. Several tests check results in the backend's tables as well as
 * on screen. reset() signs out and clears shareUrls after each test.
 */
package com.ixronor.partner.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.NewsActivity;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.SpaceVideoTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The news detail as the news list opens it: content, views, text and voice comments, share, article font size. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @After
    public void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        // Cleared with the login fields so no test starts with the previous one's share state.
        AppConfig.shareUrls = null;
    }

    /** The news list as "更多新闻" opens it. */
    private static NewsActivity newsList() {
        Backend.start();
        NewsActivity list = Robolectric.buildActivity(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsActivity.class)).setup().get();
        Backend.deliver();
        return list;
    }

    /** News list → its first row (news 104, the newest of plate 1) → the detail. */
    private static PhotoNewsDetailActivity openFirstNews() {
        NewsActivity list = newsList();
        ListView rows = ((com.ixronor.partner.view.XRefreshLoadmoreListView) list.findViewById(R.id.freshandloadmore)).getListView();
        // Measured and laid out at 720×1200 so the list has child rows; the shadow's item click
        // looks up the child view at the given position.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1200);
        shadowOf(rows).performItemClick(0);
        // The row click starts the detail; its intent is what the detail loads news 104 from.
        Intent intent = shadowOf(list).getNextStartedActivity();
        PhotoNewsDetailActivity detail = Robolectric.buildActivity(PhotoNewsDetailActivity.class, intent).setup().get();
        // Lets the detail's load requests be answered.
        Backend.deliver();
        return detail;
    }

    @Test
    public void detailShowsTheNewsAndATextCommentIsStoredAndListed() {
        Backend.signIn(21);
        PhotoNewsDetailActivity detail = openFirstNews();
        assertEquals("一分钟学会八段锦第一式", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        ListView comments = detail.findViewById(R.id.container_listview);
        // Row count before sending; the comment must add exactly one.
        int before = comments.getAdapter().getCount();

        ((EditText) detail.findViewById(R.id.comment_edit)).setText("学会了，谢谢");
        detail.findViewById(R.id.send_btn).performClick();
        Backend.deliver();
        assertEquals(before + 1, comments.getAdapter().getCount());
        JsonObject stored = null;
        // Finds the stored row by its text; the last match wins, and no match leaves stored null
        // so the checks below fail.
        for (JsonObject row : Backend.start().store.table("news_comments")) {
            if (row.get("comment_content").getAsString().equals("学会了，谢谢")) {
                stored = row;
            }
        }
        // The comment is tied to the opened news and to the signed-in user.
        assertEquals("104", stored.get("news_id").getAsString());
        assertEquals("21", stored.get("user_id").getAsString());
    }

    @Test
    public void openingTheDetailAddsOneViewToItsCard() {
        // Starts news 104 with no recorded reads.
        Backend.start().store.table("news_reads").removeIf(row -> row.get("news_id").getAsString().equals("104"));
        // The count is read from a freshly opened list, before the detail is opened.
        int views = firstCardViews();
        openFirstNews();
        assertEquals(views + 1, firstCardViews());
    }

    private static int firstCardViews() {
        ListView rows = ((com.ixronor.partner.view.XRefreshLoadmoreListView) newsList().findViewById(R.id.freshandloadmore)).getListView();
        // Position getHeaderViewsCount() is the first data row, skipping any header views.
        View card = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // The card's view count is plain digits, parsed as an int.
        return Integer.parseInt(((TextView) card.findViewById(R.id.seecount)).getText().toString());
    }

    @Test
    public void emptyCommentIsRefusedBeforeAnyRequest() {
        Backend.signIn(21);
        PhotoNewsDetailActivity detail = openFirstNews();
        // Table size before the attempt.
        int stored = Backend.start().store.table("news_comments").size();
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("  ");
        // The text is only blanks, which counts as empty.
        detail.findViewById(R.id.send_btn).performClick();
        Backend.deliver();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        // The table is unchanged, so no comment was stored.
        assertEquals(stored, Backend.start().store.table("news_comments").size());
    }

    @Test
    public void shareToWechatWithoutWechatSaysInstallAndCountsTheShare() {
        BackendServer server = Backend.start();
        PhotoNewsDetailActivity detail = openFirstNews();
        JsonObject news = server.store.find("news", "news_id", "104");
        // news is read again after the share, and the check below expects the change on this very
        // row object.
        long shares = news.get("share_count").getAsLong();
        detail.findViewById(R.id.share_img).performClick();
        // The share button opens a popup; its wechat_share entry is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.wechat_share).performClick();
        Backend.deliver();
        // The install prompt appears, yet the share is still counted.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(shares + 1, news.get("share_count").getAsLong());
    }

    @Test
    public void shareWhileTheServerCannotBeReachedDoesNotCrash() {
        BackendServer server = Backend.start();
        PhotoNewsDetailActivity detail = openFirstNews();
        detail.findViewById(R.id.share_img).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Throwable[] crash = new Throwable[1];
        // Any exception thrown on this thread during the share lands in crash[0] instead of ending
        // the test.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Points requests at a closed local port so the share's request fails.
        AppConfig.baseUrl = "http://127.0.0.1:1/";
        try {
            popup.getContentView().findViewById(R.id.wechat_share).performClick();
            Backend.deliver();
        } finally {
            // Restores the server address and removes the handler even if the click throws.
            AppConfig.baseUrl = server.url();
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertEquals(null, crash[0]);
        // The install prompt still appears though the request failed.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void articleFontSizeIsKept() {
        PhotoNewsDetailActivity detail = openFirstNews();
        detail.findViewById(R.id.fontset).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.big).performClick();
        // Choosing big stores 4 under size in the fontnewssize preferences; 2 is the value read
        // when nothing is stored.
        assertEquals(4, detail.getSharedPreferences("fontnewssize", 0).getInt("size", 2));
    }

    @Test
    public void holdToSpeakPostsTheRecordingAsAVoiceCommentListedWithItsLength() throws Exception {
        // Recording and writing the file need these permissions granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.signIn(21);
        PhotoNewsDetailActivity detail = openFirstNews();
        ListView comments = detail.findViewById(R.id.container_listview);
        int before = comments.getAdapter().getCount();
        // Switches the input from text to the hold-to-speak button.
        detail.findViewById(R.id.voice_tv).performClick();
        View speak = detail.findViewById(R.id.pressspeak_btn);
        // Pressing the button starts recording and changes its label.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("松开结束", ((TextView) speak).getText().toString());
        // the microphone is the device's part: the recorder's file where it writes it
        Files.write(new File(Environment.getExternalStorageDirectory(), "record/aaa.3gp").toPath(), SpaceVideoTest.recording(3000));
        // 3000 ms pass while the button is held, matching the 3000 ms recording written above.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Backend.deliver();

        assertEquals(before + 1, comments.getAdapter().getCount());
        // The newest row of news_comments is the voice comment: type 2, on news 104.
        JsonObject stored = Backend.start().store.table("news_comments").get(Backend.start().store.table("news_comments").size() - 1);
        assertEquals(2, stored.get("comment_type").getAsInt());
        assertEquals("104", stored.get("news_id").getAsString());
        View row = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        // The 3000 ms recording is listed as 3 seconds on the first data row.
        assertEquals("3秒", ((TextView) row.findViewById(R.id.voice_length)).getText().toString());
        // Releasing puts the label back.
        assertEquals("按住说话评论", ((TextView) speak).getText().toString());
    }
}
