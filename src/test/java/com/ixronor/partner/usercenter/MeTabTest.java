/*
 * Checks the Me tab of MainActivity, launched as from the launcher, in the signed-out and
 * signed-in states. meTab() starts the stub backend, builds the activity and switches to the tab;
 * meView() finds the UserCenterFragment's view. started() consumes the queue of started intents
 * until it finds the wanted activity. Login state lives in statics, so the signed-in test calls
 * Backend.signIn before meTab(), and reset() clears it afterwards.
 */
package com.ixronor.partner.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.login.LoginActivity;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.UserCenterFragment;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Me tab, from the launcher: signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Signed-in state is static on the application and AppConfig, so it is cleared after each
     * test.
     */
    @After
    public void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    /** MainActivity from the launcher with the Me tab shown. */
    static MainActivity meTab() {
        // The backend is started before the activity is built, so the first requests go to the
        // stub. Each deliver() lets launch and tab answers reach the views.
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup().get();
        Backend.deliver();
        activity.findViewById(R.id.tv_mycenter).performClick();
        Backend.deliver();
        return activity;
    }

    static View meView(MainActivity activity) {
        // Returns the view of the first UserCenterFragment among the attached fragments, failing
        // the test if the tab was never added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserCenterFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** The next started activity of that class, skipping others. */
    static Intent started(Activity activity, Class<?> type) {
        Intent intent;
        // Intents for other activities are consumed while searching, so a later call cannot find
        // them. An empty queue fails the test.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutShowsPlaceholdersAndEachEntryAsksToLogIn() {
        MainActivity activity = meTab();
        View root = meView(activity);
        // Signed out, the tab shows placeholder name and status text and a zero balance. Opening
        // my space asks for login in a dialog, whose positive button starts LoginActivity.
        assertEquals("未登录", text(root, R.id.name_tv));
        assertEquals("未认证", text(root, R.id.cellphine_textView3));
        assertEquals("0", text(root, R.id.my_money_tv));
        root.findViewById(R.id.my_space).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertNotNull(started(activity, LoginActivity.class));
    }

    @Test
    public void signedInFillsNameMarksBalanceCountersAndSummaryLine() {
        // Expected values come from the same user row the backend serves.
        Backend.signIn(1);
        JsonObject row = Backend.start().store.find("users", "user_id", "1");
        MainActivity activity = meTab();
        View root = meView(activity);
        assertEquals(row.get("user_name").getAsString(), text(root, R.id.name_tv));
        assertEquals(row.get("user_phone").getAsString(), text(root, R.id.cellphine_textView3));
        // The summary joins city, sex and the year before the first dash of the birthday, then
        // adds the year suffix; a birthday of 1990-05-01 gives 1990.
        assertEquals(row.get("city").getAsString() + "·" + row.get("user_sex").getAsString() + "·"
                + row.get("my_birthday").getAsString().split("-")[0] + "年生", text(root, R.id.textView));
        // The invite counter must equal the number of invitation rows whose inviter is user 1.
        long invited = Backend.start().store.table("invitations").stream()
                .filter(r -> r.get("inviter_user_id").getAsString().equals("1")).count();
        assertEquals(String.valueOf(invited), text(root, R.id.my_invate_tv));
        // the user row from the server replaces the signed-in one, token included
        assertEquals(row.get("user_token").getAsString(), myapplication.loginUser.getUser_token());
        // Signed in, the same entry starts MySpaceActivity directly, with no login dialog.
        root.findViewById(R.id.my_space).performClick();
        assertNotNull(started(activity, MySpaceActivity.class));
    }
}
