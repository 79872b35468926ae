package com.ixronor.partner.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.healthcare.GoodsTest;
import com.ixronor.partner.healthcare.activity.HealthBodyDetailActivity;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.order.activity.AddressManagerActivity;
import com.ixronor.partner.order.activity.ConfirmOrderActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        row("wallets", "user_id", 1).addProperty("available_price", "12.50");  // as seeded, whatever ran before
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
        AppConfig.wechatPayStarted = false;
        AppConfig.wechatPayAnswered = false;
        AppConfig.shareUrls = null;
        AppConfig.systemConfig = null;
        AppConfig.noticeCount = null;
        AppConfig.isFirstRun = true;
        AppConfig.currentTab = 0;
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

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1000);
    }

    /** Fills the address form: name, phone, the region picker's first province, city and district, the street. */
    public static void fillAddress(AddressManagerActivity form, String name, String phone, String street) {
        ((EditText) form.findViewById(R.id.name_tv)).setText(name);
        ((EditText) form.findViewById(R.id.phone_tv)).setText(phone);
        form.findViewById(R.id.selectaddress_img).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int list : new int[]{R.id.listview1, R.id.listview2, R.id.listview3}) {
            layOut(picker);
            shadowOf((ListView) picker.findViewById(list)).performItemClick(0);
        }
        ((EditText) form.findViewById(R.id.address_tv)).setText(street);
    }

    /** A saved address of the user (the first one becomes the default). */
    public static JsonObject address(long userId, String name) {
        JsonObject address = new JsonObject();
        address.addProperty("collect_goods_address_id", server().store.nextId());
        address.addProperty("userId", userId);
        address.addProperty("collect_goods_name", name);
        address.addProperty("phone", "13800000001");
        address.addProperty("region", "北京市北京市东城区");
        address.addProperty("detailed_address", "和平里街道1号");
        address.addProperty("common_type", server().store.find("addresses", "userId", String.valueOf(userId)) == null ? 1 : 2);
        address.addProperty("adddresstype", 2);
        address.addProperty("establish_time", System.currentTimeMillis());
        server().store.table("addresses").add(address);
        return address;
    }

    /** Orders from the goods' detail (a home card): the type's radio (1 or 2), the count; the detail. */
    public static HealthBodyDetailActivity buy(String goods, int type, int count) {
        HealthBodyDetailActivity detail = GoodsTest.goodsDetail(goods);
        detail.findViewById(R.id.buy_btn).performClick();
        View order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        order.findViewById(type == 1 ? R.id.radio1 : R.id.radio2).performClick();
        ((EditText) order.findViewById(R.id.buy_number)).setText(String.valueOf(count));
        click(order.findViewById(R.id.ok_btn));
        return detail;
    }

    /** Buys from the goods' detail (a home card): the type's radio (1 or 2), the count; the confirm screen it opens. */
    public static ActivityController<ConfirmOrderActivity> confirm(String goods, int type, int count) {
        HealthBodyDetailActivity detail = buy(goods, type, count);
        Intent intent = started(detail, ConfirmOrderActivity.class);
        ActivityController<ConfirmOrderActivity> controller = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
        Backend.deliver();
        return controller;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** WeChat's answer to a payment, sent to the app the way WeChat's SDK sends it; the activity it reaches. */
    public static WXPayEntryActivity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + AppConfig.wxAppId;
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** Drags the list's end up past the footer's threshold and lets go, as a finger would. */
    public static void pullUp(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 40000);
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }
}
