/*
 * Tests the confirm-order screen and the payment that follows, under Robolectric against the stub
 * backend. Each test starts with user 1 signed in, one saved default address and a wallet balance
 * of 12.50 set by Shop.keep. Shop.confirm buys from a goods detail and returns the confirm
 * screen's controller, so a test can pause and resume it. The balance is deducted first and any
 * rest goes to WeChat, which is not installed here. WeChat's answer is simulated with
 * Shop.payAnswer after AppConfig.wechatPayStarted is set by hand; resuming the confirm screen then
 * makes it ask the backend whether the order was paid.
 */
package com.ixronor.partner.order;

import static com.ixronor.partner.order.Shop.click;
import static com.ixronor.partner.order.Shop.open;
import static com.ixronor.partner.order.Shop.row;
import static com.ixronor.partner.order.Shop.started;
import static com.ixronor.partner.order.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.order.activity.AddressListActivity;
import com.ixronor.partner.order.activity.ConfirmOrderActivity;
import com.ixronor.partner.order.activity.OrderListActivity;
import com.ixronor.partner.order.activity.OrderListDetailActivity;
import com.ixronor.partner.order.activity.PaySuccessActivity;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Confirming an order, paying it (balance, WeChat's answer) and the pay success page. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmAndPayTest {

    @Before
    public void keep() {
        Shop.keep();
        Backend.signIn(1);
        // The single address is the user's first, so it is the default, and the confirm screen
        // shows it.
        Shop.address(1, "张三");
    }

    @After
    public void reset() {
        Shop.reset();
    }

    private static JsonObject newestOrder() {
        // Rows are appended to the orders table, so the last one is the order the latest buy
        // created.
        List<JsonObject> orders = Shop.server().store.table("orders");
        return orders.get(orders.size() - 1);
    }

    @Test
    public void confirmPickupWithPartialBalanceLeavesOrderUnpaidAndGoesToOrderList() {
        ActivityController<ConfirmOrderActivity> controller = Shop.confirm("艾草足浴包", 1, 1);
        ConfirmOrderActivity confirm = controller.get();
        assertEquals("张三", text(confirm, R.id.name_tv));
        // Before the pickup choice the total carries freight; later totals show the unit price is
        // 39.9 and the freight 6 (2×39.9+6=85.8, 2×39.9=79.8).
        assertEquals("¥45.9", text(confirm, R.id.total_cost));
        // 45.9 less the 12.50 balance leaves 33.4 to pay.
        assertEquals("¥33.4", text(confirm, R.id.should_pay));
        click(confirm.findViewById(R.id.add_btn));
        assertEquals("¥85.8", text(confirm, R.id.total_cost));
        ((Switch) confirm.findViewById(R.id.switchs)).setChecked(false);
        // With the balance switch off, nothing is deducted, so the amount to pay equals the total.
        // The switch is turned back on for the rest of the test.
        assertEquals("¥85.8", text(confirm, R.id.should_pay));
        ((Switch) confirm.findViewById(R.id.switchs)).setChecked(true);

        // pick up at the shop: chosen in the address list, no freight
        confirm.findViewById(R.id.change_address).performClick();
        Intent choose = started(confirm, AddressListActivity.class);
        AddressListActivity list = open(AddressListActivity.class, choose);
        ListView addresses = list.findViewById(R.id.address_listview);
        assertEquals(2, addresses.getAdapter().getCount());  // the address and the pickup footer
        // Position 1 is the pickup footer; clicking it sets the list's result.
        addresses.getAdapter().getView(1, null, addresses).performClick();
        // Robolectric doesn't route results between activities, so the list's result intent is
        // handed to the confirm screen by hand.
        shadowOf(confirm).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("¥79.8", text(confirm, R.id.total_cost));
        // Pickup drops the 6 freight: 79.8 less the 12.50 balance gives 67.3.
        assertEquals("¥67.3", text(confirm, R.id.should_pay));

        click(confirm.findViewById(R.id.buy_btn));
        // The order is created before the WeChat step fails for lack of the app, so the rows below
        // exist.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        JsonObject order = newestOrder();
        assertEquals(1, order.get("order_type").getAsInt());
        assertEquals(1, order.get("goods_receipt_type").getAsInt());
        assertEquals(67.3, order.get("actual_payment_price").getAsDouble(), 0.001);
        assertEquals("12.50", order.get("deductible_price").getAsString());
        // The whole 12.50 went to the deduction, leaving the wallet at 0.00.
        assertEquals("0.00", row("wallets", "user_id", 1).get("available_price").getAsString());

        // WeChat has the order (payWechat's mark), answers, and the screen asks the backend: still unpaid
        AppConfig.wechatPayStarted = true;
        // Error code 0 is the answer sent; the entry activity records it and finishes.
        WXPayEntryActivity answer = Shop.payAnswer(0);
        assertTrue(answer.isFinishing());
        assertTrue(AppConfig.wechatPayAnswered);
        // Resuming with a payment started and answered makes the screen ask the backend; the order
        // is still unpaid, so it toasts and moves on to the order list.
        controller.pause().resume();
        Backend.deliver();
        assertEquals("订单支付未支付", ShadowToast.getTextOfLatestToast());
        assertNotNull(started(confirm, OrderListActivity.class));
        // The flag is cleared once the query ran, so a later resume doesn't ask again.
        assertFalse(AppConfig.wechatPayStarted);
    }

    @Test
    public void balanceCoveringTheOrderPaysItAndPaySuccessLeadsToTheOrderOrTheShop() {
        // A 500.00 balance covers the whole order, so WeChat is never needed.
        row("wallets", "user_id", 1).addProperty("available_price", "500.00");
        // The type-2 radio with a count of 2.
        ConfirmOrderActivity confirm = Shop.confirm("老年人高钙营养奶粉", 2, 2).get();
        assertEquals("¥0", text(confirm, R.id.should_pay));
        click(confirm.findViewById(R.id.buy_btn));
        JsonObject order = newestOrder();
        assertEquals(2, order.get("order_type").getAsInt());
        // 500.00 − 244.00 leaves 256.00, the order's full price, taken from the balance.
        assertEquals("244.00", row("wallets", "user_id", 1).get("available_price").getAsString());
        // The type at index 1 of commodity 301's array, which the type-2 radio bought, stands at
        // 18 after the purchase.
        assertEquals(18, stock(301, 1));

        PaySuccessActivity success = open(PaySuccessActivity.class, started(confirm, PaySuccessActivity.class));
        assertEquals("张三", text(success, R.id.name_tv));
        // The success page joins the address's region and detailed address into one line.
        assertEquals("北京市北京市东城区和平里街道1号", text(success, R.id.address_tv));
        success.findViewById(R.id.order_btn).performClick();
        Intent detail = started(success, OrderListDetailActivity.class);
        // The order button opens the detail of exactly this order, and both payment screens finish
        // so Back doesn't return to them.
        assertEquals(order.get("my_order_id").getAsInt(), detail.getIntExtra("orderid", 0));
        assertTrue(confirm.isFinishing());
        assertTrue(success.isFinishing());
    }

    /**
     * The type is a 0-based index into the commodity's commodityType array, so the type-2 radio
     * reads index 1.
     */
    private static int stock(int commodityId, int type) {
        return row("commodities", "commodity_id", commodityId).getAsJsonArray("commodityType").get(type)
                .getAsJsonObject().get("commodity_type_stock").getAsInt();
    }

    @Test
    public void paidOrderFoundAfterWechatsAnswerOpensPaySuccess() {
        ActivityController<ConfirmOrderActivity> controller = Shop.confirm("老年人高钙营养奶粉", 1, 1);
        click(controller.get().findViewById(R.id.buy_btn));
        // The order is marked paid before the answer arrives, so the resume-time query finds it
        // paid and opens the success page with its id.
        Shop.markPaid(newestOrder().get("order_number").getAsString());
        AppConfig.wechatPayStarted = true;
        Shop.payAnswer(0);
        controller.pause().resume();
        Backend.deliver();
        Intent success = started(controller.get(), PaySuccessActivity.class);
        assertEquals(newestOrder().get("my_order_id").getAsInt(), success.getIntExtra("orderid", 0));
    }

    @Test
    public void confirmScreenResumingAfterAPaymentStartedElsewhereDoesNotQuery() {
        ActivityController<ConfirmOrderActivity> controller = Shop.confirm("老年人高钙营养奶粉", 1, 1);
        // The flag is set with no answer recorded, unlike the tests above.
        AppConfig.wechatPayStarted = true;  // left by a payment handed to WeChat from the order list
        controller.pause().resume();
        Backend.deliver();
        // Resuming clears the flag without a query and leaves the screen open; the backend is
        // never asked about this screen's own order.
        assertFalse(AppConfig.wechatPayStarted);
        assertFalse(controller.get().isFinishing());
    }
}
