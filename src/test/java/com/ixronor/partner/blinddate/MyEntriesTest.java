/*
 * Tests a signed-in user's own entries against the backend replacement. An unread answer should
 * light the dot on the browse screen, be listed for the owner and be marked read. The answers list
 * should refresh on a pull down and load more. Closing an entry should hide it from browsing, and
 * editing an entry through its three update screens should save and read back correctly. The tests
 * change rows of the shared server store in place, and each one restores them, in a finally block
 * or at its end, because later tests read the same rows.
 */
package com.ixronor.partner.blinddate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.MyAnswerActivity;
import com.ixronor.partner.blinddate.activity.MyMarrySeekActivity;
import com.ixronor.partner.blinddate.activity.UpdateFirstActivity;
import com.ixronor.partner.blinddate.activity.UpdateDetailActivity;
import com.ixronor.partner.blinddate.activity.UpdateRequestActivity;
import com.ixronor.partner.blinddate.activity.BlinddateDetailActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My entries with their answers (the new-answers dot, reading marks them read) and closing an entry. */
@RunWith(RobolectricTestRunner.class)
public class MyEntriesTest {

    @After
    public void reset() {
        Screens.reset();
    }

    @Test
    public void newAnswerShowsTheDotAndIsListedAndMarkedReadForTheOwner() throws Exception {
        BackendServer server = Backend.start();
        // Built by hand for entry 104, owned by user 25, with whether_read 1 so it counts as new
        // for the owner.
        JsonObject answer = new JsonObject();
        answer.addProperty("recruitment_id", server.store.nextId());
        answer.addProperty("my_marriage_seeking_id", 104);
        answer.addProperty("owner_user_id", 25);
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
        // Signing in after the row is added means the browse screen's first load already sees the
        // new answer.
        Backend.signIn(25);

        BlindDateActivity browse = Screens.blindDate();
        assertEquals(View.VISIBLE, browse.findViewById(R.id.blinddate_red).getVisibility());
        // For the owner the button reads 我的, whereas BrowseTest expects 发布 for user 1.
        assertEquals("我的", ((TextView) browse.findViewById(R.id.my_blinddate)).getText().toString());
        browse.findViewById(R.id.my_blinddate).performClick();
        MyMarrySeekActivity mine = Screens.start(browse, MyMarrySeekActivity.class);
        ViewPager pager = mine.findViewById(R.id.recycle_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false); // 104, the older one
        View page = Screens.current(pager);
        // The one unread answer shows as "+1" on its entry's page.
        assertEquals("+1", ((TextView) page.findViewById(R.id.yingzheng_count)).getText().toString());
        page.findViewById(R.id.yingzheng).performClick();
        MyAnswerActivity answers = Screens.start(mine, MyAnswerActivity.class);
        ListView list = answers.<com.ixronor.partner.view.XRefreshLoadmoreListView>findViewById(R.id.xrefresh).getListView();
        // Header and footer views are subtracted, so only answer rows are counted.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The same JsonObject that was added to the store is checked, so listing the answers has
        // marked it read there.
        assertEquals(2, answer.get("whether_read").getAsInt());
        answer.addProperty("whether_read", 2);

        java.util.List<JsonObject> newer = new java.util.ArrayList<>();
        for (int i = 1; i <= 10; i++) { // ten newer answers: a pull down shows them and load-more the first again
            JsonObject next = answer.deepCopy();
            next.addProperty("recruitment_id", server.store.nextId());
            // Each copy is i seconds newer than the original, so all ten sort above it.
            next.addProperty("establish_time", answer.get("establish_time").getAsLong() + i * 1000L);
            newer.add(next);
        }
        server.store.table("recruitments").addAll(newer);
        try {
            // A pull down reloads the first page, which holds ten rows, all of them the new
            // copies.
            com.ixronor.partner.notice.MessagesTest.pullDown(answers.findViewById(R.id.xrefresh));
            assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
            ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
            Backend.deliver();
            assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        } finally {
            // The copies are removed even when an assertion fails, so later tests see the store as
            // it was; the original answer row stays.
            server.store.table("recruitments").removeAll(newer);
        }
    }

    @Test
    public void closingMyEntryHidesItFromBrowsingAndTheListReloads() {
        BackendServer server = Backend.start();
        // User 23's entry is 103, the one Screens.editMyEntry opens, as the lookup below shows.
        Backend.signIn(23);
        BlindDateActivity browse = Screens.blindDate();
        int shown = browse.<ViewPager>findViewById(R.id.recycle_viewpager).getAdapter().getCount();
        UpdateFirstActivity update = Screens.editMyEntry(browse);
        update.findViewById(R.id.close_marry).performClick();
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the dialog's positive button sends the close request.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.deliver();
        assertTrue(update.isFinishing());
        JsonObject entry = server.store.find("marriage_seekings", "my_marriage_seeking_id", "103");
        // A closed entry has seeking_status 2, which open() in BrowseTest leaves out.
        assertEquals(2, entry.get("seeking_status").getAsInt());

        // back on the browse screen: it resumes and reloads
        Screens.controller(browse).pause().resume();
        Backend.deliver();
        // One page fewer after the reload, since the closed entry is no longer open.
        assertEquals(shown - 1, browse.<ViewPager>findViewById(R.id.recycle_viewpager).getAdapter().getCount());
        // Reopens entry 103 for later tests that expect it among the open entries.
        entry.addProperty("seeking_status", 1);
    }

