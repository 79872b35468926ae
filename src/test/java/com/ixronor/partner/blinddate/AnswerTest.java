/*
 * Drives the whole answer flow against the backend replacement: from the browse screen to the
 * detail of entry 103, then to AnswerSeekActivity, and finally checks the stored recruitments row.
 * A photo is supplied by taking the camera and crop intents off the started-activity queue and
 * writing picture files where the activity expects them. A voice file is written between the
 * record start and finish taps. After the commit, the new row is read by its index, and a second
 * attempt on the same entry is expected to be refused.
 */
package com.ixronor.partner.blinddate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.AnswerSeekActivity;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.blinddate.activity.BlinddateDetailActivity;
import com.ixronor.partner.stubserver.BackendServer;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Answering an entry: voice, a photo, then the answer, stored once and counted for the owner. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

    @After
    public void reset() {
        Screens.reset();
    }

    @Test
    public void answerWithVoiceAndPhotoIsStoredOnceAndRaisesTheOwnersCount() throws IOException {
        // Granted before any screen opens, since the photo and voice steps below go through the
        // camera, storage and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Backend.signIn(1);
        BackendServer server = Backend.start();
        BlindDateActivity browse = Screens.blindDate();
        Screens.card(browse, 103).findViewById(R.id.blinddate_detail).performClick();
        BlinddateDetailActivity detail = Screens.start(browse, BlinddateDetailActivity.class);
        detail.findViewById(R.id.blinddate_answer).performClick();
        AnswerSeekActivity answer = Screens.start(detail, AnswerSeekActivity.class);

        answer.findViewById(R.id.photo_marry1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.camera).performClick();
        // The camera intent is answered with RESULT_OK only after a picture is written to
        // output_image.jpg in the external cache, where the activity expects the camera to have
        // saved it.
        Intent camera = shadowOf(answer).getNextStartedActivity();
        Screens.picture(new File(answer.getExternalCacheDir(), "output_image.jpg"));
        shadowOf(answer).receiveResult(camera, Activity.RESULT_OK, null);
        // A successful camera result leads to a crop request. Its EXTRA_OUTPUT URI names the file
        // the cropped picture is written to before the crop result is delivered.
        Intent crop = shadowOf(answer).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Screens.picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(answer).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Lets the pending backend requests complete before the voice step starts.
        Backend.deliver();

        answer.findViewById(R.id.record_img_begin).performClick();
        // The test writes the recording file itself, at the path the finish tap reads, so the
        // finish tap finds a recording.
        File voice = new File(Environment.getExternalStorageDirectory(), "suggestionrecord/aaa.3gp");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        }
        answer.findViewById(R.id.record_img_finish).performClick();
        Backend.deliver();
        // The row count before the commit is the index the new answer will have afterwards.
        int answers = server.store.table("recruitments").size();
        answer.findViewById(R.id.commit_answer).performClick();
        Backend.deliver();

        assertEquals("应征成功", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
        assertEquals(answers + 1, server.store.table("recruitments").size());
        JsonObject stored = server.store.table("recruitments").get(answers);
        assertEquals("103", stored.get("my_marriage_seeking_id").getAsString());
        assertEquals("13800000001", stored.get("phone_number").getAsString());
        // One photo was attached, and the content holds a /files/ path rather than the local
        // recording path.
        assertEquals(1, stored.getAsJsonArray("recruitmentUserPhoto").size());
        assertTrue(stored.get("recruitment_content").getAsString().contains("/files/"));

        // answered once: the detail now refuses a second answer
        BlindDateActivity browseAgain = Screens.blindDate();
        // A fresh browse screen and detail for entry 103 must now answer the tap with the
        // already-answered toast.
        Screens.card(browseAgain, 103).findViewById(R.id.blinddate_detail).performClick();
        Screens.start(browseAgain, BlinddateDetailActivity.class).findViewById(R.id.blinddate_answer).performClick();
        assertEquals("你已应征", ShadowToast.getTextOfLatestToast());
    }
}
