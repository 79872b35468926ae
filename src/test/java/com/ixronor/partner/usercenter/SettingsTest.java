package com.ixronor.partner.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.ixronor.partner.R;
import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.Utiils.LoginInfoStore;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Settings (red-parcel sound, font size, sign-out) and the suggestion screen, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("fontsize", 0).edit().clear().commit();
    }

    private static <T extends android.app.Activity> T open(MainActivity main, int entry, Class<T> type) {
        MeTabTest.meView(main).findViewById(entry).performClick();
        T activity = Robolectric.buildActivity(type, MeTabTest.started(main, type)).setup().get();
        Backend.deliver();
        return activity;
    }

    @Test
    public void redParcelSoundFontSizeAndSignOut() {
        Backend.signIn(1);
        LoginInfoStore.saveLoginInfo(RuntimeEnvironment.getApplication(), myapplication.loginUser);
        MainActivity main = MeTabTest.meTab();
        SettingsActivity settings = open(main, R.id.settings, SettingsActivity.class);
        // red-parcel sound: off after confirming
        Switch sound = settings.findViewById(R.id.switchs);
        sound.setChecked(true);
        sound.setChecked(false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertEquals("0", CommonUtils.getConfig(settings, "redparcel"));
        // font size: "big" is kept and applies to the next screen
        settings.findViewById(R.id.fontset).performClick();
        Intent fontIntent = MeTabTest.started(settings, FontSetActivity.class);
        FontSetActivity font = Robolectric.buildActivity(FontSetActivity.class, fontIntent).setup().get();
        font.findViewById(R.id.big).performClick();
        assertEquals(1.1f, font.getSharedPreferences("fontsize", Context.MODE_PRIVATE).getFloat("size", 0), 0.001);
        SuggestionActivity next = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        assertEquals(1.1f, next.getResources().getConfiguration().fontScale, 0.001);
        // sign-out: no user, no saved login, screens closed, back to MainActivity
        settings.findViewById(R.id.quit).performClick();
        assertNull(myapplication.loginUser);
        assertNull(LoginInfoStore.getLoginInfo(RuntimeEnvironment.getApplication()));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), MeTabTest.started(settings, MainActivity.class).getComponent().getClassName());
    }

    @Test
    public void suggestionRefusesEmptyTextAndPostsTheOpinion() {
        Backend.signIn(1);
        MainActivity main = MeTabTest.meTab();
        SuggestionActivity activity = open(main, R.id.suggestion_linear, SuggestionActivity.class);
        int before = Backend.start().store.table("opinions").size();
        activity.findViewById(R.id.commit).performClick();
        Backend.deliver();
        assertEquals(before, Backend.start().store.table("opinions").size());
        assertEquals("文字和语音不能全为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.suggestion_edit)).setText("字体再大一点");
        activity.findViewById(R.id.commit).performClick();
        Backend.deliver();
        assertEquals(before + 1, Backend.start().store.table("opinions").size());
        assertEquals("字体再大一点", Backend.start().store.table("opinions").get(before).get("opinion_content").getAsString());
        assertTrue(activity.isFinishing());
    }
}
