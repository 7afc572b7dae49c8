/*
 * Splash screen. It counts launches in private preferences, waits two seconds on a background
 * thread, then opens Home and finishes itself.
 */
package com.evlerex.slowmotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout and the rest of startup.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Temp", Context.MODE_PRIVATE);
        // The count starts at 0 on the first launch. It is incremented, and apply writes it
        // asynchronously.
        int count = sharedPreferences.getInt("counter", 0);

        Log.e("counter", "count...." + count);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("counter", ++count);
        editor.apply();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        thread.start();

        // Setting the navigation bar colour needs API 21 or later, so older devices skip it along
        // with full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBackground));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
