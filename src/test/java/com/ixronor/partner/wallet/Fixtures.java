/*
 * Shared helpers for the wallet and invitation tests, which run under Robolectric against a stub
 * backend reached through Backend and its Store of JSON tables. Tests create their own users with
 * newUser, which copies seed user 1 and adds a wallet row. They then drive screens with launch,
 * started and open, calling Backend.deliver after each step so pending answers reach the screens.
 * reset must run after every test: it deletes the rows keyed by ids 900–999 and clears the static
 * sign-in and config state kept in myapplication and AppConfig.
 */
package com.ixronor.partner.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.stubserver.Store;
import com.ixronor.partner.support.Backend;

import org.robolectric.Robolectric;

import java.util.List;

/** Test support of the parcel, wallet and invitation tests: users of their own (removed after), screens. */
public final class Fixtures {

    /**
     * Tables reset sweeps; a row goes from any of them when its user, envelope or inviter id
     * column falls in the test range.
     */
    private static final String[] TABLES = {"users", "wallets", "wallet_details", "red_envelope_grabs",
            "red_envelopes", "invitations", "new_user_rewards", "orders"};
    /**
     * Next id newUser hands out. It keeps counting across tests in one JVM, so no two calls share
     * an id, and it starts at 900, the bottom of the range mine accepts.
     */
    private static int nextId = 900;

    private Fixtures() {
    }

    public static Store store() {
        return Backend.start().store;
    }

    /** A new user (a copy of seed user 1 under a new id, phone and token) with that available balance. */
    public static int newUser(String available) {
        int id = nextId++;
        // deepCopy, so the edits below change only the new row and leave seed user 1 as it was.
        JsonObject user = store().find("users", "user_id", "1").deepCopy();
        user.addProperty("user_id", id);
        user.addProperty("user_name", "用户" + id);
        // The phone is unique per id: id 900 gives "137000" + 10900, that is "13700010900".
        user.addProperty("user_phone", "137000" + (10000 + id));
        user.addProperty("user_token", "test-token-" + id);
        // New users start with no WeChat key; tests that need one add it to the row themselves.
        user.remove("we_chat_key");
        store().table("users").add(user);
        JsonObject wallet = new JsonObject();
        wallet.addProperty("user_id", id);
        wallet.addProperty("available_price", available);
        // Income equals the opening balance and expenditure is zero, so the new wallet starts
        // consistent.
        wallet.addProperty("income", available);
        wallet.addProperty("expenditure", "0.00");
        store().table("wallets").add(wallet);
        return id;
    }

    /** Removes every row the tests added (ids 900-999) and resets the app's static state. */
    public static void reset() {
        for (String table : TABLES) {
            List<JsonObject> rows = store().table(table);
            // The removal runs while holding the store object's monitor.
            synchronized (store()) {
                rows.removeIf(row -> mine(row, "user_id") || mine(row, "red_envelopes_id") || mine(row, "inviter_user_id"));
            }
        }
        // Cleared so the next test starts signed out, on the first tab, with no auth code and a
        // zero minimum withdrawal.
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        AppConfig.wechatAuthCode = null;
        AppConfig.wechatAuthFrom = 0;
        AppConfig.currentTab = 0;
        AppConfig.minWithdrawAmount = 0;
    }

    private static boolean mine(JsonObject row, String key) {
        // The range is 900 inclusive to 1000 exclusive; a row without the key does not count.
        return row.has(key) && row.get(key).getAsLong() >= 900 && row.get(key).getAsLong() < 1000;
    }

    public static JsonObject wallet(int userId) {
        return store().find("wallets", "user_id", String.valueOf(userId));
    }

    public static MainActivity launch() {
        Backend.start();
        // setup() takes the activity through create, start and resume with the launcher intent.
        // The deliver call after it answers requests sent during startup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup().get();
        Backend.deliver();
        return activity;
    }

    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        // Returns the first fragment of that class the support fragment manager holds, and fails
        // the test if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The next started activity of that class, skipping others. */
    public static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        // Each call takes intents off the shadow's queue, so intents skipped here are gone for
        // later calls. Intents without a component are passed over.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Builds the started activity of that class with exactly the intent the app made; answers delivered. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(from, type)).setup().get();
        Backend.deliver();
        return activity;
    }

    /** Lays out a list and returns its rows' views (headers and footers included). */
    public static View row(ListView list, int position) {
        // Exact 720×5000 measuring and layout give the list a size before a row is built.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        // Position is an adapter position, so header views count. A null convertView makes getView
        // build a fresh row.
        return list.getAdapter().getView(position, null, list);
    }
}
