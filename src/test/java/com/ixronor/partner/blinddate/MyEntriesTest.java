package com.ixronor.partner.blinddate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.MyAnswerActivity;
import com.ixronor.partner.blinddate.activity.MyMarrySeekActivity;
import com.ixronor.partner.blinddate.activity.UpdateFirstActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My entries with their answers (the new-answers dot, reading marks them read) and closing an entry. */
@RunWith(RobolectricTestRunner.class)
public class MyEntriesTest {

    @After
    public void reset() {
        Screens.reset();
    }

    @Test
    public void newAnswerShowsTheDotAndIsListedAndMarkedReadForTheOwner() {
        BackendServer server = Backend.start();
        JsonObject answer = new JsonObject();
        answer.addProperty("recruitment_id", server.store.nextId());
        answer.addProperty("my_marriage_seeking_id", 104);
        answer.addProperty("owner_user_id", 22);
        answer.addProperty("user_id", 23);
        answer.addProperty("user_name", "赵淑芬");
        answer.addProperty("user_head_portrait", "");
        answer.addProperty("whether_reply", 2);
        answer.addProperty("whether_read", 1);
        answer.addProperty("recruitment_content", server.url() + "/files/voice.3gp");
        answer.addProperty("voice_length", 5);
        answer.addProperty("where_location", "广州");
        answer.addProperty("phone_number", "13900000023");
        answer.addProperty("establish_time", System.currentTimeMillis());
        answer.add("recruitmentUserPhoto", new com.google.gson.JsonArray());
        server.store.table("recruitments").add(answer);
        Backend.signIn(22);

        BlindDateActivity browse = Screens.blindDate();
        assertEquals(View.VISIBLE, browse.findViewById(R.id.blinddate_red).getVisibility());
        assertEquals("我的", ((TextView) browse.findViewById(R.id.my_blinddate)).getText().toString());
        browse.findViewById(R.id.my_blinddate).performClick();
        MyMarrySeekActivity mine = Screens.start(browse, MyMarrySeekActivity.class);
        ViewPager pager = mine.findViewById(R.id.recycle_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false); // 104, the older one
        View page = Screens.current(pager);
        assertEquals("+1", ((TextView) page.findViewById(R.id.yingzheng_count)).getText().toString());
        page.findViewById(R.id.yingzheng).performClick();
        MyAnswerActivity answers = Screens.start(mine, MyAnswerActivity.class);
        ListView list = answers.<com.ixronor.partner.view.XRefreshLoadmoreListView>findViewById(R.id.xrefresh).getListView();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(2, answer.get("whether_read").getAsInt());
        answer.addProperty("whether_read", 2);
    }

    @Test
    public void closingMyEntryHidesItFromBrowsingAndTheListReloads() {
        BackendServer server = Backend.start();
        Backend.signIn(23);
        BlindDateActivity browse = Screens.blindDate();
        int shown = browse.<ViewPager>findViewById(R.id.recycle_viewpager).getAdapter().getCount();
        browse.findViewById(R.id.my_blinddate).performClick();
        MyMarrySeekActivity mine = Screens.start(browse, MyMarrySeekActivity.class);
        Screens.current(mine.findViewById(R.id.recycle_viewpager)).findViewById(R.id.blinddate_update_tv).performClick();
        UpdateFirstActivity update = Screens.start(mine, UpdateFirstActivity.class);
        update.findViewById(R.id.close_marry).performClick();
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertTrue(update.isFinishing());
        JsonObject entry = server.store.find("marriage_seekings", "my_marriage_seeking_id", "103");
        assertEquals(2, entry.get("seeking_status").getAsInt());

        // back on the browse screen: it resumes and reloads
        Screens.controller(browse).pause().resume();
        Backend.deliver();
        assertEquals(shown - 1, browse.<ViewPager>findViewById(R.id.recycle_viewpager).getAdapter().getCount());
        entry.addProperty("seeking_status", 1);
    }
}
