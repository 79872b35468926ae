/*
 * Checks server rules through the matchmaking screens. Types a user has already published are left
 * out of the type list, and a type published from elsewhere in the meantime is refused on commit.
 * The browse filter keeps only entries inside both the year range and the height band, also before
 * any location fix. The filter helper opens the selection screen from the exact intent the browse
 * screen started, drives its wheels and list popup, and passes its result code and intent back by
 * hand with receiveResult. Screens.reset and the captured located city put the static state back
 * after each test.
 */
package com.ixronor.partner.blinddate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.MyMarrySeekActivity;
import com.ixronor.partner.blinddate.activity.PublishMarryActivity;
import com.ixronor.partner.blinddate.activity.SelectionActivity;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;
import com.ixronor.partner.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The server's rules the matchmaking jobs rest on: one entry per user and type; the year range and height filters, before a location fix. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * After every test: clears the sign-in flags and restores the city captured when the instance
     * was built, since AppConfig is static.
     */
    @After
    public void reset() {
        Screens.reset();
        AppConfig.locatedCity = located;
    }

    private final String located = AppConfig.locatedCity;

    @Test
    public void aTypeTheUserHasPublishedIsNotOfferedAndIsRefusedOncePublishedMeanwhile() {
        BackendServer server = Backend.start();
        Backend.signIn(25); // has types 1 and 3
        BlindDateActivity browse = Screens.blindDate();
        browse.findViewById(R.id.my_blinddate).performClick();
        MyMarrySeekActivity mine = Screens.start(browse, MyMarrySeekActivity.class);
        mine.findViewById(R.id.my_blinddate).performClick();
        PublishMarryActivity publish = Screens.start(mine, PublishMarryActivity.class);
        publish.findViewById(R.id.publish_type).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView types = popup.findViewById(R.id.listview);
        // Only two types are offered to user 25, whose types 1 and 3 are already published.
        assertEquals(2, types.getAdapter().getCount());
        Screens.item(types, 0);
        assertEquals("女士征婚·寻老伴", ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.content)).getText().toString());

        // published from another phone in the meantime: picking it is refused
        JsonObject other = server.store.find("marriage_seekings", "my_marriage_seeking_id", "104").deepCopy();
        other.addProperty("my_marriage_seeking_id", server.store.nextId());
        other.addProperty("marriage_seeking_type", 2);
        server.store.table("marriage_seekings").add(other);
        try {
            popup.findViewById(R.id.commit).performClick();
            Backend.deliver();
            assertEquals("你已发布过该类型，请勿重复发布", ShadowToast.getTextOfLatestToast());
            // The refused type is not kept: the type label stays empty.
            assertEquals("", ((TextView) publish.findViewById(R.id.publish_type_tv)).getText().toString());
        } finally {
            // Removes the added copy even if an assertion failed, so other tests see the table as
            // seeded.
            server.store.table("marriage_seekings").remove(other);
        }
    }

    @Test
    public void filterBeforeALocationFixThatFindsNothingShowsNoDataThenYearsAndHeightKeepOnlyEntriesInBoth() {
        Backend.freshInstall(); // no location fix yet
        Backend.start();
        BlindDateActivity browse = Screens.blindDate();
        filter(browse, 16, 16, null); // 1960~1960: no entry
        assertEquals(View.VISIBLE, browse.findViewById(R.id.nodata).getVisibility());
        Screens.layOut(browse.getWindow().getDecorView());

        filter(browse, 26, 16, "150-160cm"); // 1950~1960
        // 101 (1958, 160 cm) only: 103 (1962, 158 cm) is out of the years, 102 and 104 (1955, 172 cm) out of the heights
        assertEquals(View.GONE, browse.findViewById(R.id.nodata).getVisibility());
        assertEquals("/1", ((TextView) browse.findViewById(R.id.total_tv)).getText().toString());
        // page lays the pager out and fails unless a shown page has 李秀兰 as its name line.
        Screens.page(browse.findViewById(R.id.recycle_viewpager), "李秀兰");
    }

    /** 筛选 → the years (wheel turns from the newest) and a height, 确定, the result back on the browse screen. */
    private static void filter(BlindDateActivity browse, int from, int to, String height) {
        browse.findViewById(R.id.selection_tv).performClick();
        // The exact intent the browse screen started is used to build the selection screen, and
        // later to route the result back.
        Intent sent = Screens.next(browse, SelectionActivity.class);
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class, sent).setup().get();
        Backend.deliver();
        // With no location fix the city row starts empty.
        assertEquals("", ((TextView) selection.findViewById(R.id.selection_city_tv)).getText().toString());
        selection.findViewById(R.id.selection_birthday).performClick();
        View years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Wheel turns count from the newest year, so 16 and 16 give 1960~1960, and 26 then 16 give
        // 1950~1960.
        Screens.turn(years.findViewById(R.id.wheel_view_wv), from);
        Screens.turn(years.<WheelView>findViewById(R.id.wheel_view_wv1), to);
        years.findViewById(R.id.commit).performClick();
        // A null height leaves the height unset, so only the years filter applies.
        if (height != null) {
            Screens.choose(selection, R.id.selection_height, height);
        }
        selection.findViewById(R.id.commit).performClick();
        shadowOf(browse).receiveResult(sent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        Backend.deliver();
    }
}
