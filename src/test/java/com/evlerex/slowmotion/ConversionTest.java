/*
 * Drives the conversion flow through Convert_now, Process and FFMpegService under Robolectric, and
 * uses a real ffmpeg and ffprobe on the test machine for the runs that make files. The helpers
 * open Convert_now on a file URI with a prepared player, drag the range bar thumbs and save
 * through the naming dialog. They then start Process bound to one service instance and poll the
 * main looper until Process finishes. The tests check the factor steps, the audio filter for each
 * factor, the one-second minimum, the default name, the output path under Movies/SlowMotion, and
 * what is reported after success and after failure.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File movies;

    @Before
    public void moviesFolder() {
        // Output lands in Movies/SlowMotion under external storage, so the parent folder is
        // created before each test.
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
    }

    /**
     * Written out in full because the app has its own Process activity; stderr is merged into
     * stdout so there is a single stream to read.
     */
    private static java.lang.Process run(String... command) throws Exception {
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /** Opens Convert_now as Select_video does for a file: URI, and prepares its video. */
    private Convert_now open(String path, int milliseconds) throws Exception {
        // Screen 1 is the value Select_video sends for file: URIs.
        Intent intent = new Intent(app, Convert_now.class)
                .putExtra("uri", Uri.fromFile(new File(path)).toString()).putExtra("screen", 1);
        Convert_now convert = Robolectric.buildActivity(Convert_now.class, intent).setup().get();
        // ShadowMediaPlayer needs media info registered for the path before prepare; the second
        // argument, 0, is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Convert_now's own OnPreparedListener receives a player prepared with the given length,
        // as if the VideoView had loaded the file.
        shadowOf((VideoView) convert.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        return convert;
    }

    /** Drags a thumb of the range bar from one fraction of its track to another. */
    private static void drag(RangeSeekBar<?> bar, float from, float to) {
        // padding is private in RangeSeekBar, so it is read by reflection; the usable track is the
        // width minus padding at both ends.
        float padding = ReflectionHelpers.getField(bar, "padding");
        float track = bar.getWidth() - 2 * padding;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] fractions = {from, to, to};
        for (int i = 0; i < 3; i++) {
            // A fraction maps onto the track; for example, width 500 and padding 20 give a
            // 460-pixel track, and fraction 0.25 lands at x = 135. Down starts at from, while move
            // and up end at to, all at half height.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], padding + fractions[i] * track, bar.getHeight() / 2f, 0));
        }
    }

    /**
     * Searches the view tree depth first for the first EditText and returns null when there is
     * none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves under the typed name; returns the intent that opens Process. */
    private Intent save(Convert_now convert, String name) {
        convert.findViewById(R.id.txt_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty name leaves the choice of file name to Convert_now.
        editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets work posted by the positive button run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Process.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts Process joined to FFMpegService the way Android orders it: started, then bound. */
    private Process startProcess(Intent intent) {
        // One service instance is created first so that the binder registered below and the
        // onStartCommand call reach the same object.
        FFMpegService service = Robolectric.buildService(FFMpegService.class).create().get();
        Intent bind = new Intent(app, FFMpegService.class);
        // This makes Process's bindService call for FFMpegService connect to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, FFMpegService.class), service.onBind(bind));
        ActivityController<Process> controller = Robolectric.buildActivity(Process.class, intent).create();
        // The start intent that Process sent during create is passed to the service before Process
        // starts and binds, in Android's order; startId 1 is as for a first start.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        return controller.start().resume().visible().get();
    }

    /** Lets the run go on until Process leaves; returns the labels it showed. */
    private static List<String> waitUntilLeft(Process process) throws Exception {
        TextView percentage = process.findViewById(R.id.percentage);
        List<String> labels = new ArrayList<>();
        // Capped at 60 seconds so a stalled run fails the assertion below instead of hanging the
        // test.
        long end = System.currentTimeMillis() + 60000;
        while (!process.isFinishing() && System.currentTimeMillis() < end) {
            // Sleeping lets the background run advance; idling then runs the progress updates it
            // posted, and each tick's label is recorded.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            labels.add(percentage.getText().toString());
        }
        assertTrue("Process did not leave", process.isFinishing());
        return labels;
    }

    @Test
    public void savesSlowedRangeThroughProcessAndServiceThenOpensVideoList() throws Exception {
        // Makes a 4-second 160x120 clip at 25 fps with a sine track; ffmpeg must be on the PATH,
        // and a non-zero exit fails the test.
        File clip = new File(movies, "clip.mp4");
        assertEquals(0, run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=4", "-c:v", "mpeg4", "-c:a", "aac", "-shortest", clip.getPath()).waitFor());
        Convert_now convert = open(clip.getPath(), 4000);
        RangeSeekBar<?> bar = convert.findViewById(R.id.rangeSeekbar);
        // The left thumb moves from 0 to a quarter and the right thumb from the end to three
        // quarters, which selects 1000 to 3000 ms of the 4000 ms clip, so the shown length is
        // 00:02.
        drag(bar, 0, 0.25f);
        drag(bar, 1, 0.75f);
        assertEquals("00:02", ((TextView) convert.findViewById(R.id.txt_time)).getText().toString());

        List<String> labels = waitUntilLeft(startProcess(save(convert, "my slow clip")));

        // At least one label between 2% and 99% shows that progress was reported mid-run, not only
        // at the start or end.
        assertTrue(labels.toString(), labels.stream().anyMatch(label -> label.matches("([2-9]|[1-9]\\d)%")));
        File out = new File(movies, "SlowMotion/my slow clip.mp4");
        java.lang.Process probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath());
        // The 2-second range at the default factor 2.0 gives about 4 seconds, within 0.3 s.
        assertEquals(4.0, Double.parseDouble(new Scanner(probe.getInputStream()).next()), 0.3);
        assertEquals("Saved Successfully..", ShadowToast.getTextOfLatestToast());
        assertEquals(Video_list.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The media scanner must have been given the new file's absolute path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getAbsolutePath()));
        Notification ready = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Slowmotion", ready.getChannelId());
        assertEquals("Slow motion video is ready !", shadowOf(ready).getContentTitle().toString());
        assertEquals(Video_list.class.getName(), shadowOf(ready.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void saveNeedsOneSecondAndTakesDefaultNameAndDropsAudioFromTwoAndAHalf() throws Exception {
        // An 800 ms video is under the one-second minimum, so saving only shows a toast and opens
        // no naming dialog.
        open("/short.mp4", 800).findViewById(R.id.txt_save).performClick();
        assertEquals("Atleast 1 second required", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Convert_now convert = open("/clip.mp4", 4000);
        // One step up from 2.0 gives 2.5, where the audio switch is disabled and off and the
        // command drops audio with -an.
        convert.findViewById(R.id.img_plus).performClick();
        Switch audio = convert.findViewById(R.id.switch1);
        assertFalse(audio.isEnabled() || audio.isChecked());
        Intent intent = save(convert, "");
        String name = intent.getStringExtra("video_name");
        // The default name is Slowmotion_video_ followed by a date in two, two and four digits,
        // then a number.
        assertTrue(name, name.matches("Slowmotion_video_\\d\\d-\\d\\d-\\d{4}_\\d+"));
        List<String> command = Arrays.asList(intent.getStringArrayExtra("command"));
        assertTrue(command.toString(), command.contains("-an") && command.contains("setpts=2.5*PTS"));
        // The output path under Movies/SlowMotion is the command's last argument.
        assertEquals(new File(movies, "SlowMotion/" + name + ".mp4").getAbsolutePath(), command.get(command.size() - 1));
    }

    @Test
    public void speedStepsStayBetweenOneAndAHalfAndThreeAndAHalf() throws Exception {
        Convert_now convert = open("/clip.mp4", 4000);
        TextView point = convert.findViewById(R.id.txt_point);
        // Four steps up from 2.0 would reach 4.0 but stop at 3.5; five steps down from 3.5 would
        // reach 1.0 but stop at 1.5, where audio can be kept again.
        for (int i = 0; i < 4; i++) {
            convert.findViewById(R.id.img_plus).performClick();
        }
        assertEquals("3.5", point.getText().toString());
        for (int i = 0; i < 5; i++) {
            convert.findViewById(R.id.img_minus).performClick();
        }
        assertEquals("1.5", point.getText().toString());
        assertTrue(convert.findViewById(R.id.switch1).isEnabled());
    }

    @Test
    public void keptAudioIsSlowedByTheVideoFactorAfterSteps() throws Exception {
        Convert_now convert = open("/clip.mp4", 4000);
        // Up then down returns to 2.0; with audio kept, the tempo is 1 / 2.0 = 0.5, so the sound
        // is slowed as much as the picture.
        convert.findViewById(R.id.img_plus).performClick();
        convert.findViewById(R.id.img_minus).performClick();
        ((Switch) convert.findViewById(R.id.switch1)).setChecked(true);
        assertTrue(Arrays.asList(save(convert, "two").getStringArrayExtra("command")).contains("[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]"));

        convert = open("/clip.mp4", 4000);
        convert.findViewById(R.id.img_minus).performClick();
        // One step down gives 1.5. Argument 8 of the command is the filter graph, and its tempo
        // must be near 1 / 1.5 ≈ 0.667, with the 0.01 tolerance allowing for rounding.
        String filter = Arrays.asList(save(convert, "one and a half").getStringArrayExtra("command")).get(8);
        assertTrue(filter, filter.startsWith("[0:v]setpts=1.5*PTS[v];[0:a]atempo="));
        assertEquals(1 / 1.5, Double.parseDouble(filter.replaceAll(".*atempo=|\\[a\\]", "")), 0.01);
    }

    @Test
    public void failingRunIsReportedAndBackIsRefusedMeanwhile() throws Exception {
        String destination = new File(movies, "broken.mp4").getAbsolutePath();
        // Process is opened directly with the same extras a save produces, here with a command
        // whose input file does not exist, so ffmpeg fails.
        Intent intent = new Intent(app, Process.class).putExtra("duration", 2L)
                .putExtra("command", new String[]{"-y", "-i", new File(movies, "missing.mp4").getPath(), destination})
                .putExtra("video_name", "broken").putExtra("destination", destination).putExtra("point", 2f);
        Process process = startProcess(intent);
        // Back must be refused with a toast while the run is still going.
        process.onBackPressed();
        assertEquals("Don't exit while process is running !", ShadowToast.getTextOfLatestToast());
        assertFalse(process.isFinishing());

        waitUntilLeft(process);
        // After a failure there is no output file, no ready notification and a failure toast, yet
        // Video_list still opens.
        assertFalse(new File(destination).exists());
        assertEquals("Failed to save video..", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(Video_list.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