    @Test
    public void editingMyEntryThroughTheThreeStepsIsSavedAndReadBackInItsDetail() {
        BackendServer server = Backend.start();
        // Entry 101 belongs to user 24. The deep copy lets the finally block restore every field.
        JsonObject entry = server.store.find("marriage_seekings", "my_marriage_seeking_id", "101");
        JsonObject before = entry.deepCopy();
        Backend.signIn(24);
        BlindDateActivity browse = Screens.blindDate();
        UpdateFirstActivity first = Screens.editMyEntry(browse);
        first.findViewById(R.id.nextandcommit).performClick();
        UpdateDetailActivity detail = Screens.start(first, UpdateDetailActivity.class);
        // The detail step is filled from the entry's stored birth year and family list before any
        // change.
        assertEquals("1958", ((TextView) detail.findViewById(R.id.publish_birthday_tv)).getText().toString());
        assertEquals("儿子,女儿", ((TextView) detail.findViewById(R.id.publish_memberOfFamily_tv)).getText().toString());
        ((android.widget.EditText) detail.findViewById(R.id.publish_weight_tv)).setText("56");
        detail.findViewById(R.id.publish_memberOfFamily).performClick();
        View family = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.GridLayout) family.findViewById(R.id.gridlayout)).getChildAt(5).performClick(); // 姐妹
        family.findViewById(R.id.commit).performClick();
        detail.findViewById(R.id.publish_memberOfFamily).performClick(); // opened again, closed without a choice
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        detail.findViewById(R.id.nextandcommit).performClick();
        UpdateRequestActivity request = Screens.start(detail, UpdateRequestActivity.class);
        // The request step is filled from the entry's saved requirements.
        assertEquals("1950~1960", ((TextView) request.findViewById(R.id.publish_birthday_tv)).getText().toString());
        // The height requirement 150-160cm chosen here appears in the requirement line checked
        // below.
        Screens.choose(request, R.id.publish_high, "150-160cm");
        request.findViewById(R.id.nextandcommit).performClick();
        Backend.deliver();

        try {
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            // A successful save finishes all three update screens.
            assertTrue(request.isFinishing() && detail.isFinishing() && first.isFinishing());
            // There is still one entry for user 24, so the edit updated the row rather than adding
            // one.
            assertEquals(1, server.store.table("marriage_seekings").stream()
                    .filter(row -> row.get("user_id").getAsInt() == 24).count());
            // The entry's two photos stay attached after the edit.
            assertEquals(2, entry.getAsJsonArray("marriageSeekingUserPhoto").size());
            assertEquals("儿子,女儿,姐妹", entry.get("member_of_family").getAsString()); // the list the display splits on ","

            Screens.controller(browse).pause().resume();
            Backend.deliver();
            Screens.card(browse, 101).findViewById(R.id.blinddate_detail).performClick();
            BlinddateDetailActivity shown = Screens.start(browse, BlinddateDetailActivity.class);
            assertEquals("女·160cm·56kg", ((TextView) shown.findViewById(R.id.blinddate_measurements)).getText().toString());
            // The display joins the stored comma list with full-width commas.
            assertEquals("家有：儿子，女儿，姐妹", ((TextView) shown.findViewById(R.id.blinddate_family_member)).getText().toString());
            assertEquals("要求：出生年份1950~1960，学历高中以上，身高150-160cm，户籍不限。身体健康，性格开朗。",
                    ((TextView) shown.findViewById(R.id.blinddate_requstion)).getText().toString());
        } finally {
            // Removes every key and adds back the copy's fields, restoring the row in place.
            // Iterating over a copy of keySet avoids changing the set while looping.
            for (String key : new java.util.ArrayList<>(entry.keySet())) {
                entry.remove(key);
            }
            before.entrySet().forEach(field -> entry.add(field.getKey(), field.getValue()));
        }
    }

    @Test
    public void handWrittenEntryKeepsItsHandPhotoWhenTheWrittenStepWasLookedAtFirst() {
        BackendServer server = Backend.start();
        JsonObject entry = server.store.find("marriage_seekings", "my_marriage_seeking_id", "101");
        JsonObject before = entry.deepCopy();
        // Mode 2 and a phone number mark the entry as hand-written, and the second photo gets type
        // 2, the hand-photo type counted below.
        entry.addProperty("marriage_seeking_mode", 2);
        entry.addProperty("phone_number", "13900000024");
        entry.getAsJsonArray("marriageSeekingUserPhoto").get(1).getAsJsonObject().addProperty("marriage_seeking_user_photo_type", 2);
        Backend.signIn(24);
        try {
            BlindDateActivity browse = Screens.blindDate();
            UpdateFirstActivity first = Screens.editMyEntry(browse);
            // Looking at the written step first and then returning to the hand photo must not drop
            // that photo on submit.
            first.findViewById(R.id.publish_writeinfo).performClick();
            first.findViewById(R.id.nextandcommit).performClick(); // 下一步, then back
            first.findViewById(R.id.publish_handphoto).performClick();
            first.findViewById(R.id.nextandcommit).performClick(); // 提交
            Backend.deliver();
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            int handPhotos = 0;
            for (com.google.gson.JsonElement photo : entry.getAsJsonArray("marriageSeekingUserPhoto")) {
                handPhotos += photo.getAsJsonObject().get("marriage_seeking_user_photo_type").getAsInt() == 2 ? 1 : 0;
            }
            // Exactly one type 2 photo remains after the save.
            assertEquals(1, handPhotos);
        } finally {
            for (String key : new java.util.ArrayList<>(entry.keySet())) {
                entry.remove(key);
            }
            before.entrySet().forEach(field -> entry.add(field.getKey(), field.getValue()));
        }
    }
}
