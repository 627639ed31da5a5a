package com.beldelin.platform.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class ImgUploaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static class Uploader extends ImgUploader {
        String answer;

        Uploader(String requestURL) {
            super(requestURL);
        }

        @Override
        public void onComplete(String val) {
            answer = val;
        }
    }

    /** Starts the uploader as the game does; the host opens the activity it asks for. */
    private static Activity started(Uploader uploader, Application app) {
        uploader.start(app);
        Intent host = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BeldelinControlActivity.class, host).setup().get();
    }

    private static void pick(Activity activity, int resultCode, Intent data) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, resultCode, data);
    }

    @Test
    public void pickedPictureIsUploadedAndItsUrlAnswered() throws Exception {
        Backend backend = new Backend();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            byte[] picture = new byte[2000];
            new Random(7).nextBytes(picture);
            File file = new File(app.getCacheDir(), "avatar.png");
            Files.write(file.toPath(), picture);
            Uploader uploader = new Uploader(Backend.url() + "/upload");
            Activity activity = started(uploader, app);

            Uri picked = Uri.parse("content://picker.test/images/7");
            RoboCursor row = new RoboCursor();
            row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
            row.setResults(new Object[][] {{file.getPath()}});
            shadowOf(activity.getContentResolver()).setCursor(picked, row);
            pick(activity, Activity.RESULT_OK, new Intent().setData(picked));

            assertTrue(Backend.waitFor(() -> uploader.answer != null));
            JSONObject answer = new JSONObject(uploader.answer);
            assertEquals(0, answer.getInt("retcode"));
            assertEquals(Backend.url() + "/files/avatar.png", answer.getJSONObject("data").getString("url"));
            assertArrayEquals(picture, Files.readAllBytes(new File(backend.dir, "files/avatar.png").toPath()));
            assertTrue(activity.isFinishing());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void deniedPermissionAndCancelledPickerAnswerTheirErrors() throws Exception {
        Uploader denied = new Uploader(Backend.url() + "/upload");
        Activity activity = started(denied, app);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(-2, new JSONObject(denied.answer).getInt("retcode"));
        assertTrue(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uploader cancelled = new Uploader(Backend.url() + "/upload");
        pick(started(cancelled, app), Activity.RESULT_CANCELED, null);
        assertEquals(-3, new JSONObject(cancelled.answer).getInt("retcode"));
    }
}
