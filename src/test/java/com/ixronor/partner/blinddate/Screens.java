package com.ixronor.partner.blinddate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.MyMarrySeekActivity;
import com.ixronor.partner.blinddate.activity.UpdateFirstActivity;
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

    /** 我的相亲 opened from the blind-date screen, and 修改 tapped on the entry it shows first. */
    static UpdateFirstActivity editMyEntry(BlindDateActivity browse) {
        browse.findViewById(R.id.my_blinddate).performClick();
        MyMarrySeekActivity mine = start(browse, MyMarrySeekActivity.class);
        current(mine.findViewById(R.id.recycle_viewpager)).findViewById(R.id.blinddate_update_tv).performClick();
        return start(mine, UpdateFirstActivity.class);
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

    /** Clicks that row of the screen and, in the list popup it opens, the item shown with that text (or at that index), then 确定. */
    static void choose(Activity screen, int row, Object item) {
        screen.findViewById(row).performClick();
        android.view.View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        item(popup.findViewById(R.id.listview), item);
        popup.findViewById(R.id.commit).performClick();
    }

    /** Clicks the list's item with that text (a String) or at that position (an Integer), as a tap on its row. */
    static void item(android.widget.ListView list, Object item) {
        android.widget.ListAdapter adapter = list.getAdapter();
        int position = item instanceof Integer ? (Integer) item : -1;
        for (int i = 0; i < adapter.getCount() && position < 0; i++) {
            position = String.valueOf(adapter.getItem(i)).equals(item) ? i : -1;
        }
        if (position < 0) {
            throw new AssertionError("no item " + item);
        }
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    /** In the city popup the row opens: the province, then its city. */
    static android.view.View city(Activity screen, int row, String province, String city) {
        screen.findViewById(row).performClick();
        android.view.View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        item(popup.findViewById(R.id.listview1), province);
        if (city != null) {
            item(popup.findViewById(R.id.listview2), city);
        }
        return popup;
    }

    /** A picker screen (advantage, occupation, other requirements) started for result: tick those boxes, 确定, result back. */
    static void tick(Activity from, Class<? extends Activity> type, String... boxes) {
        Intent intent = next(from, type);
        Activity picker = Robolectric.buildActivity(type, intent).setup().get();
        android.widget.GridLayout grid = picker.findViewById(R.id.gridlayout);
        for (String box : boxes) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                android.widget.CheckBox check = (android.widget.CheckBox) grid.getChildAt(i);
                if (check.getText().toString().equals(box)) {
                    check.performClick();
                }
            }
        }
        picker.findViewById(R.id.commit).performClick();
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Drags the wheel by that many items and lets it come to rest. */
    static void turn(com.ixronor.partner.view.wheelview.WheelView wheel, int items) {
        float step = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 40,
                wheel.getResources().getDisplayMetrics());
        long t = android.os.SystemClock.uptimeMillis();
        float y = 600;
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, 10, y - items * step, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 3000, android.view.MotionEvent.ACTION_UP, 10, y - items * step, 0));
    }

    static void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        AppConfig.seekingsChanged = false;
    }
}
