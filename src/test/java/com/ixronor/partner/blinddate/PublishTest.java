/*
 * Drives the matchmaking publish flow end to end in Robolectric against the stub backend, then
 * checks the stored entry and what the browse and mine screens show. Each test reaches the browse
 * screen through Screens.blindDate and signs in user 1. It walks the publish screens by clicks,
 * popups and pickers, calling Backend.deliver after each action that sends a request so the
 * response has arrived before the next step. Entries a test creates are removed from the store's
 * marriage_seekings table at the end, so the open count seen by other tests is left as it was. The
 * located city is set per test and put back in the After hook.
 */
package com.ixronor.partner.blinddate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridLayout;
import android.widget.EditText;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.MyMarrySeekActivity;
import com.ixronor.partner.blinddate.activity.PublishMarryActivity;
import com.ixronor.partner.blinddate.activity.PusblishMarryRequstActivity;
import com.ixronor.partner.blinddate.activity.PublishDetailActivity;
import com.ixronor.partner.blinddate.activity.OtherRequestActivity;
import com.ixronor.partner.blinddate.activity.OccupationActivity;
import com.ixronor.partner.blinddate.activity.AdvantageActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Publishing an entry with a hand-written photo; the browse list reloads with it. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Runs after every test: Screens.reset clears the signed-in user and the flags, and the
     * captured city is put back, because these AppConfig fields are static and outlive the test.
     */
    @After
    public void reset() {
        Screens.reset();
        com.ixronor.partner.config.AppConfig.locatedCity = located;
    }

    /**
     * Read when JUnit builds the test instance, before any test body writes AppConfig.locatedCity,
     * so reset restores the value the run started with.
     */
    private final String located = com.ixronor.partner.config.AppConfig.locatedCity;

    /** Takes a photo for the slot whose view was clicked: popup → camera → crop → upload. */
    static void photo(Activity screen, int slot) {
        // The slot click opens a popup, found as the application's latest popup window; tapping
        // its camera entry makes the screen start the camera intent.
        screen.findViewById(slot).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.camera).performClick();
        // The camera intent is never run: a picture is written where the screen reads the camera
        // output (output_image.jpg in the external cache), then RESULT_OK is fed back, and the
        // screen goes on to start a crop intent.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Screens.picture(new File(screen.getExternalCacheDir(), "output_image.jpg"));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The crop target is read from the crop intent's EXTRA_OUTPUT uri, so the picture lands
        // wherever the screen asked for it; the crop result then leads to the upload, whose
        // response deliver lets arrive.
        Screens.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Backend.deliver();
    }

    @Test
    public void handWrittenEntryWithAPhotoIsPublishedAndShownInTheList() {
        // Granted before any screen opens, since the photo steps use the camera and write picture
        // files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.ixronor.partner.config.AppConfig.locatedCity = "上海"; // the located city
        BackendServer server = Backend.start();
        Backend.signIn(1);
        BlindDateActivity browse = Screens.blindDate();
        // Open entries on the server before publishing; the assertions below expect exactly one
        // more afterwards.
        int before = BrowseTest.open(server).size();
        browse.findViewById(R.id.my_blinddate).performClick();
        PublishMarryActivity publish = Screens.start(browse, PublishMarryActivity.class);

        publish.findViewById(R.id.publish_type).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup content is measured and laid out at 720x1280 so the ListView has rows before
        // item 0 is clicked.
        Screens.layOut(types.getContentView());
        shadowOf((ListView) types.getContentView().findViewById(R.id.listview)).performItemClick(0);
        types.getContentView().findViewById(R.id.commit).performClick();
        Backend.deliver();
        photo(publish, R.id.photo_marry1);
        // Picks the hand-written mode, whose photo goes into the hand_photo slot; the stored entry
        // later has mode 2, and the photo taken second is stored second with photo type 2.
        publish.findViewById(R.id.publish_handphoto).performClick();
        photo(publish, R.id.hand_photo);
        // In this mode nextandcommit publishes straight from the first screen, as the success
        // toast and the finishing check confirm.
        publish.findViewById(R.id.nextandcommit).performClick();
        Backend.deliver();

        assertEquals("发布成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
        // next drains the publish screen's started intents up to the mine screen and fails if that
        // screen was never started.
        Screens.next(publish, MyMarrySeekActivity.class);
        List<JsonObject> open = BrowseTest.open(server);
        assertEquals(before + 1, open.size());
        // Index 0 is the new entry because open entries come back newest first.
        JsonObject entry = open.get(0);
        assertEquals("1", entry.get("user_id").getAsString());
        assertEquals(2, entry.get("marriage_seeking_mode").getAsInt());
        JsonArray photos = entry.getAsJsonArray("marriageSeekingUserPhoto");
        assertEquals(2, photos.size());
        assertEquals(2, photos.get(1).getAsJsonObject().get("marriage_seeking_user_photo_type").getAsInt());

        // Pausing and resuming the kept controller makes the browse screen reload; total_tv then
        // reads "/" and the new count, e.g. "/6" when five were open before.
        Screens.controller(browse).pause().resume();
        Backend.deliver();
        assertEquals("/" + (before + 1), ((android.widget.TextView) browse.findViewById(R.id.total_tv)).getText().toString());
        // The new row is taken out of the stub store directly so later tests see the original open
        // count.
        server.store.table("marriage_seekings").remove(entry);
    }

    @Test
    public void writtenEntryThroughTheThreeStepsIsPublishedAndShownInMineAndBrowsing() {
        com.ixronor.partner.config.AppConfig.locatedCity = "上海";
        BackendServer server = Backend.start();
        Backend.signIn(1);
        BlindDateActivity browse = Screens.blindDate();
        int before = BrowseTest.open(server).size();
        browse.findViewById(R.id.my_blinddate).performClick();
        PublishMarryActivity first = Screens.start(browse, PublishMarryActivity.class);
        Screens.choose(first, R.id.publish_type, 0); // 男士征婚·寻老伴
        Backend.deliver();
        first.findViewById(R.id.nextandcommit).performClick(); // the written mode is the default

        // publish_sex_tv already reads 男 on arrival, matching type 0 picked on the first screen.
        PublishDetailActivity detail = Screens.start(first, PublishDetailActivity.class);
        assertEquals("男", ((TextView) detail.findViewById(R.id.publish_sex_tv)).getText().toString());
        Screens.choose(detail, R.id.publish_birthday, "1955");
        Screens.choose(detail, R.id.publish_high, "172");
        ((EditText) detail.findViewById(R.id.publish_weight_tv)).setText("70");
        Screens.choose(detail, R.id.publish_ismarried, "丧偶");
        Screens.choose(detail, R.id.publish_education, "本科");
        Screens.choose(detail, R.id.publish_monthlyIncome, "5000-8000元");
        Screens.choose(detail, R.id.publish_whetherHaveRoom, "有房");
        Screens.choose(detail, R.id.publish_whetherHaveCar, "无车");
        // Screens.city picks the province in listview1 and then the city in listview2; only the
        // city, 南京, ends up in census_register.
        Screens.city(detail, R.id.publish_censusRegister, "江苏省", "南京");
        detail.findViewById(R.id.publish_memberOfFamily).performClick();
        View family = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridLayout members = family.findViewById(R.id.gridlayout);
        members.getChildAt(2).performClick(); // 儿子
        members.getChildAt(3).performClick(); // 女儿
        family.findViewById(R.id.commit).performClick();
        // Reopening the family popup and dismissing it without commit must keep 儿子,女儿, as the
        // member_of_family assertion checks.
        detail.findViewById(R.id.publish_memberOfFamily).performClick(); // opened again, closed without a choice
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        detail.findViewById(R.id.publish_advantage).performClick();
        // tick builds the picker from the exact intent the detail screen started, ticks the named
        // boxes, commits and hands the result back.
        Screens.tick(detail, AdvantageActivity.class, "善良", "顾家");
        detail.findViewById(R.id.publish_occupation).performClick();
        Screens.tick(detail, OccupationActivity.class, "退休工人");
        detail.findViewById(R.id.nextandcommit).performClick();

        PusblishMarryRequstActivity request = Screens.start(detail, PusblishMarryRequstActivity.class);
        request.findViewById(R.id.publish_birthday).performClick();
        View years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.turn(years.findViewById(R.id.wheel_view_wv), 26); // from 1950
        Screens.turn(years.findViewById(R.id.wheel_view_wv1), 16); // to 1960
        years.findViewById(R.id.commit).performClick();
        Screens.choose(request, R.id.publish_high, "160-170cm");
        Screens.choose(request, R.id.publish_education, "高中以上");
        // A null city leaves the popup on 广东省's cities, so the province tab can be switched back
        // and another province picked.
        View cities = Screens.city(request, R.id.publish_censusRegister, "广东省", null);
        cities.findViewById(R.id.radio1).performClick(); // the province tab: back to the provinces
        assertEquals(View.VISIBLE, cities.findViewById(R.id.listview1).getVisibility());
        Screens.item(cities.findViewById(R.id.listview1), "浙江省");
        Screens.item(cities.findViewById(R.id.listview2), "杭州");
        request.findViewById(R.id.publish_other).performClick();
        Screens.tick(request, OtherRequestActivity.class, "不吸烟");
        request.findViewById(R.id.nextandcommit).performClick();
        Backend.deliver();

        assertEquals("发布成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(request.isFinishing() && detail.isFinishing() && first.isFinishing());
        List<JsonObject> open = BrowseTest.open(server);
        assertEquals(before + 1, open.size());
        JsonObject entry = open.get(0);
        // The finally removes the entry even when an assertion fails, keeping the store's open
        // count for later tests.
        try {
            assertEquals("1", entry.get("user_id").getAsString());
            assertEquals(1, entry.get("marriage_seeking_mode").getAsInt());
            assertEquals("男", entry.get("sex").getAsString());
            // All fields are joined with | so one assertion shows them together; choices from
            // lists are stored as ids (本科 as 4, 5000-8000元 as 3, 有房 as 1, 无车 as 2), while the
            // census city, family members and occupation are stored as text.
            assertEquals("1955|172|70|丧偶|4|3|1|2|南京|儿子,女儿|退休工人", String.join("|",
                    entry.get("particular_year").getAsString(), entry.get("stature").getAsString(),
                    entry.get("weight").getAsString(), entry.get("marital_status").getAsString(),
                    entry.get("education_id").getAsString(), entry.get("monthly_income_id").getAsString(),
                    entry.get("whether_have_room").getAsString(), entry.get("whether_have_car").getAsString(),
                    entry.get("census_register").getAsString(), entry.get("member_of_family").getAsString(),
                    entry.get("occupation").getAsString()));
            assertEquals("善良,顾家", entry.get("advantage").getAsString());
            JsonObject mate = entry.getAsJsonObject("mateSelection");
            // The two wheels give the range 1950~1960, and only 杭州 is stored for the census after
            // the province was switched from 广东省 to 浙江省.
            assertEquals("1950~1960|160-170cm|高中以上|杭州|不吸烟", String.join("|", mate.get("particular_year").getAsString(),
                    mate.get("stature").getAsString(), mate.get("education").getAsString(),
                    mate.get("census_register").getAsString(), mate.get("other_requirements").getAsString()));

            // browsing reloads with it (newest first), and 我的 lists it
            Screens.controller(browse).pause().resume();
            Backend.deliver();
            // card rebuilds the server's order (open rows, newest establish_time first), moves the
            // pager to that position and finds the page by the entry's user name.
            View card = Screens.card(browse, entry.get("my_marriage_seeking_id").getAsInt());
            // The card joins sex, height with cm and weight with kg using ·, and lists family
            // members after 家有： separated by a full-width comma.
            assertEquals("男·172cm·70kg", ((TextView) card.findViewById(R.id.blinddate_measurements)).getText().toString());
            assertEquals("家有：儿子，女儿", ((TextView) card.findViewById(R.id.blinddate_family_member)).getText().toString());
            assertEquals("我的", ((TextView) browse.findViewById(R.id.my_blinddate)).getText().toString());
            browse.findViewById(R.id.my_blinddate).performClick();
            MyMarrySeekActivity mine = Screens.start(browse, MyMarrySeekActivity.class);
            android.support.v4.view.ViewPager pager = mine.findViewById(R.id.recycle_viewpager);
            // One page only: user 1's new entry is the only one listed as theirs.
            assertEquals(1, pager.getAdapter().getCount());
            // The requirement line puts years, education, height and census in that order, then
            // the other requirements after a full stop.
            assertEquals("要求：1950~1960，学历高中以上，身高160-170cm，户籍杭州。不吸烟。",
                    ((TextView) Screens.current(pager).findViewById(R.id.blinddate_requstion)).getText().toString());
        } finally {
            server.store.table("marriage_seekings").remove(entry);
        }
    }

    @Test
    public void optionRowTappedWhenTheOptionsCouldNotLoadAsksToRetry() {
        com.ixronor.partner.config.AppConfig.locatedCity = "上海";
        Backend.signIn(1);
        BlindDateActivity browse = Screens.blindDate();
        browse.findViewById(R.id.my_blinddate).performClick();
        PublishMarryActivity first = Screens.start(browse, PublishMarryActivity.class);
        Screens.choose(first, R.id.publish_type, 0);
        first.findViewById(R.id.nextandcommit).performClick();
        com.ixronor.partner.config.AppConfig.baseUrl = "http://127.0.0.1:1/"; // no network: the options request fails
        PublishDetailActivity detail = Screens.start(first, PublishDetailActivity.class);
        detail.findViewById(R.id.publish_birthday).performClick();
        // The options request to the unreachable base url has failed, so tapping the birthday row
        // shows the retry toast.
        assertEquals("数据加载中，请稍后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The stub backend is started again at the end, after baseUrl was pointed at an
        // unreachable port.
        Backend.start();
    }
}
