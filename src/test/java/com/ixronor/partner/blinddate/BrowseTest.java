/*
 * Tests the browse screen, BlindDateActivity, and the screens it leads to, against the backend
 * replacement. Covered are paging through open entries and the view row each page change records,
 * the first-visit notice kept in the "read" preferences, the filter screen's result reloading the
 * list, the detail screen with calling the poster, a detail whose load failed, and ZoomImageView
 * handing a drag back to its parent. Expected values are computed from the server's own tables
 * through open(), so the checks follow the store's seed data. reset puts back
 * AppConfig.locatedCity, which one test changes.
 */
package com.ixronor.partner.blinddate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.ImageBrower.ZoomImageView;
import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.BlinddateDetailActivity;
import com.ixronor.partner.blinddate.activity.SelectionActivity;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Browsing entries, the first-visit notice, the filter, an entry's detail and calling its poster. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @After
    public void reset() {
        Screens.reset();
        AppConfig.locatedCity = located;
    }

    /**
     * Captured when the test instance is created, before any test body changes it, so reset can
     * restore it.
     */
    private final String located = AppConfig.locatedCity;

    /**
     * Returns the entries with seeking_status 1, newest establish_time first, the set and order
     * the browse screen is expected to show. Comparing b before a gives the descending order.
     */
    static List<JsonObject> open(BackendServer server) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.store.table("marriage_seekings")) {
            if (row.get("seeking_status").getAsInt() == 1) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("establish_time").getAsLong(), a.get("establish_time").getAsLong()));
        return rows;
    }

    @Test
    public void browseShowsOpenEntriesNewestFirstAndRecordsEachPageView() {
        Backend.signIn(1);
        BackendServer server = Backend.start();
        BlindDateActivity activity = Screens.blindDate();
        List<JsonObject> open = open(server);
        ViewPager pager = activity.findViewById(R.id.recycle_viewpager);
        // The pager holds at most ten entries while total_tv counts all open ones; for example, 13
        // open entries give 10 pages and "/13".
        assertEquals(Math.min(10, open.size()), pager.getAdapter().getCount());
        assertEquals("/" + open.size(), ((TextView) activity.findViewById(R.id.total_tv)).getText().toString());
        assertEquals("发布", ((TextView) activity.findViewById(R.id.my_blinddate)).getText().toString());
        // The first page should show the poster name of the newest open entry.
        Screens.page(pager, open.get(0).get("user_name").getAsString());

        // The table size before paging is the index of the view row that the page change adds.
        int views = server.store.table("seeking_views").size();
        pager.setCurrentItem(1);
        Backend.deliver();
        // current_tv is one-based, so item 1 shows "2".
        assertEquals("2", ((TextView) activity.findViewById(R.id.current_tv)).getText().toString());
        JsonObject view = server.store.table("seeking_views").get(views);
        assertEquals(open.get(1).get("my_marriage_seeking_id").getAsLong(), view.get("my_marriage_seeking_id").getAsLong());
        // The recorded view ties the entry now on screen to the signed-in user 1.
        assertEquals("1", view.get("user_id").getAsString());
    }

    @Test
    public void firstVisitNoticeShowsOnceUntilConfirmed() {
        // Clearing the "read" preferences makes this a first visit, whatever earlier tests stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("read", Context.MODE_PRIVATE).edit().clear().commit();
        Screens.blindDate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.comfirm).performClick();
        assertFalse(dialog.isShowing());
        // Clears the latest dialog, so a null afterwards means the second visit opened none.
        ShadowDialog.reset();
        Screens.blindDate();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void filterByOtherOptionWithCity不限ReloadsWithoutTheLocatedCity() throws Exception {
        // A located city is set so the test can see that choosing 不限 drops it from the filter.
        AppConfig.locatedCity = "上海";
        BackendServer server = Backend.start();
        BlindDateActivity activity = Screens.blindDate();
        activity.findViewById(R.id.selection_tv).performClick();
        Intent sent = Screens.next(activity, SelectionActivity.class);
        // The intent the browse screen sent is used to build the real SelectionActivity, and its
        // result is later fed back with receiveResult, completing the startActivityForResult round
        // trip.
        SelectionActivity selection = org.robolectric.Robolectric.buildActivity(SelectionActivity.class, sent).setup().get();
        Backend.deliver();
        selection.findViewById(R.id.selection_city).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView provinces = popup.getContentView().findViewById(R.id.listview1);
        // Laying out the popup, and later the window, gives the list views their children, which
        // performItemClick and getChildAt need.
        Screens.layOut(popup.getContentView());
        shadowOf(provinces).performItemClick(0); // 不限
        ListView others = selection.findViewById(R.id.selection_other);
        Screens.layOut(selection.getWindow().getDecorView());
        // The 有车 row is found by its text rather than by a fixed position; car stays -1 if no row
        // matches.
        int car = -1;
        for (int i = 0; i < others.getAdapter().getCount(); i++) {
            if (((TextView) others.getChildAt(i).findViewById(R.id.selection_content)).getText().toString().equals("有车")) {
                car = i;
            }
        }
        shadowOf(others).performItemClick(car);
        selection.findViewById(R.id.commit).performClick();
        assertTrue(selection.isFinishing());
        Intent result = shadowOf(selection).getResultIntent();
        JSONObject chosen = new JSONObject(result.getStringExtra("selection"));
        // Position 0 of the province list is 不限, so no whereCity key is sent. The car option is
        // sent as whetherHaveCar "1".
        assertFalse(chosen.has("whereCity"));
        assertEquals("1", chosen.getString("whetherHaveCar"));

        shadowOf(activity).receiveResult(sent, shadowOf(selection).getResultCode(), result);
        Backend.deliver();
        // The expected total counts open entries with whether_have_car 1, with no city filter
        // applied.
        int withCar = 0;
        for (JsonObject row : open(server)) {
            withCar += row.get("whether_have_car").getAsInt() == 1 ? 1 : 0;
        }
        assertEquals("/" + withCar, ((TextView) activity.findViewById(R.id.total_tv)).getText().toString());
    }

    @Test
    public void detailFromAPhotoCardAndCallingThePosterDialsAndRecordsTheCall() {
        // User 24 opens entry 102; here the answer button brings up a dialog with a call option.
        Backend.signIn(24);
        BackendServer server = Backend.start();
        BlindDateActivity activity = Screens.blindDate();
        Screens.card(activity, 102).findViewById(R.id.blinddate_detail).performClick();
        BlinddateDetailActivity detail = Screens.start(activity, BlinddateDetailActivity.class);
        assertEquals("王建国", ((TextView) detail.findViewById(R.id.blinddate_name_tv)).getText().toString());

        int calls = server.store.table("call_records").size();
        detail.findViewById(R.id.blinddate_answer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_tv).performClick();
        Backend.deliver();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // The dial intent carries the poster's number, and the new call_records row ties entry 102
        // to caller 24.
        assertEquals("tel:13900000022", dial.getDataString());
        JsonObject call = server.store.table("call_records").get(calls);
        assertEquals("102", call.get("my_marriage_seeking_id").getAsString());
        assertEquals("24", call.get("user_id").getAsString());
    }

    @Test
    public void answerOrShareTappedWhenTheDetailCouldNotLoadDoesNothing() {
        Backend.signIn(24);
        BlindDateActivity activity = Screens.blindDate();
        Screens.card(activity, 102).findViewById(R.id.blinddate_detail).performClick();
        // Set after the card tap, so only the detail's own load fails. Backend.start at the end
        // brings the backend replacement back for later tests.
        AppConfig.baseUrl = "http://127.0.0.1:1/"; // no network: the detail request fails
        BlinddateDetailActivity detail = Screens.start(activity, BlinddateDetailActivity.class);
        detail.findViewById(R.id.blinddate_answer).performClick();
        detail.findViewById(R.id.blinddate_share).performClick();
        // With no loaded detail, both taps must be ignored: nothing throws, and the screen stays
        // open.
        assertFalse(detail.isFinishing());
        Backend.start();
    }

    @Test
    public void aPictureAtItsLeftEdgeLetsThePagerTakeARightwardDrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] disallowed = {false};
        // The parent records the last value ZoomImageView passes to
        // requestDisallowInterceptTouchEvent; false means the parent may take the drag.
        FrameLayout pager = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        ZoomImageView picture = new ZoomImageView(activity);
        pager.addView(picture);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // A 960x600 bitmap in a 480-wide view fits the width at half scale, 480x300, so its left
        // edge sits at the view's left edge.
        picture.setImageBitmap(Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888));
        picture.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))); // fitted to the width
        // Down at x=100, then moves to 100 and 105, make a five-pixel rightward drag. A picture
        // already at its left edge cannot move further that way, so it must leave the drag to the
        // parent.
        picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        picture.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        picture.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 105, 400, 0));
        assertFalse(disallowed[0]);
    }
}
