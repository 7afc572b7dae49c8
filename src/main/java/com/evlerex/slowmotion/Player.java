/*
 * Plays a list of video files passed in the intent, starting at a given index, with a seek bar,
 * elapsed and total time labels, previous/next/share buttons and an interstitial ad. A background
 * thread samples the VideoView position about every 80 ms and posts it to handler. On the main
 * thread, handler moves the seek bar, updates the elapsed label and calls next_video once that
 * label matches the total built by display_total_time. position, totalduration and the total_text
 * strings are shared by the click handlers, the thread and handler. Back, back2 and any later
 * resume lead to Video_list.
 */
package com.evlerex.slowmotion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;

public class Player extends AppCompatActivity implements View.OnClickListener {

    private ImageView back2, img_play, img_aero, img_next, img_previous, img_share;
    private TextView total_time, video_name, current_time;
    private String sname, total_text, total_text_unpadded;
    private VideoView videoview1;
    private SeekBar seekBar;
    /**
     * paused is set in onPause and cleared in onResume; temp only chooses which aero icon is
     * shown.
     */
    private boolean paused = false, temp = true;
    private ArrayList<File> myvideo;
    /**
     * position indexes myvideo; total and totalduration are both durations in milliseconds, read
     * from metadata.
     */
    int position, total, totalduration;
    Thread updateseekbar;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        back2 = (ImageView) findViewById(R.id.back2);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        img_play = (ImageView) findViewById(R.id.img_play);
        img_aero = (ImageView) findViewById(R.id.img_aero);
        img_next = (ImageView) findViewById(R.id.img_next);
        img_share = (ImageView) findViewById(R.id.img_share);
        total_time = (TextView) findViewById(R.id.total_time);
        video_name = (TextView) findViewById(R.id.video_name);
        videoview1 = (VideoView) findViewById(R.id.videoview1);
        img_previous = (ImageView) findViewById(R.id.img_previous);
        current_time = (TextView) findViewById(R.id.current_time);
        back2.setOnClickListener(this);
        img_aero.setOnClickListener(this);
        img_play.setOnClickListener(this);
        img_next.setOnClickListener(this);
        img_share.setOnClickListener(this);
        img_previous.setOnClickListener(this);
        Intent intent = getIntent();
        // The file list comes from the "myvideos" extra, and the start index defaults to 0.
        myvideo = (ArrayList) intent.getExtras().getParcelableArrayList("myvideos");
        position = intent.getIntExtra("position", 0);
        video_name.setText(myvideo.get(position).getName());
        Uri uri = Uri.parse(myvideo.get(position).getPath());
        videoview1.setVideoURI(uri);
        videoview1.start();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(myvideo.get(position).getPath());
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration metadata arrives as a millisecond string, which is parsed here to an int.
        totalduration = Integer.parseInt(durationStr);
        // The seek bar is measured in milliseconds, so progress values are playback positions.
        seekBar.setMax(totalduration);
        display_total_time();
        updateseekbar = new Thread() {
            @Override
            public void run() {
                // The interrupt flag is checked only once, here. After that the loop ends only on
                // an interrupt during sleep or when its position test fails.
                if (!Thread.interrupted()) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(myvideo.get(position).getPath());
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    totalduration = Integer.parseInt(durationStr);
                    int current_position = 0;
                    // The comparison uses 100 ms buckets. For a duration of 5,230 ms it continues
                    // while current_position / 100 <= 52, so it exits only once the position
                    // reaches 5,300 ms.
                    while (current_position / 100 <= totalduration / 100) {
                        try {
                            // Message.what carries the current position in milliseconds to
                            // handler.
                            Message Msg = new Message();
                            Msg.what = videoview1.getCurrentPosition();
                            handler.sendMessage(Msg);
                            sleep(80);
                            current_position = videoview1.getCurrentPosition();
                            seekBar.setProgress(current_position);
                        } catch (InterruptedException e) {
                            // An interrupt that arrives during sleep ends the loop; any other
                            // exception is printed and the loop keeps going.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        updateseekbar.start();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the user releases the thumb, not on every progress
                // change.
                videoview1.seekTo(seekBar.getProgress());
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBackground));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        load_ad();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back2:
                videoview1.stopPlayback();
                updateseekbar.interrupt();
                Intent intent = new Intent(getApplicationContext(), Video_list.class);
                startActivity(intent);
                finish();
                break;
            case R.id.img_play:
                // On each play/pause tap, the maximum is reset from the VideoView's own duration.
                seekBar.setMax(videoview1.getDuration());
                if (videoview1.isPlaying()) {
                    img_play.setImageResource(R.drawable.play_white);
                    videoview1.pause();
                } else {
                    img_play.setImageResource(R.drawable.pause_white);
                    videoview1.start();
                }
                break;
            case R.id.img_aero:
                // This toggle only swaps the aero icon.
                if (temp) {
                    img_aero.setImageResource(R.drawable.aero_b);
                    temp = false;
                } else {
                    img_aero.setImageResource(R.drawable.aero_a);
                    temp = true;
                }
                break;
            case R.id.img_next:
                next_video();
                break;
            case R.id.img_previous:
                videoview1.stopPlayback();
                int len = myvideo.size();
                // Wraps from the first file to the last: with position 0 and four files, position
                // becomes 4 and then 3.
                if (position - 1 < 0)
                    position = len;
                position = position - 1;
                // File.toString gives the path, so this parses the same string that getPath would
                // return.
                Uri uri1 = Uri.parse(myvideo.get(position).toString());
                videoview1.setVideoURI(uri1);
                videoview1.start();
                sname = myvideo.get(position).getName();
                video_name.setText(sname);
                videoview1.start();
                img_play.setImageResource(R.drawable.pause_white);
                MediaMetadataRetriever retriever1 = new MediaMetadataRetriever();
                retriever1.setDataSource(myvideo.get(position).getPath());
                String durationStr1 = retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                totalduration = Integer.parseInt(durationStr1);
                seekBar.setMax(totalduration);
                display_total_time();
                break;
            case R.id.img_share:
                if (videoview1.isPlaying()) {
                    videoview1.stopPlayback();
                    img_play.setImageResource(R.drawable.play_white);
                }
                // The seek thread is interrupted before the chooser opens, so it stops posting
                // positions.
                updateseekbar.interrupt();
                // The authority string has to match a FileProvider declared for this app. The
                // file's location must also be covered by that provider's paths, or getUriForFile
                // throws IllegalArgumentException.
                Uri uri2 = FileProvider.getUriForFile(getApplicationContext(), "com.evlerex.slowmotion.provider", myvideo.get(position));
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                String shareBody = getString(R.string.share_message) + "\n\nhttps://play.google.com/store/apps/details?id=com.evlerex.slowmotion\n";
                intent2.putExtra(Intent.EXTRA_TEXT, shareBody);
                intent2.setType("video/mp4");
                intent2.putExtra(Intent.EXTRA_STREAM, uri2);
                startActivity(Intent.createChooser(intent2, "Share Video"));
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int current_position = msg.what;
            seekBar.setProgress(current_position);
            String cTime = create_time(current_position);
            current_time.setText(cTime);
            // Reaching the formatted total time moves playback on to the next video. For 65,000
            // ms, total_text is "1:05" and total_text_unpadded is "1:5"; create_time always pads,
            // so only total_text can match there.
            if (cTime.equals(total_text) || cTime.equals(total_text_unpadded)) {
                next_video();
            }
        }
    };

