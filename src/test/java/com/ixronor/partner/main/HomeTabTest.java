/*
 * Covers what MainActivity loads at start-up from the in-process backend: shared URLs, system
 * config, notice counts, the home tab's sections and banner, the located city with its weather,
 * and the update dialog. launch starts the backend, builds MainActivity from the launcher intent
 * and delivers pending responses; home finds the HomeFragment; started drains started intents
 * until one of the wanted class appears. reset clears the static AppConfig and login fields filled
 * during a launch. Tests that edit stored server rows restore them in a finally block so later
 * tests see the original data.
 */
package com.ixronor.partner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.CommodiyActivity;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.activity.NewsActivity;
import com.ixronor.partner.main.activity.VideoActivity;
import com.ixronor.partner.main.adapter.NewsPagerAdapter;
import com.ixronor.partner.main.adapter.VideoPagerAdapter;
import com.ixronor.partner.main.fragment.HomeFragment;
import com.ixronor.partner.news.activity.PhotoNewsDetailActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Start-up configuration, the home tab's sections, city and weather, and the app update, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void freshInstall() {
        Backend.freshInstall();
    }

    @After
    public void reset() {
        // These fields are static, so without the reset values from one launch would leak into the
        // next test.
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        AppConfig.shareUrls = null;
        AppConfig.systemConfig = null;
        AppConfig.noticeCount = null;
        AppConfig.currentTab = 0;
    }

    static MainActivity launch() {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup().get();
        Backend.deliver();
        return activity;
    }

    static HomeFragment home(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no home fragment");
    }

    /** The next started activity of that class, skipping others (e.g. the notification settings). */
    static Intent started(android.app.Activity activity, Class<?> type) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls; null means nothing of that class was started.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Implicit intents such as an install view can have no component, so the null check
            // comes before the class name is read.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void startUpConfigurationFillsSharesHeadersSwitchAndNoticeDot() {
        Backend.signIn(1);
        MainActivity activity = launch();
        // The start-up config must yield seven share URLs, the one at index 1 being the news page.
        assertEquals(7, AppConfig.shareUrls.size());
        assertEquals("http://share.partner.local/news.html", AppConfig.shareUrls.get(1));
        assertEquals("4006001234", AppConfig.systemConfig.get("company_phone"));
        assertNotNull(AppConfig.systemConfig.get("make_money_strategy"));
        // switch "1": ask a doctor shows, the almanac does not
        View root = home(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.scanning_linear).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.olddate).getVisibility());
        // two unread official notices: the message tab shows its dot
        assertTrue(AppConfig.noticeCount.getWhetherReadCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_message1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void homeSectionsFollowConfigRowsAndOpenTheirLists() {
        MainActivity activity = launch();
        View root = home(activity).getView();
        // The five section titles appear in the order of the config rows.
        assertEquals("新闻", ((TextView) root.findViewById(R.id.main_type1)).getText().toString());
        assertEquals("小视频", ((TextView) root.findViewById(R.id.main_type2)).getText().toString());
        assertEquals("动态", ((TextView) root.findViewById(R.id.main_type3)).getText().toString());
        assertEquals("养生", ((TextView) root.findViewById(R.id.main_type4)).getText().toString());
        assertEquals("好货", ((TextView) root.findViewById(R.id.main_type5)).getText().toString());
        assertTrue(((ViewPager) root.findViewById(R.id.view_pager1)).getAdapter() instanceof NewsPagerAdapter);
        assertTrue(((ViewPager) root.findViewById(R.id.view_pager2)).getAdapter() instanceof VideoPagerAdapter);
        assertTrue(((ViewPager) root.findViewById(R.id.view_pager3)).getAdapter().getCount() > 0);
        assertTrue(((ViewPager) root.findViewById(R.id.view_pager5)).getAdapter().getCount() > 0);

        root.findViewById(R.id.main_decription1).performClick();
        assertNotNull(started(activity, NewsActivity.class));
        root.findViewById(R.id.main_decription4).performClick();
        // The fourth section opens VideoActivity with type 2, not a list of its own.
        assertEquals(2, started(activity, VideoActivity.class).getIntExtra("type", 0));
        root.findViewById(R.id.main_decription5).performClick();
        assertNotNull(started(activity, CommodiyActivity.class));
        // The dynamics section switches MainActivity to tab 1 instead of starting an activity.
        root.findViewById(R.id.main_decription3).performClick();
        Backend.deliver();
        assertEquals(1, AppConfig.currentTab);

        // the banner (plate 3): a tap on its page opens that news item's detail
        ViewPager banner = root.findViewById(R.id.recycle_viewpager);
        assertEquals(View.VISIBLE, root.findViewById(R.id.activity_framelayout).getVisibility());
        // The banner pager is laid out so its first page exists as a child to tap.
        layOut(banner);
        banner.getChildAt(0).findViewById(R.id.rootview).performClick();
        Intent detail = started(activity, PhotoNewsDetailActivity.class);
        String newsId = detail.getStringExtra("news_id");
        // The opened news id is looked up in the server store, and its news_plate must be 3.
        assertEquals("3", Backend.start().store.find("news", "news_id", newsId).get("news_plate").getAsString());
    }

    @Test
    public void homeSlotsAreTheLeadingConfigRowsOnly() {
        BackendServer server = Backend.start();
        // table returns the stored list itself, so reordering it changes what the app reads; the
        // finally block puts the row back at index 0.
        List<JsonObject> rows = server.store.table("sys_config");
        JsonObject first = rows.remove(0);
        rows.add(first);  // "news" now comes after the keyed texts: slot 1 is "small_video", no news slot
        try {
            View root = home(launch()).getView();
            assertEquals("小视频", ((TextView) root.findViewById(R.id.main_type1)).getText().toString());
            assertEquals("好货", ((TextView) root.findViewById(R.id.main_type4)).getText().toString());
            // With only four leading section rows, the fifth section line is hidden.
            assertEquals(View.GONE, root.findViewById(R.id.main_linear5).getVisibility());
        } finally {
            rows.remove(first);
            rows.add(0, first);
        }
    }

    /**
     * Measures at exactly 720x1000 and lays out at that size, which makes pagers and lists create
     * their child views.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1000);
    }

    @Test
    public void locatedCityShowsWithWeatherUntilAChoiceInThePopupWhichSurvivesARestart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch();
        HomeFragment home = home(activity);
        assertEquals("广州", home.locationText.getText().toString());
        assertEquals("阵雨  29℃", ((TextView) home.getView().findViewById(R.id.weather)).getText().toString());

        home.locationText.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ListView provinces = content.findViewById(R.id.listview1);
        ListView cities = content.findViewById(R.id.listview2);
        layOut(content);
        // Tapping province 0 hides the province list; radio1 brings it back and hides the cities.
        // The content is laid out again after each change so the rows to click exist.
        shadowOf(provinces).performItemClick(0);
        assertEquals(View.GONE, provinces.getVisibility());
        content.findViewById(R.id.radio1).performClick();
        assertEquals(View.VISIBLE, provinces.getVisibility());
        assertEquals(View.GONE, cities.getVisibility());
        layOut(content);
        shadowOf(provinces).performItemClick(1);
        layOut(content);
        shadowOf(cities).performItemClick(0);
        // Delivery brings the weather for the newly chosen city.
        Backend.deliver();
        assertEquals("杭州", home.locationText.getText().toString());
        assertEquals("小雨  21℃", ((TextView) home.getView().findViewById(R.id.weather)).getText().toString());

        Backend.freshInstall(); // the app started anew
        // After a fresh install and relaunch, the chosen city and its weather must still be shown.
        home = home(launch());
        assertEquals("杭州", home.locationText.getText().toString());
        assertEquals("小雨  21℃", ((TextView) home.getView().findViewById(R.id.weather)).getText().toString());
    }

    @Test
    public void newerVersionShowsUpdateOnceAndForcedUpdateHandsApkToInstaller() throws Exception {
        BackendServer server = Backend.start();
        // This row is edited later and restored to version_type 2 in the finally block.
        JsonObject newest = server.store.find("versions", "version", "1.1.0");
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1. 新增好货频道\n2. 修复已知问题",
                ((TextView) dialog.findViewById(R.id.activitydescription)).getText().toString());
        dialog.dismiss();
        // A second MainActivity in the same run must not show another dialog, so the latest dialog
        // is still the dismissed one.
        Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup();
        Backend.deliver();
        assertEquals(dialog, ShadowDialog.getLatestDialog());  // once per run

        // With version_type 3, tapping update must end in an install intent. The loop polls for up
        // to five seconds, discarding started intents that are not ACTION_VIEW.
        newest.addProperty("version_type", 3);
        try {
            Backend.freshInstall(); // the app started anew
            activity = launch();
            Dialog update = ShadowDialog.getLatestDialog();
            update.findViewById(R.id.update).performClick();
            Intent install = null;
            for (long end = System.currentTimeMillis() + 5000; install == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                Backend.deliver();
                install = shadowOf(activity).getNextStartedActivity();
                if (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
                    install = null;
                }
            }
            assertNotNull(install);
            // The install intent must carry the APK MIME type and a content URI from the app's
            // file provider.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.ixronor.partner.fileprovider", install.getData().getAuthority());
        } finally {
            newest.addProperty("version_type", 2);
        }
    }

    @Test
    public void noUpdateDialogWhenServerVersionIsNotNewer() {
        BackendServer server = Backend.start();
        JsonObject newest = server.store.find("versions", "version", "1.1.0");
        // With the server's version set to 1.0.0, there must be no dialog, or only one without an
        // update button.
        newest.addProperty("version", "1.0.0");
        try {
            launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog == null || dialog.findViewById(R.id.update) == null);
        } finally {
            newest.addProperty("version", "1.1.0");
        }
    }
}
