package com.ixronor.partner.blinddate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.HomeFragment;
import com.ixronor.partner.support.Backend;

import org.robolectric.Robolectric;

/** Test helpers of the matchmaking tests: the screens opened as the app opens them. */
final class Screens {

    private Screens() {
    }

    /** The home tab's 相亲 tile clicked in the launched app: the BlindDateActivity it starts. */
    static BlindDateActivity blindDate() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup().get();
        Backend.deliver();
        HomeFragment home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                home = (HomeFragment) fragment;
            }
        }
        home.getView().findViewById(R.id.health_linear).performClick();
        BlindDateActivity activity = start(main, BlindDateActivity.class);
        return activity;
    }

    /** The next started activity of that type, built with exactly the intent the app started it with. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = next(from, type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.deliver();
        return activity;
    }

    static Intent next(Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The shown page whose name line reads that name (the pager laid out first). */
    static android.view.View page(android.support.v4.view.ViewPager pager, String name) {
        layOut(pager.getRootView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.TextView shown = pager.getChildAt(i).findViewById(R.id.blinddate_name_tv);
            if (shown != null && shown.getText().toString().equals(name)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("page not shown: " + name);
    }

    static void layOut(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    static void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        AppConfig.isBusy = false;
    }
}
