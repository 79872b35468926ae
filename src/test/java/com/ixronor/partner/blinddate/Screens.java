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

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS =
            new java.util.WeakHashMap<>();

    static org.robolectric.android.controller.ActivityController<?> controller(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** The next started activity of that type, built with exactly the intent the app started it with. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = next(from, type);
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        CONTROLLERS.put(activity, controller);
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

    /** The pager's page that is shown now. */
    static android.view.View current(android.support.v4.view.ViewPager pager) {
        layOut(pager.getRootView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Shows the card of that entry in the browse pager (the order is the server's: open entries, newest first). */
    static android.view.View card(BlindDateActivity activity, int entryId) {
        java.util.List<com.google.gson.JsonObject> rows = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject row : Backend.start().store.table("marriage_seekings")) {
            if (row.get("seeking_status").getAsInt() == 1) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("establish_time").getAsLong(), a.get("establish_time").getAsLong()));
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.recycle_viewpager);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get("my_marriage_seeking_id").getAsInt() == entryId) {
                pager.setCurrentItem(i);
                Backend.deliver();
                return page(pager, rows.get(i).get("user_name").getAsString());
            }
        }
        throw new AssertionError("not open: " + entryId);
    }

    /** A small PNG written where a device app (camera, crop) would write its picture. */
    static void picture(java.io.File file) {
        try {
            file.getParentFile().mkdirs();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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
