/*
 * Drives Player over three saved videos whose lengths come only from registered metadata. The
 * shown name and total time must follow next and previous, wrapping at both ends. Play, pause and
 * the aero button must swap icons, and seeking to the end must move on to the next video. Share
 * and back must start the right activities.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshFileProviderRoots() {
        // FileProvider keeps its roots in a static cache, made with the external storage of an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Returns the resource id that the ImageView's current drawable was made from, so icon swaps
     * can be compared with R.drawable ids.
     */
    private static int icon(Player player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The name and total time joined by a space, for example v0.mp4 1:05.
     */
    private static String shown(Player player) {
        return ((TextView) player.findViewById(R.id.video_name)).getText() + " " + ((TextView) player.findViewById(R.id.total_time)).getText();
    }

    @Test
    public void playsFromPositionWrapsBothWaysMovesOnAtTheEndAndControls() throws Exception {
        ArrayList<File> videos = new ArrayList<>();
        // 65000 ms shows as 1:05, 2000 as 0:02 and 9000 as 0:09: minutes without padding and
        // seconds with two digits.
        int[] durations = {65000, 2000, 9000};
        for (int i = 0; i < durations.length; i++) {
            File video = new File(Environment.getExternalStorageDirectory(), "Movies/SlowMotion/v" + i + ".mp4");
            videos.add(video);
            // MediaMetadataRetriever's shadow answers the duration for each path from what is
            // registered here.
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durations[i]));
        }
        // Starting at position 2, the last index, means next must wrap to 0 and previous from 0
        // must wrap back to 2.
        Intent intent = new Intent(app, Player.class).putExtra("myvideos", videos).putExtra("position", 2);
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, intent).setup();
        Player player = controller.get();
        assertEquals("v2.mp4 0:09", shown(player));
        player.findViewById(R.id.img_next).performClick();
        assertEquals("v0.mp4 1:05", shown(player));
        player.findViewById(R.id.img_previous).performClick();
        assertEquals("v2.mp4 0:09", shown(player));
        player.findViewById(R.id.img_previous).performClick();
        assertEquals("v1.mp4 0:02", shown(player));

        VideoView videoView = player.findViewById(R.id.videoview1);
        // Gives the VideoView v1's length of 2000 ms, which the seek to the end below relies on.
        shadowOf(videoView).setDuration(2000);
        // Playback is running after setup, so the first click pauses and shows the play icon, and
        // the second resumes with the pause icon.
        player.findViewById(R.id.img_play).performClick();
        assertEquals(R.drawable.play_white, icon(player, R.id.img_play));
        player.findViewById(R.id.img_play).performClick();
        assertEquals(R.drawable.pause_white, icon(player, R.id.img_play));
        // The aero button switches between aero_b and aero_a on each click.
        player.findViewById(R.id.img_aero).performClick();
        assertEquals(R.drawable.aero_b, icon(player, R.id.img_aero));
        player.findViewById(R.id.img_aero).performClick();
        assertEquals(R.drawable.aero_a, icon(player, R.id.img_aero));

        SeekBar seekBar = player.findViewById(R.id.seekbar);
        seekBar.setProgress(2000);
        // setProgress alone is not a user seek, so the stop-tracking callback is called by hand to
        // make Player seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(2000, videoView.getCurrentPosition());
        // Seeking to 2000 ms of a 2000 ms video ends it; the loop idles for up to 5 seconds until
        // completion moves Player from v1 to v2.
        for (long end = System.currentTimeMillis() + 5000; shown(player).startsWith("v1") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("v2.mp4 0:09", shown(player));

        player.findViewById(R.id.img_share).performClick();
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT; its
        // stream must be a content URI from the app's FileProvider.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.evlerex.slowmotion.provider", stream.getScheme() + "://" + stream.getAuthority());
        assertEquals("video/mp4", send.getType());

        player.findViewById(R.id.back2).performClick();
        assertEquals(Video_list.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Runs Player through pause, stop and destroy so that its teardown also runs.
        controller.pause().stop().destroy();
    }
}
