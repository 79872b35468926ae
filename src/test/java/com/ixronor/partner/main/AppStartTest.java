/*
 * Checks that the app's launcher entry opens MainActivity on the home tab and that each bottom tab
 * then shows exactly one of the app's fragments. launcherIntent is shared with other tests so they
 * start MainActivity just as a launcher would.
 */
package com.ixronor.partner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixronor.partner.R;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.main.fragment.DynamicListFragment;
import com.ixronor.partner.main.fragment.HomeFragment;
import com.ixronor.partner.main.fragment.MessageFragment;
import com.ixronor.partner.main.fragment.UserCenterFragment;
import com.ixronor.partner.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The intent a launcher sends: the app's own launcher entry. */
    public static Intent launcherIntent() {
        // Resolves the launch intent from the package manager's view of the manifest, then returns
        // a copy so callers can change it without touching the resolved one.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return new Intent(intent);
    }

    private static List<Class<?>> shown(MainActivity activity) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments that are added, not hidden and from the app's own package count, so
            // fragments from other packages never appear in the list.
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getClass().getName().startsWith("com.ixronor")) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    @Test
    public void launcherOpensHomeTabAndEachTabShowsItsFragment() {
        Backend.start();
        Intent intent = launcherIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Backend.deliver();
        assertEquals(List.of(HomeFragment.class), shown(activity));

        // The two arrays pair by index; the last tab goes back home, so the loop ends on
        // HomeFragment again.
        int[] tabs = {R.id.tv_healthcare, R.id.tv_message, R.id.tv_mycenter, R.id.tv_lookworid};
        Class<?>[] fragments = {DynamicListFragment.class, MessageFragment.class, UserCenterFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            Backend.deliver();
            assertEquals(List.of(fragments[i]), shown(activity));
        }
        assertTrue(activity.findViewById(R.id.container).isShown());
    }
}
