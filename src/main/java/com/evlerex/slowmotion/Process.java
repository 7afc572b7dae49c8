/*
 * Progress screen for one conversion. It forwards its intent extras to FFMpegService, then starts
 * the service and binds to it. It observes the service's percentage LiveData to update a label. At
 * 100 it stops the service and either shows an interstitial, which opens Video_list when
 * dismissed, or shows a saved or failed toast based on the service's failed flag and opens
 * Video_list directly. It also shows a banner ad, blocks the back button, and unbinds in
 * onDestroy.
 */
package com.evlerex.slowmotion;

import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class Process extends AppCompatActivity {
    FFMpegService fmpegservice;
    ServiceConnection mConnection;
    private TextView percentage;
    private float point;
    /**
     * Holds the last percentage received from the service.
     */
    private int res = 1;
    FrameLayout banner1;
    private AdView adView;
    private InterstitialAd interstitialAd;
    TextView loading1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        banner1 = (FrameLayout) findViewById(R.id.banner1);
        loading1 = (TextView) findViewById(R.id.loading1);
        adView.loadAd();
        banner1.addView(adView);
        load_interstitial();
        ImageView image = (ImageView) findViewById(R.id.loader);
        this.percentage = (TextView) findViewById(R.id.percentage);
        Glide.with(this.getApplicationContext()).load(R.drawable.loader).into(image);
        Intent intent = getIntent();
        if (intent != null) {
            // The duration defaults to 1 here. Because the extra is always forwarded, the
            // service's own default of 0 is not used on this path.
            long duration = intent.getLongExtra("duration", 1);
            final String[] command = intent.getStringArrayExtra("command");
            final String video_name = intent.getStringExtra("video_name");
            final String destination = intent.getStringExtra("destination");
            point = intent.getFloatExtra("point", 1.0f);
            final Intent myintent = new Intent(this, FFMpegService.class);
            myintent.putExtra("duration", duration);
            myintent.putExtra("command", command);
            myintent.putExtra("video_name", video_name);
            myintent.putExtra("destination", destination);
            myintent.putExtra("point", point);
            // The service is both started and bound. After stopService it keeps running until the
            // last client unbinds, which happens in onDestroy.
            startService(myintent);
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    FFMpegService.LocalBinder binder = (FFMpegService.LocalBinder) service;
                    fmpegservice = binder.getserviceInstance();
                    fmpegservice.registerClient(getParent());
                    Observer<Integer> obser = new Observer<Integer>() {
                        @Override
                        public void onChanged(@Nullable Integer count) {
                            res = count;
                            // A value of 0 is shown as "1%", so the label never reads 0%. The
                            // value 100 is not written to the label; it is handled below.
                            if (res < 100) {
                                if (res == 0) {
                                    percentage.setText("1%");
                                } else {
                                    percentage.setText(res + "%");
                                }
                            }
                            if (res == 100) {
                                // Stops the service as soon as FFmpeg reports that it has
                                // finished, whatever the result.
                                stopService(myintent);
                                if (interstitialAd.isAdLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    // The failed flag is read from the service when 100 arrives,
                                    // so the toast reflects any onFailure reported before then.
                                    Toast.makeText(getApplicationContext(), fmpegservice.failed ? "Failed to save video.." : "Saved Successfully..", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(getApplicationContext(), Video_list.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    };
                    // Observation is tied to this activity's lifecycle, so no updates are
                    // delivered after it is destroyed.
                    fmpegservice.getPercentage().observe(Process.this, obser);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            // BIND_AUTO_CREATE lets the bind create the service if startService has not done so
            // yet.
            bindService(myintent, mConnection, Context.BIND_AUTO_CREATE);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Add", "Error..." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Hides the loading text only once the banner has actually loaded.
                loading1.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    private void load_interstitial() {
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
                // Closing the ad opens Video_list and ends this screen, as in the no-ad path.
                Intent intent2 = new Intent(getApplicationContext(), Video_list.class);
                startActivity(intent2);
                finish();
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
        // Unbinds last, releasing the binding that keeps the stopped service alive.
        unbindService(mConnection);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back button never leaves this screen; it only shows a toast.
        Toast.makeText(getApplicationContext(), "Don't exit while process is running !", Toast.LENGTH_LONG).show();
    }
}
