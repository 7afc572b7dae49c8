/*
 * Runs once when the menu screen is created: it points both menu labels at one click handler, sets
 * up the notification channel, asks for external storage access and arms a repeating alarm. After
 * that, the click handler only routes each label to its screen. Nothing here waits for the
 * permission answer, so the channel and alarm are set up whether or not access is granted.
 */
package com.evlerex.slowmotion;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Menu screen. Opens Select_video or Video_list, creates the "Slowmotion" notification channel,
 * asks for storage permission and schedules the daily reminder that fires broadcast.
 */
public class Home extends AppCompatActivity implements View.OnClickListener {
    private TextView slow_motion, my_videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        slow_motion = (TextView) findViewById(R.id.slow_motion);
        my_videos = (TextView) findViewById(R.id.my_videos);
        // Both labels use this activity as their listener, so onClick tells them apart by view id.
        slow_motion.setOnClickListener(this);
        my_videos.setOnClickListener(this);

        // The notifications of FFMpegService and broadcast show on API 26+ only through this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Slowmotion", "Slowmotion", NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // The check looks only at write access though the request asks for read too; if write is
        // already granted, no dialog appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // This class does not override onRequestPermissionsResult, so the answer to request
            // code 1 changes nothing on this screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        // Inexact, about once a day; scheduling again replaces the same PendingIntent.
        Intent reminder = new Intent(this, broadcast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, reminder, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first fire is one full day after this screen is created and each later one a day
        // apart; since every onCreate schedules again, reopening Home pushes the first reminder
        // back.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);

        // setNavigationBarColor exists only from API 21, so the bar color and fullscreen flag are
        // applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBackground));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // Views other than the two labels fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.slow_motion:
                startActivity(new Intent(Home.this, Select_video.class));
                break;
            case R.id.my_videos:
                startActivity(new Intent(Home.this, Video_list.class));
                break;
        }
    }
}
