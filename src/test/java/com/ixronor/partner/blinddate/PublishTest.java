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
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.MyMarrySeekActivity;
import com.ixronor.partner.blinddate.activity.PublishMarryActivity;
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

    @After
    public void reset() {
        Screens.reset();
        com.ixronor.partner.config.AppConfig.userPhone = located;
    }

    private final String located = com.ixronor.partner.config.AppConfig.userPhone;

    /** Takes a photo for the slot whose view was clicked: popup → camera → crop → upload. */
    static void photo(Activity screen, int slot) {
        screen.findViewById(slot).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Screens.picture(new File(screen.getExternalCacheDir(), "output_image.jpg"));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        Screens.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Backend.deliver();
    }

    @Test
    public void handWrittenEntryWithAPhotoIsPublishedAndShownInTheList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.ixronor.partner.config.AppConfig.userPhone = "上海"; // the located city
        BackendServer server = Backend.start();
        Backend.signIn(1);
        BlindDateActivity browse = Screens.blindDate();
        int before = BrowseTest.open(server).size();
        browse.findViewById(R.id.my_blinddate).performClick();
        PublishMarryActivity publish = Screens.start(browse, PublishMarryActivity.class);

        publish.findViewById(R.id.publish_type).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.layOut(types.getContentView());
        shadowOf((ListView) types.getContentView().findViewById(R.id.listview)).performItemClick(0);
        types.getContentView().findViewById(R.id.commit).performClick();
        Backend.deliver();
        photo(publish, R.id.photo_marry1);
        publish.findViewById(R.id.publish_handphoto).performClick();
        photo(publish, R.id.hand_photo);
        publish.findViewById(R.id.nextandcommit).performClick();
        Backend.deliver();

        assertEquals("发布成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());
        Screens.next(publish, MyMarrySeekActivity.class);
        List<JsonObject> open = BrowseTest.open(server);
        assertEquals(before + 1, open.size());
        JsonObject entry = open.get(0);
        assertEquals("1", entry.get("user_id").getAsString());
        assertEquals(2, entry.get("marriage_seeking_mode").getAsInt());
        JsonArray photos = entry.getAsJsonArray("marriageSeekingUserPhoto");
        assertEquals(2, photos.size());
        assertEquals(2, photos.get(1).getAsJsonObject().get("marriage_seeking_user_photo_type").getAsInt());

        Screens.controller(browse).pause().resume();
        Backend.deliver();
        assertEquals("/" + (before + 1), ((android.widget.TextView) browse.findViewById(R.id.total_tv)).getText().toString());
        server.store.table("marriage_seekings").remove(entry);
    }
}
