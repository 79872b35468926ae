/*
 * Drives the red parcel flow under Robolectric. Each test seeds a parcel row with parcel(), signs
 * a user in and taps the home tab's parcel button through tapParcelButton(). It then clicks
 * through ParcelActivity, ParcelDetailActivity and ParcelRecordActivity, checking both the views
 * and the store rows the backend changed. Backend.deliver() follows every click that reaches the
 * server, because the answers wait on the main looper until it is idled. Tests read remaining
 * counts from the JsonObject parcel() returns, the same object it adds to the red_envelopes table.
 */
package com.ixronor.partner.parcel;

import static com.ixronor.partner.wallet.Fixtures.launch;
import static com.ixronor.partner.wallet.Fixtures.newUser;
import static com.ixronor.partner.wallet.Fixtures.open;
import static com.ixronor.partner.wallet.Fixtures.row;
import static com.ixronor.partner.wallet.Fixtures.store;
import static com.ixronor.partner.wallet.Fixtures.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.HomeFragment;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.wallet.Fixtures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Red parcels from the home tab's parcel button: grab, detail, record, and the server's parcel rules. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * One minute in milliseconds, the unit for every time offset handed to parcel().
     */
    private static final long MINUTE = 60_000;

    /**
     * App statics outlive a test in this JVM, so each test clears the shared fixtures and the two
     * loaded AppConfig values. Otherwise share links or system config fetched in one test would be
     * seen by the next.
     */
    @After
    public void reset() {
        Fixtures.reset();
        AppConfig.shareUrls = null;
        AppConfig.systemConfig = null;
    }

    /** A parcel activity of its own: count parcels holding price in all, starting at startIn ms from now. */
    static JsonObject parcel(int id, int count, String price, long startIn) {
        // All times are absolute epoch milliseconds from one reading of now. Creation is always 60
        // minutes before the start, and the end is 120 minutes from now whatever startIn is. The
        // remaining count and price start equal to the totals.
        long now = System.currentTimeMillis();
        JsonObject parcel = new JsonObject();
        parcel.addProperty("red_envelopes_id", id);
        parcel.addProperty("red_envelopes_name", "测试红包" + id);
        parcel.addProperty("activity_illustrate", "每人每轮限抢一次");
        parcel.addProperty("user_name", "我有伴");
        parcel.addProperty("user_head_portrait", "");
        parcel.addProperty("establish_time", now + startIn - 60 * MINUTE);
        parcel.addProperty("start_time", now + startIn);
        parcel.addProperty("end_time", now + 120 * MINUTE);
        parcel.addProperty("red_envelopes_count", count);
        parcel.addProperty("remain_count", count);
        parcel.addProperty("red_envelopes_price", price);
        parcel.addProperty("remain_price", price);
        store().table("red_envelopes").add(parcel);
        return parcel;
    }

    /** Signs the user in, launches the app and taps the home tab's parcel button. */
    static MainActivity tapParcelButton(int userId) {
        // Signing in comes before launch so the home tab builds in the signed-in state. deliver()
        // after the click lets the server's answer decide which screen the button starts.
        Backend.signIn(userId);
        MainActivity main = launch();
        Fixtures.fragment(main, HomeFragment.class).getView().findViewById(R.id.getmoney_linear).performClick();
        Backend.deliver();
        return main;
    }

    /**
     * Reads a TextView's current text by id, failing with a cast or null error if the id is not a
     * TextView on that screen.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void grabFromHomeTabPutsAmountIntoWalletAndShowsRules() {
        // A negative startIn of one minute makes the parcel already running, so the open button is
        // offered.
        JsonObject parcel = parcel(950, 3, "3.00", -MINUTE);
        int user = newUser("0.00");
        ParcelActivity screen = open(tapParcelButton(user), ParcelActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.open_parcel).getVisibility());
        assertEquals("测试红包950", text(screen, R.id.parcel_description));

        // The grab goes to the server; only after deliver() do the amount text and its container
        // show.
        screen.findViewById(R.id.open_parcel).performClick();
        Backend.deliver();
        String got = text(screen, R.id.moeny_parcel);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.moeny_pakage).getVisibility());
        // The user started at 0.00, so after one grab the wallet's available balance equals the
        // amount on screen.
        assertEquals(Double.parseDouble(got), wallet(user).get("available_price").getAsDouble(), 0.001);
        // Worked numbers: 3 parcels holding 3.00 become 2 left, holding 3.00 minus the grabbed
        // amount.
        assertEquals(2, parcel.get("remain_count").getAsInt());
        assertEquals(3.0 - Double.parseDouble(got), parcel.get("remain_price").getAsDouble(), 0.001);
        // Each grab also writes a wallet detail row for the user; its price_type must be 1 and its
        // price must match the displayed text exactly as a string.
        JsonObject detail = store().find("wallet_details", "user_id", String.valueOf(user));
        assertEquals(1, detail.get("price_type").getAsInt());
        assertEquals(got, detail.get("price").getAsString());

        // The rules popup shows the parcel's activity_illustrate text. The share button, without
        // its app installed, only shows a toast.
        screen.findViewById(R.id.activity_description).performClick();
        PopupWindow rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("每人每轮限抢一次",
                ((TextView) rules.getContentView().findViewById(R.id.activitydescription)).getText().toString());
        screen.findViewById(R.id.qq_share).performClick();
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notYetStartedShowsCountdownRingAsPercentOfWaitAndNoActivityShowsRules() {
        // Worked example for the ring: created 40 minutes ago with 20 minutes still to wait, so 40
        // of 60 minutes have passed, about 66.7 percent.
        parcel(951, 2, "1.00", 20 * MINUTE);  // established 40 of 60 minutes ago
        ParcelActivity screen = open(tapParcelButton(newUser("0.00")), ParcelActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.parcelcomming_relative).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.open_parcel).getVisibility());
        // The ring's targetPercent field is read by reflection, with half a percent of slack for
        // the time that passes during the test.
        assertEquals(66.7f, (float) ReflectionHelpers.getField(screen.findViewById(R.id.circleprogressbar), "targetPercent"), 0.5f);

        // Removes this parcel and pushes seed parcel 501's end 48 hours into the past, so no
        // activity is running for the next tap.
        store().table("red_envelopes").removeIf(row -> row.get("red_envelopes_id").getAsInt() == 951);
        JsonObject seed = store().find("red_envelopes", "red_envelopes_id", "501");
        long seedEnd = seed.get("end_time").getAsLong();
        // The seed row is changed in place, so the finally block restores its end time even when
        // an assertion fails.
        seed.addProperty("end_time", System.currentTimeMillis() - 48 * 60 * MINUTE);
        try {
            ParcelActivity none = open(tapParcelButton(newUser("0.00")), ParcelActivity.class);
            assertEquals(View.VISIBLE, none.findViewById(R.id.no_parcel).getVisibility());
            assertTrue(text(none, R.id.description).startsWith("暂无红包活动"));
        } finally {
            seed.addProperty("end_time", seedEnd);
        }
    }

    @Test
    public void grabbedParcelOpensDetailAndRecordFromHomeTab() {
        // Two parcels between two users, so the second grab takes the last one and leaves
        // remain_count at 0.
        JsonObject parcel = parcel(952, 2, "2.00", -MINUTE);
        int other = newUser("0.00");
        int user = newUser("0.00");
        ParcelActivity screen = open(tapParcelButton(other), ParcelActivity.class);
        screen.findViewById(R.id.open_parcel).performClick();
        Backend.deliver();

        // the second user takes the last one: the parcel is used up, the detail marks the luckiest
        MainActivity main = tapParcelButton(user);
        screen = open(main, ParcelActivity.class);
        screen.findViewById(R.id.open_parcel).performClick();
        Backend.deliver();
        assertEquals(0, parcel.get("remain_count").getAsInt());
        // With nothing left, the detail shows the sold-out text and the all-gone total line. Its
        // list has one row per grab, and exactly one row carries the good-luck mark.
        screen.findViewById(R.id.redparcel).performClick();
        ParcelDetailActivity detail = open(screen, ParcelDetailActivity.class);
        assertEquals("已抢完", text(detail, R.id.parcel_money));
        assertEquals("共2个红包，已全部抢完", text(detail, R.id.parcel_totalcout));
        ListView grabs = detail.findViewById(R.id.listview);
        assertEquals(2, grabs.getAdapter().getCount());
        int lucky = 0;
        for (int i = 0; i < 2; i++) {
            lucky += row(grabs, i).findViewById(R.id.good_luck_image).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, lucky);

        // the home button now goes straight to the detail (grabbed: rerType 8)
        tapParcelButton(user);
        // The detail must be started with the parcel id as the redenvelopesid extra.
        Intent again = Fixtures.started(Fixtures.launch(), ParcelDetailActivity.class);
        assertEquals(952, again.getIntExtra("redenvelopesid", 0));

        // The record screen's first row sums the user's grabs. The wallet started at 0.00 and got
        // one grab, so it shows that balance with trailing zeros trimmed plus the currency suffix,
        // and a count of 1. The next row names the parcel.
        detail.findViewById(R.id.parcel_record).performClick();
        ParcelRecordActivity record = open(detail, ParcelRecordActivity.class);
        String amount = wallet(user).get("available_price").getAsString();
        ListView list = record.findViewById(R.id.listview);
        View head = row(list, 0);
        assertEquals(com.ixronor.partner.Utiils.CommonUtils.trimTrailingZeros(amount) + "元",
                ((TextView) head.findViewById(R.id.parcel_money)).getText().toString());
        assertEquals("1", ((TextView) head.findViewById(R.id.parcel_record_total)).getText().toString());
        assertEquals("测试红包952", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void parcelOpenedAgainAfterGrabJumpsToDetailWhoseBackClosesBoth() {
        parcel(953, 3, "3.00", -MINUTE);
        int user = newUser("0.00");
        MainActivity main = tapParcelButton(user);
        // The start intent is kept so the same ParcelActivity can be built a second time, as a
        // push would open it.
        Intent intent = Fixtures.started(main, ParcelActivity.class);
        ParcelActivity first = Robolectric.buildActivity(ParcelActivity.class, intent).setup().get();
        Backend.deliver();
        first.findViewById(R.id.open_parcel).performClick();
        Backend.deliver();
        String got = text(first, R.id.moeny_parcel);
        first.finish();

        // opened again (as the push does): one grab per user, the same amount, straight to the detail
        ParcelActivity again = Robolectric.buildActivity(ParcelActivity.class, intent).setup().get();
        Backend.deliver();
        assertEquals(got, text(again, R.id.moeny_parcel));
        ParcelDetailActivity detail = open(again, ParcelDetailActivity.class);
        assertEquals("共3个红包，剩余2个", text(detail, R.id.parcel_totalcout));
        // Back on the detail finishes the parcel screen beneath it as well.
        detail.findViewById(R.id.back_tv).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(again.isFinishing());
        // The wallet still holds the single amount, so reopening credited nothing twice.
        assertEquals(Double.parseDouble(got), wallet(user).get("available_price").getAsDouble(), 0.001);
    }

    @Test
    public void lastParcelTakenOrActivityClosedMeanwhileShowsWhyNothingWasGot() {
        // A single parcel of 0.50. The first user opens the screen, but a second user grabs first
        // and takes the whole 0.50.
        JsonObject parcel = parcel(954, 1, "0.50", -MINUTE);
        int late = newUser("0.00");
        ParcelActivity screen = open(tapParcelButton(late), ParcelActivity.class);
        ParcelActivity quick = open(tapParcelButton(newUser("0.00")), ParcelActivity.class);
        quick.findViewById(R.id.open_parcel).performClick();
        Backend.deliver();
        assertEquals("0.50", text(quick, R.id.moeny_parcel));  // the last one holds all that is left

        // tapParcelButton signed the other user in, so the first user must be signed in again
        // before their tap.
        Backend.signIn(late);
        screen.findViewById(R.id.open_parcel).performClick();
        Backend.deliver();
        // The late tap gets the sold-out text and leaves the wallet at 0.00.
        assertEquals("已抢完", text(screen, R.id.moeny_parcel));
        assertEquals("0.00", wallet(late).get("available_price").getAsString());

        parcel(955, 2, "1.00", -MINUTE);
        ParcelActivity closing = open(tapParcelButton(late), ParcelActivity.class);
        // The activity ends 1 ms before the tap, after the screen was shown. The grab is refused
        // with the closed text, and remain_count stays at 2.
        store().find("red_envelopes", "red_envelopes_id", "955").addProperty("end_time", System.currentTimeMillis() - 1);
        closing.findViewById(R.id.open_parcel).performClick();
        Backend.deliver();
        assertEquals("已关闭", text(closing, R.id.moeny_parcel));
        assertEquals(2, store().find("red_envelopes", "red_envelopes_id", "955").get("remain_count").getAsInt());
    }

    @Test
    public void shareTappedWhenTheParcelCouldNotBeLoadedKeepsTheScreen() {
        parcel(956, 2, "1.00", -MINUTE);
        MainActivity main = tapParcelButton(newUser("0.00"));
        // The base URL is pointed where nothing answers, so the parcel load fails before share is
        // tapped.
        AppConfig.baseUrl = "http://127.0.0.1:1/";  // the backend out of reach
        try {
            ParcelActivity screen = open(main, ParcelActivity.class);
            screen.findViewById(R.id.wechat_share).performClick();
            assertFalse(screen.isFinishing());
        } finally {
            // Backend.start() resets AppConfig.baseUrl to the stub server, so later tests reach it
            // again even if this one fails.
            Backend.start();
        }
    }
}
