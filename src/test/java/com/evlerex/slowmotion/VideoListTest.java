/*
 * Checks Video_list over Movies/SlowMotion in external storage. It must list videos, including
 * those one folder down, in reverse listing order, skip text files, show each size through
 * get_size and load a thumbnail. Its row, share and back buttons must open Player, a share chooser
 * and Home. An empty folder must show the empty view, and get_size must group sizes in steps of
 * 1024.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void videoFolder() {
        // FileProvider keeps its roots in a static cache, made with the external storage of an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Created before each test so that the empty-folder test lists a folder that exists but
        // holds nothing.
        folder = new File(Environment.getExternalStorageDirectory(), "Movies/SlowMotion");
        folder.mkdirs();
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsVideosReversedWithSizeAndThumbnailThenPlaysSharesAndGoesBack() throws Exception {
        File first = new File(folder, "first.mp4");
        // A one-second 64x48 test video; the copies below give every row the same size.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48",
                first.getPath()).redirectErrorStream(true).start().waitFor());
        File sub = new File(folder, "older");
        sub.mkdir();
        // A .mkv copy at the top and a .mp4 copy in a subfolder check that other extensions and
        // one level of nesting are both listed.
        Files.copy(first.toPath(), new File(folder, "second.mkv").toPath());
        Files.copy(first.toPath(), new File(sub, "third.mp4").toPath());
        // An empty text file that must not appear in the list.
        new File(folder, "notes.txt").createNewFile();
        List<String> expected = new ArrayList<>();
        // The expected order is the listFiles order, with the subfolder replaced by its one video
        // and text files dropped, then reversed. For example, first.mp4, notes.txt, older,
        // second.mkv gives second.mkv, third.mp4, first.mp4.
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                expected.add("third.mp4");
            } else if (!file.getName().endsWith(".txt")) {
                expected.add(file.getName());
            }
        }
        Collections.reverse(expected);

        Video_list list = Robolectric.buildActivity(Video_list.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        // Every row must show the size of first.mp4, since every listed file is a copy of it.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) row.findViewById(R.id.txt_row_name)).getText().toString());
            assertEquals(video_list_adapter.get_size(first.length()), ((TextView) row.findViewById(R.id.txt_row_size)).getText().toString());
        }
        assertEquals(expected, shown);
        // When rows are present, the empty view is GONE.
        assertEquals(View.GONE, list.findViewById(R.id.empty_linear).getVisibility());

        ImageView thumbnail = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView);
        // The thumbnail arrives later, so the loop idles the main looper for up to 10 seconds
        // until a drawable is set.
        for (long end = System.currentTimeMillis() + 10000; thumbnail.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no thumbnail", thumbnail.getDrawable());

        // Tapping row 1 must open Player at position 1 with the whole list; the folders are
        // stripped from the path before the name is compared.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_ln).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals(expected.get(1), ((List<?>) player.getSerializableExtra("myvideos")).get(1).toString().replaceAll(".*/", ""));

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_share).performClick();
        // Share also goes through a chooser, and the stream must be a video/mp4 content URI from
        // the app's FileProvider.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.evlerex.slowmotion.provider", stream.getScheme() + "://" + stream.getAuthority());
        assertEquals("video/mp4", send.getType());

        list.findViewById(R.id.back1).performClick();
        assertEquals(Home.class.getName(), nextStarted());
    }

    @Test
    public void emptyFolderShowsEmptyViewWhoseButtonOpensSelectVideo() {
        Video_list list = Robolectric.buildActivity(Video_list.class).setup().get();
        // With no videos, the empty view is shown, and its start button leads to Select_video.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_linear).getVisibility());
        list.findViewById(R.id.empty_start).performClick();
        assertEquals(Select_video.class.getName(), nextStarted());
    }

    @Test
    public void sizeGroupsInPowersOf1024() {
        // 0 gives plain 0. Below 1024 the byte count is grouped with commas and labelled Byte.
        // 1024 gives 1 KB, and 1572864 = 1.5 × 1048576 gives 1.5 MB.
        assertEquals("0", video_list_adapter.get_size(0));
        assertEquals("1,023 Byte", video_list_adapter.get_size(1023));
        assertEquals("1 KB", video_list_adapter.get_size(1024));
        assertEquals("1.5 MB", video_list_adapter.get_size(1572864));
    }
}
