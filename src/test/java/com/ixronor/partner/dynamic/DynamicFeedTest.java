package com.ixronor.partner.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.DynamicListFragment;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

    @After
    public void tearDown() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    /** MainActivity from the launcher with the "交友" tab shown; answers delivered. */
    static ActivityController<MainActivity> friendsTab() {
        Backend.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup();
        Backend.deliver();
        controller.get().findViewById(R.id.tv_healthcare).performClick();
        Backend.deliver();
        return controller;
    }

    static XRefreshLoadmoreListView feed(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DynamicListFragment) {
                return (XRefreshLoadmoreListView) fragment.getView().findViewById(R.id.freshandloadmore);
            }
        }
        throw new AssertionError("no feed");
    }

    static int rows(XRefreshLoadmoreListView view) {
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void feedShowsPostsOnceAfterResumeAndARowOpensTheDetail() {
        Backend.signIn(1);
        ActivityController<MainActivity> controller = friendsTab();
        XRefreshLoadmoreListView feed = feed(controller.get());
        int posts = rows(feed);
        assertEquals(3, posts);
        controller.pause().resume();
        Backend.deliver();
        assertEquals(posts, rows(feed));

        ListView list = feed.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("303", next.getStringExtra("dynamicid"));
    }
}
