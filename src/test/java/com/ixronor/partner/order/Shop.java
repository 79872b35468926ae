package com.ixronor.partner.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shop test support: the shop's store tables kept and put back, the app started from its launcher. */
public final class Shop {

    private static final String[] TABLES = {"commodities", "orders", "addresses", "wallets", "wallet_details"};
    private static final Map<String, List<JsonObject>> saved = new HashMap<>();

    private Shop() {
    }

    public static BackendServer server() {
        return Backend.start();
    }

    /** Keeps the shop's tables as they are now (call before a test changes them). */
    public static void keep() {
        for (String table : TABLES) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject row : server().store.table(table)) {
                copy.add(row.deepCopy());
            }
            saved.put(table, copy);
        }
    }

    /** Puts the kept tables back and clears the static state the shop's screens change. */
    public static void reset() {
        for (Map.Entry<String, List<JsonObject>> entry : saved.entrySet()) {
            List<JsonObject> rows = server().store.table(entry.getKey());
            rows.clear();
            rows.addAll(entry.getValue());
        }
        saved.clear();
        myapplication.loginUser = null;
        myapplication.activityMap.clear();
        AppConfig.isLoggedIn = false;
        AppConfig.isDebug = false;
        AppConfig.isReady = false;
        AppConfig.codeNames = null;
        AppConfig.headerMap = null;
        AppConfig.noticeCount = null;
        AppConfig.isFirstRun = true;
        AppConfig.counter = 0;
    }

    public static MainActivity launch() {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup().get();
        Backend.deliver();
        return activity;
    }

    /** Builds the activity the intent names, as the system would start it, and delivers its first answers. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " but " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.deliver();
        return activity;
    }

    /** The next started activity's intent of that class, skipping others. */
    public static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    public static void click(View view) {
        view.performClick();
        Backend.deliver();
    }

    public static JsonObject row(String table, String key, Object value) {
        return server().store.find(table, key, String.valueOf(value));
    }

    /** Marks an order paid as WeChat's payment notice would (only tests may do this). */
    public static void markPaid(String orderNumber) {
        JsonObject order = row("orders", "order_number", orderNumber);
        order.addProperty("order_type", 2);
        order.addProperty("purchase_time", String.valueOf(System.currentTimeMillis()));
    }

    /** A copy of the seed's shipped order 401 under another id, state, owner and time. */
    public static JsonObject order(long id, int type, long userId, long time) {
        JsonObject order = row("orders", "my_order_id", 401).deepCopy();
        order.addProperty("my_order_id", id);
        order.addProperty("order_number", "T" + id);
        order.addProperty("order_type", type);
        order.addProperty("user_id", userId);
        order.addProperty("establish_time", time);
        if (type < 3) {
            order.remove("traces");
            order.remove("deliver_goods_time");
            order.remove("express_delivery_no");
            order.remove("express_delivery_name");
        }
        if (type < 2) {
            order.remove("purchase_time");
        }
        server().store.table("orders").add(order);
        return order;
    }
}
