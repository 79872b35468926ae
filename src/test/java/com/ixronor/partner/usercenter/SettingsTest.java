/*
 * Exercises the settings area and the suggestion screen. Every test signs in user 1 and reaches a
 * screen from the Me tab through open. It then acts on the screen and checks the result in shared
 * preferences, the stub backend's tables, a toast or the next started intent. The chosen font size
 * lives in the "fontsize" preferences, which outlive a single test, so reset clears them together
 * with the static login state. The update test polls for a fixed span of wall time while
 * delivering backend work, and counts the install intents that appear.
 */
package com.ixronor.partner.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.order.activity.AddressListActivity;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.FontSetActivity;
import com.ixronor.partner.usercenter.activity.SettingsActivity;
import com.ixronor.partner.usercenter.activity.SuggestionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Settings (red-parcel sound, font size, addresses, version and update, sign-out) and the suggestion screen, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        // commit() writes synchronously, so the stored size is gone before the next test starts;
        // otherwise a size saved here would change fontScale for later screens.
        RuntimeEnvironment.getApplication().getSharedPreferences("fontsize", 0).edit().clear().commit();
    }

    private static <T extends android.app.Activity> T open(MainActivity main, int entry, Class<T> type) {
        // Clicks the Me-tab row with the given id, builds the activity of the requested type from
        // the intent MainActivity started, then calls Backend.deliver(). The type parameter lets
        // one helper return each screen already cast.
        MeTabTest.meView(main).findViewById(entry).performClick();
        T activity = Robolectric.buildActivity(type, MeTabTest.started(main, type)).setup().get();
        Backend.deliver();
        return activity;
    }

    @Test
    public void redParcelSoundFontSizeAndSignOut() {
        Backend.signIn(1);
        // The login is also saved to LoginInfoStore so sign-out has a stored entry to remove;
        // without it the null check after quit would pass even if nothing were cleared.
        LoginInfoStore.saveLoginInfo(RuntimeEnvironment.getApplication(), myapplication.loginUser);
        MainActivity main = MeTabTest.meTab();
        SettingsActivity settings = open(main, R.id.settings, SettingsActivity.class);
        // red-parcel sound: off after confirming
        Switch sound = settings.findViewById(R.id.switchs);
        // Checking and then unchecking drives the switch to the off state by way of a change
        // event, and the confirm dialog that follows is answered with its positive button.
        sound.setChecked(true);
        sound.setChecked(false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertEquals("0", CommonUtils.getConfig(settings, "redparcel"));
        // font size: "big" is kept and applies to the next screen
        settings.findViewById(R.id.fontset).performClick();
        Intent fontIntent = MeTabTest.started(settings, FontSetActivity.class);
        FontSetActivity font = Robolectric.buildActivity(FontSetActivity.class, fontIntent).setup().get();
        // Progress 100 is the standard size; tapping big stores 1.1 under the "size" key of the
        // fontsize preferences.
        assertEquals(100, ((SeekBar) font.findViewById(R.id.seekbar)).getProgress()); // the standard size
        font.findViewById(R.id.big).performClick();
        assertEquals(1.1f, font.getSharedPreferences("fontsize", Context.MODE_PRIVATE).getFloat("size", 0), 0.001);
        // A SuggestionActivity built after the choice reports fontScale 1.1, which shows the
        // stored size applies to screens created later and not only to the font screen.
        SuggestionActivity next = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        assertEquals(1.1f, next.getResources().getConfiguration().fontScale, 0.001);
        // sign-out: no user, no saved login, screens closed, back to MainActivity
        settings.findViewById(R.id.quit).performClick();
        assertNull(myapplication.loginUser);
        assertNull(LoginInfoStore.getLoginInfo(RuntimeEnvironment.getApplication()));
        assertTrue(settings.isFinishing());
        // started returns the intent settings launched for the given class; comparing the
        // component class name confirms the target is MainActivity.
        assertEquals(MainActivity.class.getName(), MeTabTest.started(settings, MainActivity.class).getComponent().getClassName());
    }

    @Test
    public void aTapOnTheFontBarThumbKeepsTheStoredSize() {
        Backend.signIn(1);
        SettingsActivity settings = open(MeTabTest.meTab(), R.id.settings, SettingsActivity.class);
        settings.findViewById(R.id.fontset).performClick();
        FontSetActivity font = Robolectric.buildActivity(FontSetActivity.class, MeTabTest.started(settings, FontSetActivity.class)).setup().get();
        SeekBar bar = font.findViewById(R.id.seekbar);
        // Start and stop tracking are called without any progress change in between, as a tap on
        // the thumb would do. The bar must stay at 100, and the stored size must be 1.0, the scale
        // that progress 100 maps to.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);  // released where it was
        assertEquals(100, bar.getProgress());
        assertEquals(1.0f, font.getSharedPreferences("fontsize", Context.MODE_PRIVATE).getFloat("size", 0), 0.001);
    }

    @Test
    public void suggestionRefusesEmptyTextAndPostsTheOpinion() {
        Backend.signIn(1);
        MainActivity main = MeTabTest.meTab();
        SuggestionActivity activity = open(main, R.id.suggestion_linear, SuggestionActivity.class);
        // The count is taken first because the table may already hold rows, and later checks
        // compare against it rather than zero.
        int before = Backend.start().store.table("opinions").size();
        activity.findViewById(R.id.commit).performClick();
        Backend.deliver();
        // An empty submit adds no row and shows the empty-content toast.
        assertEquals(before, Backend.start().store.table("opinions").size());
        assertEquals("文字和语音不能全为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.suggestion_edit)).setText("字体再大一点");
        activity.findViewById(R.id.commit).performClick();
        Backend.deliver();
        assertEquals(before + 1, Backend.start().store.table("opinions").size());
        // The new row is read at index before, so this check relies on the table adding rows at
        // the end.
        assertEquals("字体再大一点", Backend.start().store.table("opinions").get(before).get("opinion_content").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressManagerListsMyAddressesAndTheVersionLineUpdatesInTheBackgroundOnce() throws Exception {
        Backend.signIn(1);
        // A row in the shape of the addresses table is added for user 1, so the list has at least
        // one of that user's entries to show.
        JsonObject address = new JsonObject();
        address.addProperty("collect_goods_address_id", 98001);
        address.addProperty("userId", 1);
        address.addProperty("collect_goods_name", "张三");
        address.addProperty("phone", "13800000001");
        address.addProperty("region", "上海市 上海市 徐汇区");
        address.addProperty("detailed_address", "漕溪北路1号");
        address.addProperty("common_type", 1);
        address.addProperty("adddresstype", 2);
        address.addProperty("establish_time", System.currentTimeMillis());
        Backend.start().store.table("addresses").add(address);
        // The expected count is taken from the table after the insert and filters with
        // getAsString, so ids stored as numbers or as strings both match "1"; the list must show
        // exactly user 1's rows.
        long mine = Backend.start().store.table("addresses").stream()
                .filter(row -> row.get("userId").getAsString().equals("1")).count();
        SettingsActivity settings = open(MeTabTest.meTab(), R.id.settings, SettingsActivity.class);
        settings.findViewById(R.id.address_manager).performClick();
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class,
                MeTabTest.started(settings, AddressListActivity.class)).setup().get();
        Backend.deliver();
        ListView list = addresses.findViewById(R.id.address_listview);
        assertEquals(mine, list.getAdapter().getCount());

        // the server's newest version (1.1.0) is newer than the installed 1.0.0
        assertEquals("v1.1.0", ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());
        // ifversionnew is the marker shown when the server reports a newer version.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ifversionnew).getVisibility());
        settings.findViewById(R.id.new_version).performClick();
        Backend.deliver();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update).performClick();
        // The update button toasts at once, while the install intent only comes later from the
        // background download.
        assertEquals("文件在后台开始下载", ShadowToast.getTextOfLatestToast());
        int installs = 0;
        // For three seconds of wall time the loop delivers backend work every 20 ms and takes each
        // started intent, counting the ACTION_VIEW ones with the APK MIME type; exactly one must
        // appear, so none or a second install fails the test.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Backend.deliver();
            Intent next = shadowOf(settings).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                assertEquals("application/vnd.android.package-archive", next.getType());
                installs++;
            }
        }
        assertEquals(1, installs);
    }

    @Test
    public void aVoiceNoteAloneIsPostedWithItsRecording() throws Exception {
        // Recording and storage permissions are granted before the screen opens, so the record
        // button's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.signIn(1);
        SuggestionActivity activity = open(MeTabTest.meTab(), R.id.suggestion_linear, SuggestionActivity.class);
        int before = Backend.start().store.table("opinions").size();
        activity.findViewById(R.id.record_img_begin).performClick();
        // the microphone is the device's part: the recorder's file where it writes it
        File recorded = new File(Environment.getExternalStorageDirectory(), "suggestionrecord/aaa.3gp");
        // The file at the recorder's path gets a 4000 ms header from SpaceVideoTest.recording,
        // which matches the 4-second duration asserted after finishing.
        Files.write(recorded.toPath(), SpaceVideoTest.recording(4000));
        // Advances the paused main looper by just over 4000 ms, so any delayed messages due within
        // the recording's length run before finish is pressed.
        ShadowLooper.idleMainLooper(4050, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.record_img_finish).performClick();
        assertEquals("4", ((TextView) activity.findViewById(R.id.record_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_play_begin).getVisibility());

        activity.findViewById(R.id.commit).performClick();
        Backend.deliver();
        assertEquals(before + 1, Backend.start().store.table("opinions").size());
        String url = Backend.start().store.table("opinions").get(before).get("opinion_file_url").getAsString();
        // With no text at all, the commit still adds a row, and its file url ends with the
        // recording's .3gp extension.
        assertTrue(url, url.endsWith(".3gp"));
        assertEquals("感谢您的热心反馈，我们将尽快给您回复！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
