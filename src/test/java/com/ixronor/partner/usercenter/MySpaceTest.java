/*
 * Checks MySpaceActivity, reached from the Me tab, and UserSpaceActivity, reached from a visitor
 * on it. mySpace() reuses MeTabTest's helpers to open the Me tab, tap my space and build the
 * started activity. Expected counts are read from the stub backend's store tables through rows().
 * Each test signs its user in first, and reset() clears that static login state.
 */
package com.ixronor.partner.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.usercenter.activity.MySpaceActivity;
import com.ixronor.partner.usercenter.activity.UserSpaceActivity;
import com.ixronor.partner.view.XRefreshLoadmoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** My space (album, visitors, photo upload) and another user's space, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MySpaceTest {

    /**
     * Login state is static, so it is cleared after each test.
     */
    @After
    public void reset() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
    }

    /**
     * The signed-in state must already be set, because meTab() only launches. The started intent
     * is turned into a real activity, and deliver() lets its album and visitor answers fill the
     * views.
     */
    static MySpaceActivity mySpace() {
        MainActivity main = MeTabTest.meTab();
        MeTabTest.meView(main).findViewById(R.id.my_space).performClick();
        MySpaceActivity activity = Robolectric.buildActivity(MySpaceActivity.class, MeTabTest.started(main, MySpaceActivity.class)).setup().get();
        Backend.deliver();
        return activity;
    }

    /**
     * Matches rows whose key, read as a string, equals value. A row without that key makes
     * getAsString fail on null.
     */
    private static List<JsonObject> rows(String table, String key, String value) {
        return Backend.start().store.table(table).stream()
                .filter(row -> row.get(key).getAsString().equals(value)).collect(Collectors.toList());
    }

    @Test
    public void mySpaceShowsAlbumCountAndVisitorsAndAVisitorOpensTheirSpace() {
        Backend.signIn(1);
        MySpaceActivity activity = mySpace();
        // The album counter is the number of album rows for user 1, wrapped in parentheses.
        assertEquals("(" + rows("user_albums", "user_id", "1").size() + ")",
                ((TextView) activity.findViewById(R.id.photos_number)).getText().toString());
        String visitors = ((TextView) activity.findViewById(R.id.visitor_tv)).getText().toString();
        assertTrue(visitors, visitors.contains("2"));
        // The first visitor's avatar opens the space of user 21.
        activity.findViewById(R.id.circle_image1).performClick();
        Intent intent = MeTabTest.started(activity, UserSpaceActivity.class);
        assertEquals(21, intent.getIntExtra("userid", 0));
        int visitsBefore = rows("visit_records", "user_id", "21").size();
        UserSpaceActivity space = Robolectric.buildActivity(UserSpaceActivity.class, intent).setup().get();
        Backend.deliver();
        assertEquals(Backend.start().store.find("users", "user_id", "21").get("user_name").getAsString(),
                ((TextView) space.findViewById(R.id.name_tv)).getText().toString());
        // the visit is recorded once per visitor and day
        Robolectric.buildActivity(UserSpaceActivity.class, intent).setup();
        Backend.deliver();
        List<JsonObject> visits = rows("visit_records", "user_id", "21");
        assertEquals(visitsBefore + 1, visits.size());
        assertEquals("1", visits.get(visits.size() - 1).get("visit_user_id").getAsString());
    }

    @Test
    public void photosPickedFromTheDeviceAreUploadedIntoTheAlbum() throws Exception {
        // User 91 is used because the test expects exactly the two uploaded photos afterwards, so
        // that user starts with an empty album.
        Backend.signIn(91);
        MySpaceActivity activity = mySpace();
        activity.findViewById(R.id.photos_linear).performClick();
        XRefreshLoadmoreListView list = activity.findViewById(R.id.xrefresh);
        // The list may wrap its adapter with header and footer views, so the wrapped adapter is
        // unwrapped to reach the album header at position 0.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        ViewGroup grid = adapter.getView(0, null, list).findViewById(R.id.gridlayout);
        // Storage permission is granted before the tap, so the picker is launched rather than a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.getChildAt(0).performClick();
        ProfileTest.latestPopup().getContentView().findViewById(R.id.photo_content).performClick();
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The picker is asked for up to 9 images. Its result returns two real files, which are
        // uploaded once deliver() runs.
        assertEquals(9, selector.getIntExtra("max_select_count", 0));
        String a = photo("a.jpg");
        String b = photo("b.jpg");
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new java.util.ArrayList<>(java.util.List.of(a, b))));
        Backend.deliver();
        assertEquals(2, rows("user_albums", "user_id", "91").size());
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.photos_number)).getText().toString());
    }

    private static String photo(String name) throws Exception {
        // Writes a 40 by 30 pixel JPEG at quality 80 into the app's cache directory and returns
        // its absolute path, the form the picker result carries.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }
}
