/*
 * Checks Select_video's round trip: the gallery label must send a pick request over external
 * videos. A successful answer must open Convert_now with the URI string and a screen number chosen
 * by the URI's scheme.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest {

    private Intent pick(String uri) {
        Select_video activity = Robolectric.buildActivity(Select_video.class).setup().get();
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        // Returns RESULT_OK with the URI as data, which is the case onActivityResult acts on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        Intent convert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Convert_now.class.getName(), convert.getComponent().getClassName());
        assertEquals(uri, convert.getStringExtra("uri"));
        return convert;
    }

    @Test
    public void galleryResultOpensConvertNowWithScreenByScheme() {
        // A content: URI maps to screen 0 and a file: URI to screen 1.
        assertEquals(0, pick("content://media/external/video/media/7").getIntExtra("screen", -1));
        assertEquals(1, pick("file:///sdcard/DCIM/clip.mp4").getIntExtra("screen", -1));
    }
}
