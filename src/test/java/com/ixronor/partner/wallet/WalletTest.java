/*
 * Tests the wallet screens reached from the Me tab against the stub backend: the balance overview,
 * the available-money history, money still to collect and withdrawal. Tests seed the Store
 * directly with wallet_details and orders rows for a fresh Fixtures user, then walk the screens
 * with openWallet, open and applyFor. Each action that sends a request is followed by
 * Backend.deliver. Paging is checked through rows, which counts only the list's data rows.
 * Withdrawal goes through an SMS code dialog whose code is read back from the Store, and outcomes
 * are checked in the wallet row and in toasts.
 */
package com.ixronor.partner.wallet;

import static com.ixronor.partner.wallet.Fixtures.launch;
import static com.ixronor.partner.wallet.Fixtures.newUser;
import static com.ixronor.partner.wallet.Fixtures.open;
import static com.ixronor.partner.wallet.Fixtures.row;
import static com.ixronor.partner.wallet.Fixtures.store;
import static com.ixronor.partner.wallet.Fixtures.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.UserCenterFragment;
import com.ixronor.partner.notice.MessagesTest;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.AvaliableActivity;
import com.ixronor.partner.usercenter.activity.CollectActivity;
import com.ixronor.partner.usercenter.activity.MyBanlanceActivity;
import com.ixronor.partner.usercenter.activity.WithoutActivity;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The wallet from the Me tab: balance, available money and its history, money to collect, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @After
    public void reset() {
        Fixtures.reset();
        // Fixtures.reset leaves these config values alone, so they are cleared here too.
        AppConfig.systemConfig = null;
        AppConfig.shareUrls = null;
    }

    /** Signs the user in, opens the Me tab and taps "my wallet". */
    static MyBanlanceActivity openWallet(int userId) {
        // Signed in before launch, so the Me tab and the wallet load this user's data.
        Backend.signIn(userId);
        MainActivity main = launch();
        main.findViewById(R.id.tv_mycenter).performClick();
        Backend.deliver();
        Fixtures.fragment(main, UserCenterFragment.class).getView().findViewById(R.id.my_wallet).performClick();
        // open builds the wallet screen from the intent the tap started and delivers its answers.
        return open(main, MyBanlanceActivity.class);
    }

    /** The rows a list shows (its header and footer views left out). */
    static int rows(XRefreshLoadmoreListView list) {
        // The list's adapter is a HeaderViewListAdapter, and the wrapped adapter's count leaves
        // out header and footer views.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Today at 01:00 plus the given seconds: rows of one day. */
    static long today(int seconds) {
        Calendar day = Calendar.getInstance();
        // Rows are set one second apart from 01:00 today, so all of them fall on the same day and
        // their order follows the seconds passed in.
        day.set(Calendar.HOUR_OF_DAY, 1);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, seconds);
        return day.getTimeInMillis();
    }

    static void detail(int userId, int priceType, String price, long time) {
        JsonObject row = new JsonObject();
        // Ids come from the Store, so seeded rows never collide with existing ones.
        row.addProperty("wallet_detail_id", store().nextId());
        row.addProperty("user_id", userId);
        // Type 1 rows are income with income_type 2; any other type becomes a withdrawal with
        // income_type 6.
        row.addProperty("wallet_explain", priceType == 1 ? "抢红包" : "提现");
        row.addProperty("price", price);
        row.addProperty("price_type", priceType);
        row.addProperty("income_type", priceType == 1 ? 2 : 6);
        row.addProperty("establish_time", time);
        store().table("wallet_details").add(row);
    }

    static void order(int userId, String reward, long time) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", store().nextId());
        order.addProperty("user_id", userId);
        order.addProperty("order_type", 2);
        order.addProperty("reward", reward);
        order.addProperty("commodity_name", "艾草足浴包");
        order.addProperty("establish_time", time);
        // Purchase time is seven days after creation; the collect screen's arrival date in the
        // test below is derived the same way.
        order.addProperty("purchase_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time + 7 * 86_400_000L)));
        store().table("orders").add(order);
    }

    @Test
    public void balanceOverviewShowsWalletAndOpensItsRowsEarnAndService() {
        // 12.50 available plus a 3.00 order reward waiting to be collected gives the 15.50 total
        // asserted below.
        int user = newUser("12.50");
        order(user, "3.00", today(0));
        MyBanlanceActivity screen = openWallet(user);
        assertEquals("¥ 15.50", text(screen, R.id.balance_tv));
        assertEquals("¥ 12.50", text(screen, R.id.avaliable_tv));
        assertEquals("¥ 3.00", text(screen, R.id.daishou_tv));
        // The app sets the minimum withdrawal from the backend; reset left it at 0, so 1.0 comes
        // from this run.
        assertEquals(1.0, AppConfig.minWithdrawAmount, 0.001);

        screen.findViewById(R.id.earn).performClick();
        // The earn dialog shows the backend's make_money_strategy text, and the request dialog
        // shows company_phone.
        Dialog earn = ShadowDialog.getLatestDialog();
        assertEquals(AppConfig.systemConfig.get("make_money_strategy"),
                ((TextView) earn.findViewById(R.id.activitydescription)).getText().toString());
        screen.findViewById(R.id.request).performClick();
        assertEquals(AppConfig.systemConfig.get("company_phone"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.telephonenumber)).getText().toString());
        screen.findViewById(R.id.without).performClick();
        // The available row starts AvaliableActivity and the collect row starts CollectActivity;
        // started fails the test if either intent is missing.
        Fixtures.started(screen, AvaliableActivity.class);
        screen.findViewById(R.id.daishou).performClick();
        Fixtures.started(screen, CollectActivity.class);
    }

    @Test
    public void availableHistoryShowsBalanceTabsAndLoadsMoreOfTheSameDay() {
        int user = newUser("10.00");
        // Twelve 1.00 income rows at seconds 0–11, then one 2.50 withdrawal at second 20.
        for (int i = 0; i < 12; i++) {
            detail(user, 1, "1.00", today(i));
        }
        detail(user, 2, "2.50", today(20));
        MyBanlanceActivity wallet = openWallet(user);
        wallet.findViewById(R.id.without).performClick();
        AvaliableActivity screen = open(wallet, AvaliableActivity.class);
        // The header shows the wallet's 10.00 without decimals.
        assertEquals("¥ 10", text(screen, R.id.balance_tv));
        XRefreshLoadmoreListView list = screen.findViewById(R.id.xrefresh);
        // The first page holds 10 rows.
        assertEquals(10, rows(list));

        list.onLoadMore();
        Backend.deliver();
        assertEquals(12, rows(list));  // the two older rows of the same day come too

        // The outcome tab lists only the one withdrawal, shown with a minus sign.
        screen.findViewById(R.id.outcome_linear).performClick();
        assertEquals(1, rows(list));
        assertEquals("-2.50", ((TextView) row(list.getListView(), 0).findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void collectRecordsShowArrivalAndFailedLoadMoreStopsItsFooterAndARefreshPagesAgain() throws Exception {
        int user = newUser("0.00");
        // Eleven 1.00 orders, so the header shows 11 and the first page shows 10.
        for (int i = 0; i < 11; i++) {
            order(user, "1.00", today(i));
        }
        MyBanlanceActivity wallet = openWallet(user);
        wallet.findViewById(R.id.daishou).performClick();
        CollectActivity screen = open(wallet, CollectActivity.class);
        assertEquals("¥ 11", text(screen, R.id.balance_tv));
        XRefreshLoadmoreListView list = screen.findViewById(R.id.xrefresh);
        assertEquals(10, rows(list));
        // Expected arrival is the purchase date seeded by order, formatted as month and day.
        String arrive = new SimpleDateFormat("MM-dd").format(new Date(today(0) + 7 * 86_400_000L));
        assertEquals("预计" + arrive + "到账", ((TextView) row(list.getListView(), 0).findViewById(R.id.arrive_time)).getText().toString());

        ListView inner = list.getListView();
        // Load-more is switched on so the list's footer is present.
        list.setPullLoadEnable(true);
        // The footer sits at the last adapter position; its first child is the view the test
        // clicks and reads the hint from.
        View footer = ((android.view.ViewGroup) row(inner, inner.getAdapter().getCount() - 1)).getChildAt(0);
        String url = AppConfig.baseUrl;
        // Port 1 on the loopback address is unreachable, so the load-more request fails; finally
        // restores the URL so later requests reach the stub.
        AppConfig.baseUrl = "http://127.0.0.1:1";
        try {
            footer.performClick();
            Backend.deliver();
        } finally {
            AppConfig.baseUrl = url;
        }
        // After the failure the footer hint is back to its idle text, so the footer can be tapped
        // again.
        assertEquals("查看更多", ((TextView) footer.findViewById(R.id.footer_hint_text)).getText().toString());
        footer.performClick();
        Backend.deliver();
        // The retry loads the eleventh order.
        assertEquals(11, rows(list));

        footer.performClick(); // nothing older: load-more turns off
        Backend.deliver();
        order(user, "1.00", today(11));
        // A 12th order is added, and pull-to-refresh through the shared helper reloads only the
        // first page of 10.
        MessagesTest.pullDown(list);
        assertEquals(10, rows(list));
        // Load-more works again after the refresh and brings the remaining two.
        footer.performClick();
        Backend.deliver();
        assertEquals(12, rows(list));
    }

    /** From the wallet to the withdraw screen, the amount typed and "apply" tapped. */
    static WithoutActivity applyFor(int user, String amount) {
        MyBanlanceActivity wallet = openWallet(user);
        wallet.findViewById(R.id.without).performClick();
        AvaliableActivity available = open(wallet, AvaliableActivity.class);
        // The withdraw entry on the available screen starts WithoutActivity, which open builds and
        // delivers.
        available.findViewById(R.id.tixian_tv).performClick();
        WithoutActivity screen = open(available, WithoutActivity.class);
        ((EditText) screen.findViewById(R.id.without_money)).setText(amount);
        // Nothing is delivered after apply, so callers see the state right after the tap: a dialog
        // or a toast.
        screen.findViewById(R.id.shenqingtixian).performClick();
        return screen;
    }

    /** In the code dialog: asks for the SMS code and sends it (or a wrong one). */
    static void confirmWithCode(Dialog dialog, boolean right) {
        // Tapping the code button asks the backend to send a code to the phone shown in the
        // dialog.
        TextView button = dialog.findViewById(R.id.get_smscode);
        button.performClick();
        Backend.deliver();
        String phone = ((EditText) dialog.findViewById(R.id.cellphone_edit)).getText().toString();
        // The code the stub Store recorded for that phone, which is what the right case types.
        String code = store().smsCodes.get(phone).code;
        ((EditText) dialog.findViewById(R.id.smscode_edit)).setText(right ? code : "000000".equals(code) ? "111111" : "000000");
        dialog.findViewById(R.id.ok_btn).performClick();
        Backend.deliver();
    }

    @Test
    public void withdrawWithSmsCodeMovesMoneyOutAndShowsSuccess() {
        int user = newUser("10.00");
        // With a WeChat key on the user, apply goes straight to the code dialog.
        store().find("users", "user_id", String.valueOf(user)).addProperty("we_chat_key", "wx_test");
        WithoutActivity screen = applyFor(user, "5");
        assertEquals("¥10.00", text(screen, R.id.avaliable_tv));
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        confirmWithCode(codeDialog, false);
        // A wrong code refuses the withdrawal and leaves the wallet at 10.00.
        assertEquals("提现申请失败", ShadowToast.getTextOfLatestToast());
        assertEquals("10.00", wallet(user).get("available_price").getAsString());

        screen.findViewById(R.id.shenqingtixian).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A second apply opens a fresh dialog, and this time the right code is sent.
        confirmWithCode(again, true);
        TextView button = again.findViewById(R.id.get_smscode);
        assertEquals(screen.getResources().getColor(R.color.smscode_green), button.getCurrentTextColor());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) success.findViewById(R.id.content)).getText().toString().contains("3个工作日内到账"));
        // 10.00 minus the 5 withdrawn leaves 5.00.
        assertEquals("5.00", wallet(user).get("available_price").getAsString());
        // The user's only detail row is the new withdrawal, type 2, for 5.00.
        JsonObject out = store().find("wallet_details", "user_id", String.valueOf(user));
        assertEquals(2, out.get("price_type").getAsInt());
        assertEquals("5.00", out.get("price").getAsString());
    }

    @Test
    public void aDecimalPointAloneIsNoAmount() {
        int user = newUser("10.00");
        store().find("users", "user_id", String.valueOf(user)).addProperty("we_chat_key", "wx_test");
        // "." alone is taken as no amount, so a toast asks for one and nothing reaches the
        // backend.
        applyFor(user, ".");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals("10.00", wallet(user).get("available_price").getAsString());
    }

    @Test
    public void withdrawAboveWhatIsLeftMeanwhileIsRefused() {
        int user = newUser("10.00");
        store().find("users", "user_id", String.valueOf(user)).addProperty("we_chat_key", "wx_test");
        // 8 fits the 10.00 shown when the screen opened.
        applyFor(user, "8");
        wallet(user).addProperty("available_price", "6.00");  // spent elsewhere since the screen opened
        confirmWithCode(ShadowDialog.getLatestDialog(), true);
        // The backend checks the current 6.00, refuses 8 and leaves the balance as it is.
        assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("6.00", wallet(user).get("available_price").getAsString());
    }

    @Test
    public void withdrawWithoutWechatAsksToBindAndReturnedWechatCodeBindsOnce() {
        int user = newUser("10.00");
        // newUser removed the WeChat key, so apply asks to bind WeChat first.
        applyFor(user, "5");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提现需要绑定微信，是否现在绑定微信？", org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        // WeChat is not installed under Robolectric, so accepting ends in a toast.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        AppConfig.wechatAuthCode = "code1";  // what the WeChat callback leaves behind
        MyBanlanceActivity wallet = openWallet(user);
        wallet.findViewById(R.id.without).performClick();
        AvaliableActivity available = open(wallet, AvaliableActivity.class);
        available.findViewById(R.id.tixian_tv).performClick();
        // Opening the withdraw screen again uses the waiting code.
        open(available, WithoutActivity.class);
        // The user's key becomes "wx_" + the code.
        assertEquals("wx_code1", store().find("users", "user_id", String.valueOf(user)).get("we_chat_key").getAsString());
        // The code is cleared after use, so it binds only once, and the balance is unchanged.
        assertNull(AppConfig.wechatAuthCode);
        assertEquals("10.00", wallet(user).get("available_price").getAsString());
    }
}
