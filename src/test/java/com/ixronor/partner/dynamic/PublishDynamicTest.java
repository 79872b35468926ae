/*
 * Robolectric tests for publishing a photo post: they go from MainActivity's publish popup to the
 * photo publish screen, through the image picker and the place picker, and end by checking the
 * stored post and the opened detail. fromPublishPopup starts the flow, picture writes real image
 * files, and the place test passes the picker's result back by hand, since Robolectric does not
 * return results between activities it has built.
 */
package com.ixronor.partner.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.application.myapplication;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.dynamic.activity.DynamicDetailActivity;
import com.ixronor.partner.dynamic.activity.DynamicPositionActivity;
import com.ixronor.partner.dynamic.activity.PublishPhotoDynamicActivity;
import com.ixronor.partner.dynamic.bean.LocationBean;
import com.ixronor.partner.main.AppStartTest;
import com.ixronor.partner.main.activity.MainActivity;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class PublishDynamicTest {

    @After
    public void tearDown() {
        myapplication.loginUser = null;
        AppConfig.isLoggedIn = false;
        // Along with the sign-in fields, the location fields the tests can set are reset, using -1
        // for the coordinates.
        AppConfig.locatedCityFullName = null;
        AppConfig.locatedPoiName = null;
        AppConfig.latitude = -1;
        AppConfig.longitude = -1;
    }

    /** MainActivity's publish button, then the popup's entry with that id: the screen it starts. */
    static Intent fromPublishPopup(int entry) {
        Backend.start();
        // Location permissions are granted before MainActivity is built, so its setup can use
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppStartTest.launcherIntent()).setup().get();
        Backend.deliver();
        main.findViewById(R.id.publish_dynamic).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup entry is chosen by its view id, and the intent it starts is returned for the
        // caller to build.
        popup.getContentView().findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        file.getParentFile().mkdirs();
        // Writes a plain black PNG of the given size with ImageIO, so the screen reads a real file
        // with real dimensions.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void publishAPhotoPostFromThePickerOpensItsDetail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.signIn(1);
        Intent intent = fromPublishPopup(R.id.publish_photos);
        PublishPhotoDynamicActivity publish = Robolectric.buildActivity(PublishPhotoDynamicActivity.class, intent).setup().get();
        Backend.deliver();
        // Before any text is entered, the counter reads zero out of a 500-character limit.
        assertEquals("0/500字", ((TextView) publish.findViewById(R.id.suggestion_number)).getText().toString());

        publish.findViewById(R.id.grid_image1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_content).performClick();
        Intent picker = shadowOf(publish).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked for at most 9 images.
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> chosen = new ArrayList<>();
        // The two pictures differ in orientation, 64×48 and 48×64.
        chosen.add(picture("a.png", 64, 48).getPath());
        chosen.add(picture("b.png", 48, 64).getPath());
        // The picker's answer is fed back by hand as RESULT_OK, with the paths under
        // "select_result".
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // With two images chosen, the third grid slot becomes visible.
        assertTrue(publish.findViewById(R.id.grid_image3).isShown());

        ((EditText) publish.findViewById(R.id.dynamic_edit)).setText("晒晒照片");
        publish.findViewById(R.id.publish).performClick();
        Backend.deliver();
        // After publishing, the detail is opened with the new post's id, which the test uses to
        // look up the stored post.
        Intent detail = shadowOf(publish).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonObject post = Backend.start().store.find("dynamics", "myDynamicId", detail.getStringExtra("dynamicid"));
        assertEquals("晒晒照片", post.get("content").getAsString());
        assertEquals(2, post.getAsJsonArray("urlList").size());
        // Both chosen images are stored in urlList, and the first file has type 1.
        assertEquals(1, post.getAsJsonArray("urlList").get(0).getAsJsonObject().get("my_dynamic_file_type").getAsInt());
    }

    @Test
    public void pickANearbyPlaceOrSearchOne() {
        Backend.signIn(1);
        Intent intent = fromPublishPopup(R.id.publish_photos);
        // The extra deliver settles any answers left from MainActivity before the publish screen
        // is built.
        Backend.deliver();
        PublishPhotoDynamicActivity publish = Robolectric.buildActivity(PublishPhotoDynamicActivity.class, intent).setup().get();
        Backend.deliver();
        publish.findViewById(R.id.address_manager).performClick();
        Intent asked = shadowOf(publish).getNextStartedActivity();
        DynamicPositionActivity position = Robolectric.buildActivity(DynamicPositionActivity.class, asked).setup().get();
        Backend.deliver();
        ListView list = (ListView) position.findViewById(R.id.listview);
        // The list starts with an entry for not showing a place, then the city, then nearby
        // places.
        assertEquals("不展示位置", ((LocationBean) list.getItemAtPosition(0)).getAddressName());
        assertEquals("广州市", ((LocationBean) list.getItemAtPosition(1)).getAddressName());
        assertEquals("花城广场", ((LocationBean) list.getItemAtPosition(2)).getAddressName());
        // The count leaves out footer views: 22 entries in all.
        assertEquals(22, list.getAdapter().getCount() - list.getFooterViewsCount());

        ((EditText) position.findViewById(R.id.search_position)).setText("博物馆");
        Backend.deliver();
        LocationBean museum = (LocationBean) list.getItemAtPosition(2);
        assertEquals("广东省博物馆", museum.getAddressName());
        list.performItemClick(null, 2, 2);
        // Choosing a place finishes the picker with a result.
        assertTrue(position.isFinishing());
        // Robolectric does not route the picker's result to the publish screen, so its result code
        // and intent are copied over by hand.
        shadowOf(publish).receiveResult(asked, shadowOf(position).getResultCode(), shadowOf(position).getResultIntent());
        assertEquals("广东省博物馆", ((TextView) publish.findViewById(R.id.location_detail)).getText().toString());
    }
}
