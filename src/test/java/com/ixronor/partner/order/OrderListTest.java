/*
 * Tests the order list opened from the Me tab's entries, the order detail and the logistics
 * screen, under Robolectric against the stub backend. Orders are seeded with Shop.order as copies
 * of the seed's shipped order 401, each with its own id, state, owner and time. In these tests
 * state 1 shows as awaiting payment, 2 as paid and 3 as shipped; cancelling sets 5, a refund
 * request 4 and confirming receipt 6. Rows are read through the list's adapter, and each action is
 * confirmed through the latest alert dialog's positive button, followed by a delivery of the
 * backend's answer.
 */
package com.ixronor.partner.order;

import static com.ixronor.partner.order.Shop.click;
import static com.ixronor.partner.order.Shop.open;
import static com.ixronor.partner.order.Shop.row;
import static com.ixronor.partner.order.Shop.started;
import static com.ixronor.partner.order.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixronor.partner.R;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.notice.MessagesTest;
import com.ixronor.partner.order.bean.OrderListBean;
import com.ixronor.partner.order.activity.OrderListActivity;
import com.ixronor.partner.order.activity.OrderListDetailActivity;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.LogisticsActivity;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The order list from the Me tab's entries, the order detail and the logistics. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * Read once when the class loads, so every seeded time is an offset from the same instant; a
     * smaller offset means a newer order.
     */
    private static final long NOW = System.currentTimeMillis();

    @Before
    public void keep() {
        Shop.keep();
        Backend.signIn(1);
    }

    @After
    public void reset() {
        Shop.reset();
    }

    /** The order list the Me tab's entry opens (R.id.my_order_tv, wait_pay, wait_delivery, wait_shouhuo, reback_money). */
    private static ActivityController<OrderListActivity> fromMeTab(int entry) {
        MainActivity main = Shop.launch();
        click(main.findViewById(R.id.tv_mycenter));
        main.findViewById(entry).performClick();
        Intent intent = started(main, OrderListActivity.class);
        // The controller is returned so a test can pause and resume the list to make it reload.
        ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class, intent).setup();
        Backend.deliver();
        return controller;
    }

    private static ListView rows(OrderListActivity list) {
        // The list sits inside the pull-to-refresh view, which provides the inner ListView.
        return ((XRefreshLoadmoreListView) list.findViewById(R.id.xrefresh)).getListView();
    }

    private static int count(OrderListActivity list) {
        // The ListView wraps its adapter in a HeaderViewListAdapter because of the load-more
        // footer, so the wrapped adapter counts only orders.
        return ((HeaderViewListAdapter) rows(list).getAdapter()).getWrappedAdapter().getCount();
    }

    private static View item(OrderListActivity list, int position) {
        // Passing a null convertView makes the adapter build and bind a fresh row for that
        // position.
        return rows(list).getAdapter().getView(position, null, rows(list));
    }

    private static void answerYes() {
        // Each list and detail action asks for confirmation; the request is sent only after the
        // positive button, and deliver brings back its answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
    }

    @Test
    public void orderListTabsOfferEachStatesActions() {
        // Both orders belong to user 1; 9001 awaits payment and 9002 is paid, so each lands in a
        // different tab.
        Shop.order(9001, 1, 1, NOW - 1000);
        Shop.order(9002, 2, 1, NOW - 2000);
        OrderListActivity list = fromMeTab(R.id.wait_pay).get();
        // The awaiting-payment tab holds only 9001; the paid 9002 and the shipped seed order 401
        // are filtered out.
        assertEquals(1, count(list));
        View unpaid = item(list, 0);
        assertEquals("待付款", ((TextView) unpaid.findViewById(R.id.order_state)).getText().toString());
        assertEquals("我有伴健康馆", ((TextView) unpaid.findViewById(R.id.name_tv)).getText().toString());
        // btn2 on an unpaid row pays; with no WeChat installed it stops at the toast.
        unpaid.findViewById(R.id.btn2).performClick();
        answerYes();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        // The row is fetched again because the list may have rebound after the payment attempt.
        item(list, 0).findViewById(R.id.btn1).performClick();
        answerYes();
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, row("orders", "my_order_id", 9001).get("order_type").getAsInt());
        assertEquals(101, row("commodities", "commodity_id", 302).getAsJsonArray("commodityType").get(0)
                .getAsJsonObject().get("commodity_type_stock").getAsInt());  // its stock came back
        assertEquals(View.VISIBLE, list.findViewById(R.id.nodata).getVisibility());  // it left its tab

        // The paid tab shows 9002 alone, where btn1 offers a refund request.
        click(list.findViewById(R.id.radio2));
        View paid = item(list, 0);
        assertEquals("申请退款", ((TextView) paid.findViewById(R.id.btn1)).getText().toString());
        paid.findViewById(R.id.btn1).performClick();
        answerYes();
        assertEquals(4, row("orders", "my_order_id", 9002).get("order_type").getAsInt());

        // The shipped tab shows the seed order 401: btn1 opens its logistics, and btn2 confirms
        // receipt.
        click(list.findViewById(R.id.radio3));
        View shipped = item(list, 0);
        assertEquals("待收货", ((TextView) shipped.findViewById(R.id.order_state)).getText().toString());
        shipped.findViewById(R.id.btn1).performClick();
        Intent logistics = started(list, LogisticsActivity.class);
        assertEquals("SF1234567890", logistics.getStringExtra("expno"));
        // The order id travels as a string extra, not an int.
        assertEquals("401", logistics.getStringExtra("myorderid"));
        shipped.findViewById(R.id.btn2).performClick();
        answerYes();
        assertEquals("收货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(6, row("orders", "my_order_id", 401).get("order_type").getAsInt());
        // Confirming receipt credits the wallet: it rises from the 12.50 keep set to 13.50.
        assertEquals("13.50", row("wallets", "user_id", 1).get("available_price").getAsString());
    }

    @Test
    public void orderListLoadsMoreUntilAShortPageAndReloadsTheFirstPageOnly() {
        // Twelve unpaid orders, 5 seconds apart going back from NOW, so with the seed's 401 there
        // are 13 to page through.
        for (int i = 0; i < 12; i++) {
            Shop.order(9100 + i, 1, 1, NOW - 5000L * (i + 1));
        }
        ActivityController<OrderListActivity> controller = fromMeTab(R.id.my_order_tv);
        OrderListActivity list = controller.get();
        // The first page holds 10 orders.
        assertEquals(10, count(list));
        // The footer is the last view the outer adapter makes; it is kept so its state can be
        // checked after loading more.
        View footer = rows(list).getAdapter().getView(rows(list).getAdapter().getCount() - 1, null, rows(list));
        Shop.pullUp(rows(list));
        Backend.deliver();
        // The second page returns 3 orders, fewer than a full page of 10.
        assertEquals(13, count(list));  // the 12 and the seed's shipped order
        // A short page means there is nothing more to load, so the footer collapses to height 0.
        assertEquals(0, footer.findViewById(R.id.footer_content).getLayoutParams().height);  // no more to load

        // A resume reloads from the first page only, dropping the 3 extra orders: 13 goes back to
        // 10.
        controller.pause().resume();
        Backend.deliver();
        assertEquals(10, count(list));
    }

    @Test
    public void failedLoadsStopTheirSpinnerAndFooter() throws Exception {
        // Enough orders for a second page, so the footer is present and a load-more is possible.
        for (int i = 0; i < 12; i++) {
            Shop.order(9100 + i, 1, 1, NOW - 5000L * (i + 1));
        }
        OrderListActivity list = fromMeTab(R.id.my_order_tv).get();
        XRefreshLoadmoreListView refresh = list.findViewById(R.id.xrefresh);
        View footer = rows(list).getAdapter().getView(rows(list).getAdapter().getCount() - 1, null, rows(list));
        // Nothing listens on port 1 of localhost, so every request fails.
        AppConfig.baseUrl = "http://127.0.0.1:1/";  // the backend out of reach
        try {
            refresh.setRefreshing(true);  // as the pull-down gesture leaves it
            MessagesTest.pullDown(refresh);
            // A failed refresh must still stop the spinner and leave pull-down enabled, or the
            // list would stay stuck refreshing.
            assertFalse(refresh.isRefreshing());
            assertTrue(refresh.isEnabled());

            Shop.pullUp(rows(list));
            Backend.deliver();
            // A failed load-more puts the footer's hint back to its idle text, so the user can try
            // again.
            assertEquals("查看更多", ((TextView) footer.findViewById(R.id.footer_hint_text)).getText().toString());
        } finally {
            Backend.start();
        }
    }

    /**
     * Clicks the row whose order id matches, passing the index as both position and id. If no row
     * matches, nothing starts, started returns null and open throws an AssertionError naming the
     * class.
     */
    private static OrderListDetailActivity detailFromList(OrderListActivity list, int orderId) {
        for (int i = 0; i < count(list); i++) {
            if (((OrderListBean.MyOrder) rows(list).getAdapter().getItem(i)).getMy_order_id() == orderId) {
                rows(list).performItemClick(null, i, i);
            }
        }
        return open(OrderListDetailActivity.class, started(list, OrderListDetailActivity.class));
    }

    @Test
    public void orderDetailShowsTheStateAndOffersItsActions() {
        Shop.order(9001, 1, 1, NOW - 1000);
        OrderListActivity list = fromMeTab(R.id.my_order_tv).get();
        OrderListDetailActivity unpaid = detailFromList(list, 9001);
        assertEquals("待付款", text(unpaid, R.id.type_tv));
        // The order number is "T" plus the id, as Shop.order builds it.
        assertEquals("订单编号：T9001", text(unpaid, R.id.order_number));
        assertEquals("张三", text(unpaid, R.id.name_tv));
        // Shop.order strips the traces from orders below state 3, so an unpaid order has no
        // logistics to show.
        assertEquals(View.GONE, unpaid.findViewById(R.id.logistics_info).getVisibility());
        unpaid.findViewById(R.id.sure_btn).performClick();
        answerYes();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        // Paying from the detail finishes the detail even though WeChat is missing.
        assertTrue(unpaid.isFinishing());

        // A new detail is opened because the first one finished.
        OrderListDetailActivity again = detailFromList(list, 9001);
        again.findViewById(R.id.cancel_btn).performClick();
        answerYes();
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, row("orders", "my_order_id", 9001).get("order_type").getAsInt());

        OrderListDetailActivity shipped = detailFromList(list, 401);
        assertEquals("待收货", text(shipped, R.id.type_tv));
        // A shipped order shows a line from its trace in the detail.
        assertEquals("快件已到达【北京东城营业点】，正在派送", text(shipped, R.id.logistics_detail));
        shipped.findViewById(R.id.cancel_btn).performClick();  // offered, but only an unpaid order can be cancelled
        answerYes();
        assertEquals("只有待付款的订单可以取消", ShadowToast.getTextOfLatestToast());
        // The backend refuses the cancel, so the shipped order stays at state 3.
        assertEquals(3, row("orders", "my_order_id", 401).get("order_type").getAsInt());
    }

    @Test
    public void shippedOrderWithoutTraceEntriesYetShowsItsStateAndNoLogistics() {
        // State 3 keeps the seed's traces, but the info array is replaced with an empty one.
        Shop.order(9003, 3, 1, NOW - 1000).getAsJsonObject("traces").add("info", new JsonArray());
        OrderListDetailActivity shipped = detailFromList(fromMeTab(R.id.wait_shouhuo).get(), 9003);
        assertEquals("待收货", text(shipped, R.id.type_tv));
        // A shipped order with no trace entries hides the logistics panel while still showing its
        // state.
        assertEquals(View.GONE, shipped.findViewById(R.id.logistics_info).getVisibility());
    }

    @Test
    public void logisticsFromTheOrderDetailListsTheShippedOrdersTrace() {
        OrderListDetailActivity shipped = detailFromList(fromMeTab(R.id.wait_shouhuo).get(), 401);
        shipped.findViewById(R.id.logistics_info).performClick();
        LogisticsActivity logistics = open(LogisticsActivity.class, started(shipped, LogisticsActivity.class));
        assertEquals("快递单号：SF1234567890", text(logistics, R.id.logistics_number));
        assertEquals("订单名称：顺丰速运", text(logistics, R.id.logistics_type));
        ListView trace = logistics.findViewById(R.id.listview);
        // The trace list has one row per entry in the seed order's trace: three.
        assertEquals(3, trace.getAdapter().getCount());
        View last = trace.getAdapter().getView(2, null, trace);
        assertEquals("商家已发货，顺丰速运已揽件", ((TextView) last.findViewById(R.id.logistics_detail)).getText().toString());
    }
}
