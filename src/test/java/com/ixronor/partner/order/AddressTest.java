/*
 * Drives the address screens under Robolectric against the stub backend, reached the way a user
 * reaches them: the Me tab, Settings, the address list, then the form. Each step takes the intent
 * the previous activity started through Shop.started and builds that activity with Shop.open.
 * Backend.deliver runs after each action so the backend's answers reach the screen before the next
 * assertion. Before each test the shop's tables are snapshotted and user 1 signed in, and after it
 * they are put back, so rows a test adds or deletes never reach the next test.
 */
package com.ixronor.partner.order;

import static com.ixronor.partner.order.Shop.click;
import static com.ixronor.partner.order.Shop.open;
import static com.ixronor.partner.order.Shop.row;
import static com.ixronor.partner.order.Shop.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.healthcare.activity.HealthBodyDetailActivity;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.order.activity.AddressListActivity;
import com.ixronor.partner.order.activity.AddressManagerActivity;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The addresses: from Settings (list, add, edit, delete) and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void keep() {
        // The snapshot must come before anything in the test changes the tables, since reset puts
        // back exactly what keep saved.
        Shop.keep();
        // User 1 owns the addresses the list is expected to show; another user's rows must stay
        // out of it.
        Backend.signIn(1);
    }

    @After
    public void reset() {
        // Restores the snapshot and clears the static login and payment state the screens set, so
        // test order doesn't matter.
        Shop.reset();
    }

    /**
     * Walks from the launcher to the address list through the UI instead of starting the list
     * directly, so the Settings entry is exercised too.
     */
    private static ActivityController<AddressListActivity> listFromSettings() {
        MainActivity main = Shop.launch();
        click(main.findViewById(R.id.tv_mycenter));
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = open(SettingsActivity.class, started(main, SettingsActivity.class));
        settings.findViewById(R.id.address_manager).performClick();
        Intent intent = started(settings, AddressListActivity.class);
        // Built here rather than with open() because the controller is returned: the test pauses
        // and resumes it to make the list reload.
        ActivityController<AddressListActivity> controller = org.robolectric.Robolectric.buildActivity(AddressListActivity.class, intent).setup();
        Backend.deliver();
        return controller;
    }

    /**
     * A null convertView makes the adapter inflate and bind a fresh row, so the row's buttons work
     * without laying out the ListView.
     */
    private static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addressesFromSettingsAreAddedEditedAndDeleted() {
        // Seeds another user's address and then user 1's first one; as user 1's first address, it
        // becomes the default.
        Shop.address(21, "别人的地址");
        Shop.address(1, "张三");
        ActivityController<AddressListActivity> controller = listFromSettings();
        AddressListActivity list = controller.get();
        ListView rows = list.findViewById(R.id.address_listview);
        assertEquals(1, rows.getAdapter().getCount());  // only the user's own

        list.findViewById(R.id.address_btn).performClick();
        AddressManagerActivity form = open(AddressManagerActivity.class, started(list, AddressManagerActivity.class));
        // A one-character name is below the 2–8 character rule, so the save is refused with a
        // toast and the form stays open.
        Shop.fillAddress(form, "李", "13800000002", "天河路1号");
        click(form.findViewById(R.id.saveaddress));
        assertEquals("请输入2-8个字", ShadowToast.getTextOfLatestToast());
        // A 10-digit phone fails the format check even though the name now passes.
        Shop.fillAddress(form, "李四", "1380000000", "天河路1号");
        click(form.findViewById(R.id.saveaddress));
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        Shop.fillAddress(form, "李四", "13800000002", "天河路1号");
        click(form.findViewById(R.id.saveaddress));
        // Only a save that passes every check closes the form.
        assertTrue(form.isFinishing());
        // Pausing and resuming the list makes it fetch again, which is how the new address
        // appears: count 1 becomes 2.
        controller.pause().resume();
        Backend.deliver();
        assertEquals(2, rows.getAdapter().getCount());
        JsonObject added = row("addresses", "collect_goods_name", "李四");
        // The new address is not the default, because the seeded address already holds that role.
        assertEquals(2, added.get("common_type").getAsInt());

        View first = item(rows, 0);
        // Name and phone share one text view, separated by four spaces.
        assertEquals("李四    13800000002", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
        first.findViewById(R.id.edit_tv).performClick();
        AddressManagerActivity edit = open(AddressManagerActivity.class, started(list, AddressManagerActivity.class));
        // The edit form is filled from the row: the region shows the first province, city and
        // district that fillAddress picked when the address was created.
        assertEquals("广东省广州市天河区", ((TextView) edit.findViewById(R.id.area_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_tv)).setText("李四娘");
        click(edit.findViewById(R.id.saveaddress));
        // The renamed name reaches the stored row found earlier, with no reload of the list
        // needed.
        assertEquals("李四娘", added.get("collect_goods_name").getAsString());

        // Delete asks for confirmation first; only the positive button sends the request, and
        // deliver brings the list its answer.
        item(rows, 0).findViewById(R.id.delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertNull(row("addresses", "collect_goods_name", "李四娘"));
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void refusedSaveLeavesTheFormOpenWithItsButtonUsable() {
        HealthBodyDetailActivity detail = Shop.buy("老年人高钙营养奶粉", 1, 1);  // no address yet: the form first
        AddressManagerActivity form = open(AddressManagerActivity.class, started(detail, AddressManagerActivity.class));
        // A letter in the phone fails the format check before anything is sent to the backend.
        Shop.fillAddress(form, "李四", "1380000000x", "天河路1号");
        click(form.findViewById(R.id.saveaddress));
        // The button must stay clickable after a refusal, or the user could not correct the form
        // and save again.
        assertTrue(form.findViewById(R.id.saveaddress).isClickable());
        assertFalse(form.isFinishing());
        // Nothing reached the store, so the refused save made no request.
        assertNull(row("addresses", "collect_goods_name", "李四"));
    }
}
