/*
 * Exercises the goods section reached from the home tab: paging the goods list, the detail page's
 * share, font and service-phone popups, and buying, including the address step and the server's
 * refusals. Shop from the order package supplies launching, stored server rows and intent helpers;
 * keep runs before and reset after every test, and the refusal test repeats both in each round so
 * every round starts from the same stored data. goodsDetail launches MainActivity, lays out the
 * home goods pager, clicks the card whose title matches and opens the detail activity from the
 * intent that was started.
 */
package com.ixronor.partner.healthcare;

import static com.ixronor.partner.order.Shop.click;
import static com.ixronor.partner.order.Shop.open;
import static com.ixronor.partner.order.Shop.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.healthcare.activity.HealthBodyDetailActivity;
import com.ixronor.partner.healthcare.bean.CommodityBean;
import com.ixronor.partner.healthcare.bean.CommodityDetailBean;
import com.ixronor.partner.healthcare.bean.PurchaseBean;
import com.ixronor.partner.main.activity.CommodiyActivity;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.HomeFragment;
import com.ixronor.partner.order.Shop;
import com.ixronor.partner.order.activity.AddressManagerActivity;
import com.ixronor.partner.order.activity.ConfirmOrderActivity;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods list and the goods detail, from the home tab's goods section. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void keep() {
        Shop.keep();
    }

    @After
    public void reset() {
        Shop.reset();
    }

    /**
     * Returns the root view of the first HomeFragment among MainActivity's fragments, or fails the
     * test if there is none.
     */
    static View home(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no home fragment");
    }

    /** Opens the detail of the home tab's goods card (of the first two) with that name. */
    public static HealthBodyDetailActivity goodsDetail(String name) {
        MainActivity main = Shop.launch();
        ViewPager goods = home(main).findViewById(R.id.view_pager5);
        // The pager is laid out first so its pages exist as children that the loop below can
        // search.
        Shop.layOut(goods);
        // Every attached page whose title matches is clicked, so duplicate titles would click more
        // than one card.
        for (int i = 0; i < goods.getChildCount(); i++) {
            if (((TextView) goods.getChildAt(i).findViewById(R.id.title_tv)).getText().toString().equals(name)) {
                goods.getChildAt(i).performClick();
            }
        }
        return open(HealthBodyDetailActivity.class, started(main, HealthBodyDetailActivity.class));
    }

    @Test
    public void goodsListPagesByEstablishTimeAndStopsTheFooterThatRan() {
        // Each copy is a deep copy of row 302 with id 900+i and an establish_time one minute older
        // per step: i=0 gives 1700000000000 and i=15 gives 1700000000000 minus 900000.
        for (int i = 0; i < 16; i++) {  // 20 goods: two full pages
            // Shop.row returns the stored object itself, so it is copied before its fields change;
            // otherwise row 302 would be altered.
            JsonObject more = Shop.row("commodities", "commodity_id", 302).deepCopy();
            more.addProperty("commodity_id", 900 + i);
            more.addProperty("establish_time", 1700000000000L - i * 60000L);
            Shop.server().store.table("commodities").add(more);
        }
        MainActivity main = Shop.launch();
        home(main).findViewById(R.id.main_decription5).performClick();
        CommodiyActivity list = open(CommodiyActivity.class, started(main, CommodiyActivity.class));
        ListView listView = ((XRefreshLoadmoreListView) list.findViewById(R.id.freshandloadmore)).getListView();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
        assertEquals(10, adapter.getWrappedAdapter().getCount());
        // Position 0 is read as a goods row, which holds only because no header view precedes the
        // wrapped adapter's items.
        View item = adapter.getView(0, null, listView);
        assertEquals("老年人高钙营养奶粉", ((TextView) item.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("128人购买", ((TextView) item.findViewById(R.id.buy_count)).getText().toString());

        // The footer is the last position of the wrapping adapter; this same view object is
        // checked again after loading, so the footer that ran the load is the one whose state must
        // be reset.
        View footer = adapter.getView(adapter.getCount() - 1, null, listView);
        // Pulling up shows the loading text until Backend.deliver hands over the second page.
        Shop.pullUp(listView);
        assertEquals("正在加载...", ((TextView) footer.findViewById(R.id.footer_hint_text)).getText().toString());
        Backend.deliver();
        // The second page brings the wrapped adapter from 10 to 20 rows; index 19 is the last row
        // of that page.
        assertEquals(20, adapter.getWrappedAdapter().getCount());
        assertEquals("艾草足浴包", ((CommodityBean.Commodity) adapter.getItem(19)).getCommodity_name());
        assertEquals("查看更多", ((TextView) footer.findViewById(R.id.footer_hint_text)).getText().toString());
        assertEquals(View.GONE, footer.findViewById(R.id.footer_progressbar).getVisibility());

        // Tapping row 0 must start the detail for commodity 301, the same goods the home card
        // opens in the other tests.
        listView.performItemClick(null, 0, 0);
        assertEquals(301, started(list, HealthBodyDetailActivity.class).getIntExtra("commodity_id", 0));
    }

    @Test
    public void goodsDetailFromHomeCardShowsGoodsSharesSetsFontAndCallsService() {
        HealthBodyDetailActivity detail = goodsDetail("老年人高钙营养奶粉");
        assertEquals("老年人高钙营养奶粉", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        assertEquals("68-128", ((TextView) detail.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("128人购买", ((TextView) detail.findViewById(R.id.count_tv)).getText().toString());
        ViewGroup content = detail.findViewById(R.id.content);
        // The description is read as the last child of the content container.
        TextView describe = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("精选奶源，高钙低脂，适合中老年人每日饮用。", describe.getText().toString());

        detail.findViewById(R.id.share_img).performClick();
        // The share menu is a popup window, fetched as the application's latest one.
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.wechat_share).performClick();
        // Choosing WeChat ends in this toast rather than a started intent.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.fontset).performClick();
        View font = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        font.findViewById(R.id.big).performClick();
        // Choosing the big size sets the text to 22 and stores 4 under size in the fontnewssize
        // preferences; the default of 2 would only be returned if nothing were stored.
        assertEquals(22f, describe.getTextSize(), 0.01f);
        assertEquals(4, detail.getSharedPreferences("fontnewssize", 0).getInt("size", 2));

        detail.findViewById(R.id.keyborad_tv).performClick();
        TextView phone = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.telephonenumber);
        // The dialog shows the same number that HomeTabTest finds as company_phone in the system
        // config.
        assertEquals("4006001234", phone.getText().toString());
    }

    @Test
    public void buyWithoutAddressAsksForOneThenConfirmsTheChosenTypeClampedToStock() {
        Backend.signIn(1);
        HealthBodyDetailActivity detail = goodsDetail("老年人高钙营养奶粉");
        detail.findViewById(R.id.buy_btn).performClick();
        View order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The second type's stock of 20 caps the count: typing 25 turns into 20 at once, before OK
        // is pressed.
        order.findViewById(R.id.radio2).performClick();
        assertEquals("库存20", ((TextView) order.findViewById(R.id.kucun_tv)).getText().toString());
        EditText count = order.findViewById(R.id.buy_number);
        count.setText("25");
        assertEquals("20", count.getText().toString());
        click(order.findViewById(R.id.ok_btn));

        // With no saved address, OK starts AddressManagerActivity with orderselect set instead of
        // ConfirmOrderActivity.
        Intent ask = started(detail, AddressManagerActivity.class);
        assertTrue(ask.getBooleanExtra("orderselect", false));
        AddressManagerActivity form = open(AddressManagerActivity.class, ask);
        Shop.fillAddress(form, "张三", "13800000001", "和平里街道1号");
        click(form.findViewById(R.id.saveaddress));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject saved = Shop.row("addresses", "collect_goods_name", "张三");
        // The region checked here is not one of the values fillAddress was given.
        assertEquals("广东省广州市天河区", saved.get("region").getAsString());
        assertEquals(1, saved.get("common_type").getAsInt());

        // The form's result is handed back to the detail activity for the ask intent, which must
        // resume the purchase and start ConfirmOrderActivity.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Intent confirm = started(detail, ConfirmOrderActivity.class);
        PurchaseBean purchase = (PurchaseBean) confirm.getSerializableExtra("purchasebean");
        assertEquals(2, purchase.getCollectGoodsAddress().getAdddresstype());
        assertEquals(saved.get("collect_goods_address_id").getAsInt(), purchase.getCollectGoodsAddress().getCollect_goods_address_id());
        assertEquals(12.5, purchase.getAvailablePrice(), 0.001);
        // Type 3102 is the second type chosen with radio2, and buyNumber is the clamped 20, not
        // the 25 typed.
        assertEquals(3102, ((CommodityDetailBean.CommodityType) confirm.getSerializableExtra("commodityType")).getCommodity_type_id());
        assertEquals(20, confirm.getIntExtra("buyNumber", 0));
        assertEquals(301, confirm.getIntExtra("commodityId", 0));
    }

    @Test
    public void purchaseRefusedOffShelfOutOfStockOrAtAnOldPrice() {
        Backend.signIn(1);
        String[] expected = {"商品已下架", "商品库存不足", "商品价格出现变动"};
        for (int i = 0; i < expected.length; i++) {
            Shop.keep();
            HealthBodyDetailActivity detail = goodsDetail("老年人高钙营养奶粉");
            detail.findViewById(R.id.buy_btn).performClick();
            View order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Fetched after the popup is shown; because row returns the stored object, these edits
            // change what the server checks.
            JsonObject goods = Shop.row("commodities", "commodity_id", 301);
            JsonObject type = goods.getAsJsonArray("commodityType").get(0).getAsJsonObject();
            if (i == 0) {
                goods.addProperty("on_shelf", 0);
            } else if (i == 1) {
                type.addProperty("commodity_type_stock", 0);  // sold out since the page was opened
            } else {
                type.addProperty("commodity_type_price", "72.00");
            }
            click(order.findViewById(R.id.ok_btn));
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            assertNull(started(detail, ConfirmOrderActivity.class));
            Shop.reset();
            // Sign-in is repeated after each reset so every round begins in the same state as the
            // first.
            Backend.signIn(1);
        }
    }
}
