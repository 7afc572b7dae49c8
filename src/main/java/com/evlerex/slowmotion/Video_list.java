/*
 * Lists the video files found under the app's output folder on external storage, newest first, in
 * a one-column RecyclerView, and shows a banner ad and an interstitial ad. onCreate looks up the
 * views, scans the folder through get_videos and find_videos, hands the resulting list to
 * video_list_adapter and starts loading the interstitial. Leaving through the back arrow or the
 * system back key sets the back flag. If an interstitial is ready, it is shown and the move to
 * Home waits for its dismissal; otherwise Home opens at once. An interstitial may also appear when
 * the screen resumes after a pause, and dismissing that one leaves the user on the list.
 */
package com.evlerex.slowmotion;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Video_list extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Filled once by get_videos in onCreate; the adapter holds this same list object.
     */
    private ArrayList<File> myvideos = null;
    ImageView back1,empty_start;
    private InterstitialAd interstitialAd;
    FrameLayout banner2;
    TextView loading2;
    private AdView adView;
    /**
     * Set by onPause and cleared by onResume, so only a resume that follows a pause can show the
     * interstitial.
     */
    private boolean paused = false;
    /**
     * True only while a back navigation is waiting on the interstitial. onInterstitialDismissed
     * reads it to decide whether to open Home, and it stays false for an ad shown from onResume.
     */
    private boolean     back    =   false;
    private LinearLayout empty_linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        banner2=(FrameLayout)findViewById(R.id.banner2);
        loading2=(TextView)findViewById(R.id.loading2);


        // The banner starts loading before it is placed in banner2. The listener set further down
        // hides the loading2 text once the ad arrives.
        adView.loadAd();
        banner2.addView(adView);
        back1=(ImageView)findViewById(R.id.back1);
        empty_start=(ImageView)findViewById(R.id.empty_start);
        empty_linear=(LinearLayout)findViewById(R.id.empty_linear);


        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        // Must run after empty_linear is looked up, because find_videos changes that view's
        // visibility on every call, including recursive ones.
        get_videos();
        video_list_adapter video_list_adapter=new video_list_adapter(this,myvideos);
        // newest videos first; the adapter shares this list
        Collections.reverse(myvideos);
        // A grid with a span count of 1 lays the rows out as a single column.
        GridLayoutManager layoutManager=new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(video_list_adapter);

        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back=true;

                // When the ad is ready, navigation is deferred to onInterstitialDismissed;
                // otherwise Home opens now and this screen finishes.
                if (interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }else {
                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        empty_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Select_video.class);
                startActivity(intent);
                finish();
            }
        });



        // Setting the navigation bar color needs API 21, and the fullscreen flag is set in the
        // same branch, so older devices get neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor((getResources().getColor(R.color.colorBackground)));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Add", "Error..."+adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading2.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        load_interstitial();

    }


    public void get_videos() {

        // The path is the external storage root, then folder_name, then folder2, with both folder
        // names read from string resources.
        File videofolder=new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folder_name) + File.separator + getString(R.string.folder2));

        if (!videofolder.exists()){
            videofolder.mkdir();
        }

        myvideos=find_videos(videofolder);

    }

    // collects .mp4 and .mkv files, searching subfolders too
    public ArrayList<File> find_videos(File folder) {
        ArrayList<File> al=new ArrayList<>();

        File[] files=folder.listFiles();
        // listFiles returns null when the folder can't be read or isn't a directory, and that case
        // yields an empty list.
        if (files != null) {
            for (File file : files) {

                if (file.isDirectory()) {
                    // Recursion gathers files at any depth into one flat list, in the order
                    // listFiles returns them.
                    al.addAll(find_videos(file));
                } else {
                    if (file.getName().endsWith(".mp4") || file.getName().endsWith(".mkv"))
                        al.add(file);
                }
            }
        }

        if (al.size()==0){
            // The outermost call runs last, so its result decides whether the empty view shows.
            empty_linear.setVisibility(View.VISIBLE);
        } else {
            empty_linear.setVisibility(View.GONE);
        }
        return al;
    }


    private void load_interstitial() {
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {


            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Clearing the flag first means a later dismissal, such as one after an ad shown
                // from onResume, won't open Home again.
                if(back){
                    back=false;
                Intent intent = new Intent(Video_list.this, Home.class);
                startActivity(intent);
                finish();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {


                Log.e("interstial","Error : "+adError.getErrorMessage());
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
        });
        // Loading is asynchronous. Until it finishes, isAdLoaded reports false and both back paths
        // go straight to Home.
        interstitialAd.loadAd();
    }

    @Override
    protected void onPause() {
        paused=true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // show the interstitial when coming back after a pause
        if (paused) {
            paused=false;
            // If no ad is loaded yet, nothing is shown; paused is already cleared, so the next
            // attempt needs another pause.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
        super.onResume();

    }

    @Override
    public void onBackPressed() {


        back=true;

        // Same flow as the back arrow: show the ready ad and let its dismissal open Home, or open
        // Home directly.
        if (interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }else {
            Intent in = new Intent(getApplicationContext(), Home.class);
            startActivity(in);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before onCreate assigned either ad.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


}
