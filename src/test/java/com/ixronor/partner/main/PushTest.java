/*
 * Sends the broadcast JPush delivers when a notification is opened and checks which screen the app
 * then starts, chosen by the type in the notification's JSON extras and by whether a user is
 * signed in. Each open() call broadcasts one such intent and takes the single activity it started.
 * One test also checks that launching with notifications disabled turns the stored redparcel
 * setting off.
 */
package com.ixronor.partner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixronor.partner.Utiils.CommonUtils;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.blinddate.activity.MyAnswerActivity;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.DoctorActivity;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.notice.activity.NoticeActivity;
import com.ixronor.partner.parcel.ParcelActivity;
import com.ixronor.partner.support.Backend;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Push notifications through the JPush stand-in's broadcasts to MyReciver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void reset() {
        // Clears the static login and tab state a test leaves behind.
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        AppConfig.isFirstRun = true;
        AppConfig.currentTab = 0;
    }

    /** Broadcasts what JPush sends when the user opens a notification, and returns the screen it started. */
    private static Intent open(String extras) {
        Application app = RuntimeEnvironment.getApplication();
        // Package and category are both the app's own so the broadcast reaches the app's receiver;
        // the extras carry the JSON the receiver reads.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(push);
        // Runs the receiver, which is dispatched on the main looper.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each open() sees only what its
        // own broadcast started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationRoutesByTypeWhenLoggedIn() {
        // Signed in as user 21, each type routes to its own screen.
        Backend.signIn(21);
        Intent official = open("{\"type\":\"1\"}");
        assertEquals(NoticeActivity.class.getName(), official.getComponent().getClassName());
        assertEquals(1, official.getIntExtra("type", 0));
        // The start comes from a receiver, not an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((official.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(4, open("{\"type\":\"4\"}").getIntExtra("type", 0));
        assertEquals(ParcelActivity.class.getName(), open("{\"type\":\"2\"}").getComponent().getClassName());
        assertEquals(DoctorActivity.class.getName(), open("{\"type\":\"3\"}").getComponent().getClassName());
        Intent answer = open("{\"type\":\"5\",\"myMarriageSeekingId\":\"37\"}");
        assertEquals(MyAnswerActivity.class.getName(), answer.getComponent().getClassName());
        // myMarriageSeekingId arrives as the string 37 and is passed on as the int extra marryid;
        // the default 1 makes a missing extra fail.
        assertEquals(37, answer.getIntExtra("marryid", 1));
        assertTrue((answer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An unknown type, 9, falls back to the main screen.
        assertEquals(MainActivity.class.getName(), open("{\"type\":\"9\"}").getComponent().getClassName());
    }

    @Test
    public void openedNotificationWithoutLoginOpensTheApp() {
        // Logged out, even types that would open a notice or an answer open the main screen.
        assertEquals(MainActivity.class.getName(), open("{\"type\":\"1\"}").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), open("{\"type\":\"5\",\"myMarriageSeekingId\":\"37\"}").getComponent().getClassName());
    }

    @Test
    public void disabledNotificationsTurnTheRedParcelSoundOff() {
        Context app = RuntimeEnvironment.getApplication();
        // Starts with the setting on, then disables notifications before the app launches.
        CommonUtils.saveConfig(app, "redparcel", "1");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        HomeTabTest.launch();
        // The launch found notifications disabled and stored the setting as off.
        assertEquals("0", CommonUtils.getConfig(app, "redparcel"));
    }
}