    /**
     * Reads the current file's duration and builds two labels. Example: 5,230 ms gives s = 5 and m
     * = 0, so total_text is "0:05" and total_text_unpadded is "0:5".
     */
    public void display_total_time() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(myvideo.get(position).getPath());
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        total = Integer.parseInt(durationStr);
        int s = (total / 1000) % 60;
        int m = ((total / 1000) / 60);
        total_text = m + ":";
        total_text_unpadded = m + ":";
        if (s < 10)
            total_text += "0";
        total_text += s;
        total_text_unpadded += s;
        // After the decrement, the label falls back to "00:00" only when m and the original s are
        // both 0. For example, 800 ms gives m = 0, s = 0 → -1.
        s--;
        if (m > 0 || s >= 0)
            total_time.setText(total_text);
        else
            total_time.setText("00:00");
    }

    /**
     * Uses the same m:ss format as total_text. The parameter shadows the position field.
     */
    private String create_time(int position) {
        // Example: 125,400 ms is 125 s, so s = 5, m = 2, and the result is "2:05".
        int s = (position / 1000) % 60;
        int m = ((position / 1000) / 60);
        String currentTime = m + ":";
        if (s < 10)
            currentTime += "0";
        currentTime += s;
        return currentTime;
    }

    private void next_video() {
        videoview1.stopPlayback();
        int len = myvideo.size();
        // The modulo wraps from the last file to the first: position 3 with four files becomes 0.
        position = (position + 1) % len;
        Uri uri1 = Uri.parse(myvideo.get(position).toString());
        videoview1.setVideoURI(uri1);
        videoview1.start();
        sname = myvideo.get(position).getName();
        video_name.setText(sname);
        display_total_time();
        videoview1.start();
        // Shows the pause icon because playback has just started on the new file.
        img_play.setImageResource(R.drawable.pause_white);
        MediaMetadataRetriever retriever1 = new MediaMetadataRetriever();
        retriever1.setDataSource(myvideo.get(position).getPath());
        String durationStr1 = retriever1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        totalduration = Integer.parseInt(durationStr1);
        seekBar.setMax(totalduration);
        display_total_time();
    }

    private void load_ad() {
        // The ad is loaded now and shown only from onResume after a pause.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("interstial", "Error : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing the ad returns to Video_list and ends this screen.
                Intent intent2 = new Intent(Player.this, Video_list.class);
                startActivity(intent2);
                finish();
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onResume() {
        final Intent intent = new Intent(this, Video_list.class);
        // paused is set only in onPause. The first resume after onCreate does nothing; any later
        // resume shows the interstitial if it is loaded, or else returns to Video_list.
        if (paused) {
            paused = false;
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(intent);
                finish();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        videoview1.stopPlayback();
        // Interrupting the thread stops it from posting positions to a finishing activity.
        updateseekbar.interrupt();
        Intent intent = new Intent(getApplicationContext(), Video_list.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        // The thread is not restarted later, because every resume after a pause leaves this
        // screen, either through the ad or directly.
        updateseekbar.interrupt();
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad when the activity ends.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
