/*
 * Drives the profile screens through Robolectric against the backend stub. Each test signs a user
 * in, opens the Me tab and taps through to the edit screen. A screen is reached by clicking its
 * entry view, taking the intent the previous activity started through MeTabTest.started, and
 * building the activity from that intent, so the extras pass as they do in the app. After each
 * edit the test checks the user's row in the stub store and, where relevant, the screen or
 * myapplication.loginUser. The login state is static, so reset clears it after every test.
 */
package com.ixronor.partner.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.ChageHeadImageActivity;
import com.ixronor.partner.usercenter.activity.EditInformationActivity;
import com.ixronor.partner.view.wheelview1.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Edit information (name, sex, city, birthday, phone) and the head image, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void reset() {
        // myapplication.loginUser and AppConfig.isLoggedIn are static fields, so without this
        // reset a signed-in user from one test could leak into the next.
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    private static JsonObject row(int userId) {
        // Reads the user's row straight from the stub store rather than through the app, so
        // assertions see what the backend saved and not only what a screen displays; find takes
        // the key as a string.
        return Backend.start().store.find("users", "user_id", String.valueOf(userId));
    }

    private static EditInformationActivity editInformation(MainActivity main) {
        // Opens the edit screen as a user would: click the Me view's entry, take the intent
        // MainActivity started, build and set up that activity, then call Backend.deliver() before
        // returning so the caller starts from a settled screen.
        MeTabTest.meView(main).findViewById(R.id.change_information).performClick();
        Intent intent = MeTabTest.started(main, EditInformationActivity.class);
        EditInformationActivity activity = Robolectric.buildActivity(EditInformationActivity.class, intent).setup().get();
        Backend.deliver();
        return activity;
    }

    static PopupWindow latestPopup() {
        // Robolectric keeps the last popup window shown in the application. The city picker, the
        // birthday picker, the photo menu and the album menu (also used by SpaceVideoTest) are all
        // reached through it, so it must be read right after the click that opened the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View dialogView(int id) {
        // The name, sex and phone editors are alert dialogs with custom views, so each lookup
        // targets whichever dialog the previous click opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog.findViewById(id);
    }

    @Test
    public void editInformationSavesEachFieldAndReadsItBack() {
        Backend.signIn(91);
        EditInformationActivity activity = editInformation(MeTabTest.meTab());
        // name
        activity.findViewById(R.id.chage_name).performClick();
        ((EditText) dialogView(R.id.edit_name)).setText("陈明明");
        dialogView(R.id.ok_btn).performClick();
        Backend.deliver();
        // The store is checked as well as the TextView, so the test proves the save reached the
        // backend and not just the label.
        assertEquals("陈明明", row(91).get("user_name").getAsString());
        assertEquals("陈明明", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        // sex
        activity.findViewById(R.id.chage_sex).performClick();
        dialogView(R.id.female).performClick();
        dialogView(R.id.ok_btn).performClick();
        Backend.deliver();
        assertEquals("女", row(91).get("user_sex").getAsString());
        // city: the first province, then its first city
        activity.findViewById(R.id.chage_city).performClick();
        View popup = latestPopup().getContentView();
        ListView provinces = popup.findViewById(R.id.listview1);
        // performItemClick needs a row view, so one is built from the adapter with getView;
        // choosing position 0 fills listview2 with that province's cities, which is read next.
        provinces.performItemClick(provinces.getAdapter().getView(0, null, provinces), 0, 0);
        ListView cities = popup.findViewById(R.id.listview2);
        // The expected city comes from the adapter rather than a literal, so the test does not
        // depend on the contents of the city list.
        String city = (String) cities.getAdapter().getItem(0);
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        Backend.deliver();
        assertEquals(city, row(91).get("city").getAsString());
        // The in-memory login user must also carry the new city, so other screens that read
        // myapplication.loginUser see it without a reload.
        assertEquals(city, myapplication.loginUser.getCity());
        // birthday: the picker opens on 2018-1-1, shows it and saves it
        activity.findViewById(R.id.birthday_linear).performClick();
        PopupWindow picker = latestPopup();
        WheelView years = picker.getContentView().findViewById(R.id.wv_birth_year);
        int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Index 0 of the year wheel is the current year and later items count back, so the current
        // item equals the current year minus the opening year; month index 0 is the first month.
        assertEquals(thisYear - 2018, years.getCurrentItem());
        assertEquals(0, ((WheelView) picker.getContentView().findViewById(R.id.wv_birth_month)).getCurrentItem());
        // Confirming without turning any wheel saves the opening values, which is why the stored
        // birthday matches the date the picker opened on.
        picker.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        Backend.deliver();
        assertEquals("2018-1-1", row(91).get("my_birthday").getAsString());
    }

    @Test
    public void bindPhoneKeepsTheDialogOnAWrongCodeAndBindsWithTheRightOne() {
        // The server handle is kept so the test can read the SMS code the stub issued, which the
        // app does not display.
        BackendServer server = Backend.start();
        Backend.signIn(92);
        EditInformationActivity activity = editInformation(MeTabTest.meTab());
        activity.findViewById(R.id.bind_cellphone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.cellphone_edit)).setText("13900000092");
        dialog.findViewById(R.id.get_smscode).performClick();
        Backend.deliver();
        String code = server.store.smsCodes.get("13900000092").code;
        ((EditText) dialog.findViewById(R.id.smscode_edit)).setText(code.equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.ok_btn).performClick();
        Backend.deliver();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After a wrong code the dialog must stay open so the user can retry, and the toast is the
        // failure signal checked.
        assertTrue(dialog.isShowing());
        // A second code is requested, and the store entry for the phone is read again afterwards,
        // so the retry uses whatever code the second request left there.
        dialog.findViewById(R.id.get_smscode).performClick();
        Backend.deliver();
        ((EditText) dialog.findViewById(R.id.smscode_edit)).setText(server.store.smsCodes.get("13900000092").code);
        dialog.findViewById(R.id.ok_btn).performClick();
        Backend.deliver();
        assertFalse(dialog.isShowing());
        assertEquals("13900000092", row(92).get("user_phone").getAsString());
        // Binding is checked in two places: the stored phone on the row and the verified label on
        // the edit screen.
        assertEquals("已认证", ((TextView) activity.findViewById(R.id.cellphone_tv)).getText().toString());
    }

    @Test
    public void headImageFromTheGalleryIsCroppedUploadedAndShownOnTheMeTab() throws Exception {
        Backend.signIn(91);
        MainActivity main = MeTabTest.meTab();
        EditInformationActivity edit = editInformation(main);
        edit.findViewById(R.id.chageheadimg).performClick();
        Intent intent = MeTabTest.started(edit, ChageHeadImageActivity.class);
        ChageHeadImageActivity activity = Robolectric.buildActivity(ChageHeadImageActivity.class, intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.uploadimage).performClick();
        // photo_content is the gallery choice in the popup; clicking it starts an
        // ACTION_GET_CONTENT request for a result, which is asserted below.
        latestPopup().getContentView().findViewById(R.id.photo_content).performClick();
        // the gallery (the device's part) answers a picked file
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // The bytes are arbitrary, since the test only needs a file to exist at the Uri handed
        // back from the gallery.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Sending back the gallery result makes the activity start the crop request that is read
        // next.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the crop app: a cancel arms nothing, a finished crop is uploaded
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A cancelled crop followed by a confirm must leave the stored head image empty, which
        // shows that only a finished crop supplies a file to upload.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.uploadconfirm).performClick();
        Backend.deliver();
        assertEquals("", row(91).get("user_head_portrait").getAsString());
        // The crop intent carries the output Uri the app chose, and writing bytes there plays the
        // crop app's part, so the confirm after RESULT_OK has a file to send.
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[]{9, 8, 7, 6});
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        activity.findViewById(R.id.uploadconfirm).performClick();
        Backend.deliver();
        assertTrue(activity.isFinishing());
        String head = row(91).get("user_head_portrait").getAsString();
        // The message argument prints the actual stored value if the check fails.
        assertTrue(head, head.contains("/files/"));
        // back on the Me tab: the refreshed user carries the new head image
        Robolectric.buildActivity(MainActivity.class).get();
        MeTabTest.meTab();
        assertEquals(head, myapplication.loginUser.getUser_head_portrait());
    }
}
