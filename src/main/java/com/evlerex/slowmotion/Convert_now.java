/*
 * Lets the user choose a time range of a video, a slow-down factor and whether to keep audio, then
 * hands an FFmpeg-style argument list to the Process activity. The source URI and a screen code
 * arrive in the launching Intent, and the VideoView plays the source. Once the video is prepared,
 * the range seek bar is set to its length in seconds. A Timer task, created in onResume and
 * cancelled in onPause, loops playback inside the selected range and sets the volume from the
 * switch. The plus and minus buttons step video_point between 1.5 and 3.5 and decide whether audio
 * may be kept. Saving asks for a file name, builds the command through trimvideo and starts
 * Process with it.
 */
package com.evlerex.slowmotion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class Convert_now extends AppCompatActivity implements View.OnClickListener {
    /**
     * Source video from the "uri" extra; it is played directly and, for screen 0, resolved to a
     * file path through MediaStore.
     */
    private Uri uri;
    private RangeSeekBar rangeSeekBar;
    private VideoView videoView;
    private ImageView back0, btn_play, img_plus, img_minus;
    private TextView txt_time, txt_save, txt_point;
    TextView loading0;
    private Timer timer;
    /**
     * maximum is the loop end in milliseconds and difference is the selected range in whole
     * seconds. screen comes from the Intent: 0 resolves the path via MediaStore, 1 takes the URI
     * path directly, and it defaults to 2.
     */
    private int maximum, difference, screen = 2;
    private FrameLayout play;
    FrameLayout banner0;
    private String temp_name, temp_file_name;
    /**
     * Holds seconds: first the video length when prepared, then the trimmed length set in
     * trimvideo before it is sent to Process.
     */
    private long duration;
    /**
     * audio mirrors switch1 and drives both the preview volume and which command trimvideo builds.
     */
    private boolean audio = true, audio_allowed = true;
    private Switch switch1;
    private EditText txt_end_point, txt_start_point;
    /**
     * video_point is the setpts factor (2 means each frame lasts twice as long) and audio_point is
     * the atempo factor. The defaults match, since a tempo of 0.5 is 1 / 2.
     */
    private double video_point = 2, audio_point = .5;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_now);


        AudienceNetworkAds.initialize(Convert_now.this);
        // The ad banner is loaded and attached to the banner0 frame; loading0 is hidden once the
        // ad arrives through the listener set below.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        banner0 = (FrameLayout) findViewById(R.id.banner0);
        loading0 = (TextView) findViewById(R.id.loading0);
        adView.loadAd();
        banner0.addView(adView);


        play = (FrameLayout) findViewById(R.id.play);
        back0 = (ImageView) findViewById(R.id.back0);
        switch1 = (Switch) findViewById(R.id.switch1);
        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_time = (TextView) findViewById(R.id.txt_time);
        btn_play = (ImageView) findViewById(R.id.btn_play);
        img_plus = (ImageView) findViewById(R.id.img_plus);
        txt_point = (TextView) findViewById(R.id.txt_point);
        img_minus = (ImageView) findViewById(R.id.img_minus);
        videoView = (VideoView) findViewById(R.id.videoView);
        txt_end_point = (EditText) findViewById(R.id.end_point);
        txt_start_point = (EditText) findViewById(R.id.start_point);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekbar);

        play.setOnClickListener(this);
        back0.setOnClickListener(this);
        img_minus.setOnClickListener(this);
        img_plus.setOnClickListener(this);
        txt_save.setOnClickListener(this);

        Intent intent = getIntent();

        String url = intent.getStringExtra("uri");

        // Defaults to 2 when absent, a value for which trimvideo sets no source path.
        screen = intent.getIntExtra("screen", 2);

        uri = Uri.parse(url);

        videoView.setVideoURI(uri);
        videoView.start();
        // Registers the prepared listener that sets up the seek bar and schedules the loop task on
        // the timer field, which onResume assigns.
        rangestart();
        // Prepares the default file name that the save dialog shows.
        createname();

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only records the choice; the 500 ms timer task applies the matching volume, and
                // trimvideo reads it when saving.
                if (isChecked) {
                    audio = true;
                } else {
                    audio = false;
                }
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBackground));
            // Fullscreen and the navigation bar colour are applied only on API 21 and up.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Add", "Error..." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading0.setVisibility(View.GONE);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    String original_path;

    @Override
    public void onClick(View v) {
        // One handler serves every view registered in onCreate, dispatched by view id.
        switch (v.getId()) {
            case R.id.play:
                // Toggles playback and swaps the icon to show the action the next tap will take.
                if (videoView.isPlaying()) {
                    btn_play.setImageResource(R.drawable.play_icon);
                    videoView.pause();
                } else {
                    btn_play.setImageResource(R.drawable.pause_icon);
                    videoView.start();

                }
                break;
            case R.id.back0:
                // Stops the range-loop task before returning to Select_video.
                timer.cancel();
                Intent intent1 = new Intent(Convert_now.this, Select_video.class);
                startActivity(intent1);
                finish();

                break;
            case R.id.img_minus:
                // Reads the current factor back from the label, so txt_point must always hold a
                // parseable number. Steps of 0.5 are exact in binary, so the == comparisons below
                // match reliably; 1.5 is the lower bound.
                video_point = Double.parseDouble(txt_point.getText().toString());
                if (video_point != 1.5) {
                    video_point = video_point - .5;
                    txt_point.setText(String.valueOf(video_point));
                }
                // At 1.5 and 2 the user may keep audio, slowed with atempo 1 / video_point to match
                // the video; from 2.5 up, audio is forced off and the switch is locked, so
                // trimvideo builds the -an command.
                if (video_point == 1.5) {
                    switch1.setEnabled(true);
                    // 1 / 1.5 is about 0.667, so audio is slowed by the same 1.5 factor as the
                    // video.
                    audio_point = 1 / 1.5;
                    audio_allowed = true;
                } else if (video_point == 2) {
                    switch1.setEnabled(true);
                    audio_point = .5;
                    audio_allowed = true;
                } else if (video_point == 2.5) {
                    switch1.setEnabled(false);
                    audio_allowed = false;
                    audio = false;
                } else if (video_point == 3) {
                    switch1.setEnabled(false);
                    audio_allowed = false;
                    audio = false;
                } else if (video_point == 3.5) {
                    switch1.setEnabled(false);
                    audio_allowed = false;
                    audio = false;
                }
                break;
            case R.id.img_plus:
                // Mirrors the minus case with 3.5 as the upper bound; for example 2 becomes 2.5,
                // which disables and unchecks the switch.
                video_point = Double.parseDouble(txt_point.getText().toString());
                if (video_point != 3.5) {
                    video_point = video_point + .5;
                    txt_point.setText(String.valueOf(video_point));
                }
                if (video_point == 1.5) {
                    switch1.setEnabled(true);
                    audio_point = 1 / 1.5;
                    audio_allowed = true;
                } else if (video_point == 2) {
                    switch1.setEnabled(true);
                    audio_point = .5;
                    audio_allowed = true;
                }
                if (video_point == 2.5) {
                    switch1.setEnabled(false);
                    audio_allowed = false;
                    audio = false;
                    // Unchecking also fires the switch listener, which sets audio to false again.
                    switch1.setChecked(false);
                } else if (video_point == 3) {
                    switch1.setEnabled(false);
                    audio_allowed = false;
                    audio = false;
                } else if (video_point == 3.5) {
                    switch1.setEnabled(false);
                    audio_allowed = false;
                    audio = false;
                }
                break;
            case R.id.txt_save:
                // difference is in seconds, so a range shorter than one second cannot be saved.
                if (difference < 1) {
                    Toast.makeText(getApplicationContext(), "Atleast 1 second required", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Convert_now.this);
                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(50, 0, 50, 100);
                    // The name field is prefilled with the generated name, and an emptied field
                    // falls back to it on submit.
                    final EditText name = new EditText(Convert_now.this);
                    name.setGravity(Gravity.TOP | Gravity.START);
                    name.setLayoutParams(params);
                    name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    layout.addView(name, params);
                    name.setText(temp_name);
                    dialog.setMessage("Set new name to video");
                    dialog.setTitle("Video Name ?");
                    dialog.setView(layout);
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops the loop task and playback before handing the job off, because
                            // this activity finishes right after.
                            timer.cancel();
                            if (videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }
                            temp_file_name = name.getText().toString();
                            if (temp_file_name.equals("")) {
                                temp_file_name = temp_name;
                            }
                            // Seek bar values are whole seconds, converted to milliseconds for
                            // trimvideo. This call must run before the extras below, because it
                            // sets command, destination and duration.
                            trimvideo(rangeSeekBar.getSelectedMinValue().intValue() * 1000, rangeSeekBar.getSelectedMaxValue().intValue() * 1000);
                            Intent intent = new Intent(Convert_now.this, Process.class);
                            intent.putExtra("duration", duration);
                            intent.putExtra("command", command);
                            intent.putExtra("video_name", temp_file_name);
                            intent.putExtra("destination", destination.getAbsolutePath());
                            // Sent as a float rather than as the double the field holds.
                            intent.putExtra("point", (float) video_point);
                            startActivity(intent);
                            finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }


    /**
     * Argument list built by trimvideo and passed to Process; it stays null until a save is
     * submitted.
     */
    private String command[];
    File destination;

    /**
     * start and end bound the range in milliseconds. mkdir creates only the last folder level, so
     * the parent folder must already exist.
     */
    private void trimvideo(long start, long end) {
        // The output folder is the external-storage folder named by two string resources, and the
        // file name is the user's choice plus ".mp4".
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folder_name) + File.separator + getString(R.string.folder2));
        if (!folder.exists()) {
            folder.mkdir();
        }
        destination = new File(folder, temp_file_name + ".mp4");
        // screen 0 resolves the content URI to a file path through MediaStore and 1 uses the URI
        // path as is; any other value keeps the previous original_path.
        if (screen == 0) {
            original_path = getnewpath(getApplicationContext(), uri);

        } else if (screen == 1) {
            original_path = uri.getPath();

        }

        // Example: a 3 s to 10 s selection gives start 3000 and end 10000, so -ss 3, -t 7 and
        // duration 7; integer division drops any leftover milliseconds.
        duration = (end - start) / 1000;

        if (audio == true) {
            // Keeps audio: setpts stretches video timestamps by video_point and atempo slows audio
            // by audio_point, and both streams are mapped into the output. -y overwrites an
            // existing file, and output is mpeg4 at 2097k and 60 fps.
            command = new String[]{"-ss", "" + start / 1000, "-t", "" + ((end - start) / 1000), "-y", "-i",
                    original_path, "-filter_complex", "[0:v]setpts=" + video_point + "*PTS[v];[0:a]atempo=" + audio_point + "[a]", "-map", "[v]",
                    "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", destination.getAbsolutePath()
            };
        } else {
            // Silent variant: -an drops audio and only the video filter applies. It is used
            // whenever audio is off, which includes every factor above 2.
            command = new String[]{"-ss", "" + start / 1000, "-t", "" + ((end - start) / 1000), "-y", "-i",
                    original_path, "-an", "-filter:v", "setpts=" + video_point + "*PTS", "-b:v", "2097k", "-r", "60",
                    "-vcodec", "mpeg4", destination.getAbsolutePath()

            };
        }


    }

    /**
     * The name is "Slowmotion_video_", a day-month-year date and a random number from 0 to 119.
     * Two saves on one day can therefore get the same default name, and the -y flag in trimvideo
     * then replaces the earlier file.
     */
    private void createname() {
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String date = formatter.format(today);
        Random random = new Random();
        int r = random.nextInt(120);
        temp_name = "Slowmotion_video_" + date + "_" + r;

        // Creates the same output folder that trimvideo writes to, ahead of the save.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folder_name) + File.separator + getString(R.string.folder2));
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    private void rangestart() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                videoView.start();
                btn_play.setImageResource(R.drawable.pause_icon);
                // duration is in whole seconds and maximum in milliseconds; for example a 12,345
                // ms video gives duration 12 and maximum 12345.
                duration = mp.getDuration() / 1000;
                maximum = mp.getDuration();
                txt_start_point.setText("00:00");
                txt_end_point.setText(convert_time(mp.getDuration() / 1000));
                // Looping together with the timer keeps the preview cycling; until the selection
                // changes, it loops the whole clip.
                mp.setLooping(true);
                rangeSeekBar.setRangeValues(0, duration);
                rangeSeekBar.setSelectedMaxValue(duration);
                rangeSeekBar.setSelectedMinValue(0);
                rangeSeekBar.setEnabled(true);
                txt_time.setText(convert_time(mp.getDuration() / 1000));
                difference = (int) rangeSeekBar.getSelectedMaxValue() - (int) rangeSeekBar.getSelectedMinValue();
                rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                        // Stores the new loop end in milliseconds and jumps playback to the new
                        // start, so the preview shows the chosen range.
                        maximum = (int) bar.getSelectedMaxValue() * 1000;
                        mp.seekTo((int) bar.getSelectedMinValue() * 1000);
                        videoView.seekTo((int) bar.getSelectedMinValue() * 1000);
                        txt_start_point.setText(convert_time((Integer) bar.getSelectedMinValue()));
                        txt_end_point.setText(convert_time((Integer) bar.getSelectedMaxValue()));
                        // For example min 3 and max 10 show "00:03" and "00:10" with a length of
                        // "00:07".
                        txt_time.setText(convert_time((Integer) bar.getSelectedMaxValue() - (Integer) bar.getSelectedMinValue()));
                        difference = (int) bar.getSelectedMaxValue() - (int) bar.getSelectedMinValue();
                    }
                });
                // loop the selected range and apply the audio setting every 500 ms
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Checked twice a second, so playback can run up to about 500 ms past the
                        // range end before it seeks back to the start.
                        if (mp.getCurrentPosition() >= maximum) {
                            videoView.seekTo(rangeSeekBar.getSelectedMinValue().intValue() * 1000);
                        }
                        // Runs on the Timer thread and reads audio as the switch listener last set
                        // it.
                        if (audio == true) {
                            mp.setVolume(1f, 1f);
                        } else {
                            mp.setVolume(0f, 0f);
                        }
                    }
                }, 0, 500);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Queries the DATA column for the URI and reads the first row. Any failure, such as no row or
     * a null cursor, is caught and gives null, and the finally block closes the cursor.
     */
    private String getnewpath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Video.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;


    }


    /**
     * Converts seconds to "MM:SS", or to "HH:MM:SS" from one hour up; for example 125 gives
     * "02:05" and 3725 gives "01:02:05".
     */
    private String convert_time(int time) {
        int hours = time / 3600;
        int minutes = (time % 3600) / 60;
        int seconds = time % 60;
        String temp;
        if (time >= 3600) {
            temp = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds);
        } else {
            temp = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }
        return temp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled Timer cannot schedule again, and onPause cancels this one, so each resume
        // needs a new Timer.
        timer = new Timer();
    }

    @Override
    protected void onPause() {
        // Stops the loop task while the activity is not visible; purge drops the cancelled tasks.
        timer.cancel();
        timer.purge();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Like the back icon, this stops the loop task and returns to Select_video instead of
        // using the default back behaviour.
        timer.cancel();
        Intent intent = new Intent(getApplicationContext(), Select_video.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Releases the banner's resources together with the activity.
            adView.destroy();
        }
        super.onDestroy();
    }
}
