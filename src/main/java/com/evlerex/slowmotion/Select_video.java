/*
 * Sends a pick request for one video from external media and, on a successful answer, passes the
 * chosen URI on to Convert_now and closes itself. The request code ties the answer to the click on
 * the gallery label.
 */
package com.evlerex.slowmotion;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Picks a video from the device's gallery and opens Convert_now with it.
 */
public class Select_video extends AppCompatActivity {
    /**
     * Matched in onActivityResult; answers carrying any other request code are ignored.
     */
    private static final int PICK_VIDEO = 1;
    private TextView gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        gallery = (TextView) findViewById(R.id.gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK over the external video collection lets a gallery app choose, and
                // the choice returns through onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_VIDEO);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBackground));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or an intent with no URI leaves the user on this
        // screen with nothing started.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            Intent intent = new Intent(Select_video.this, Convert_now.class);
            // Sent as a string, so Convert_now has to parse it back into a Uri.
            intent.putExtra("uri", uri.toString());
            // Convert_now resolves screen 0 through MediaStore's DATA column, 1 through the URI's path.
            intent.putExtra("screen", "file".equals(uri.getScheme()) ? 1 : 0);
            startActivity(intent);
            // Finishing here means that backing out of Convert_now skips this screen and returns
            // to the one that opened it.
            finish();
        }
    }
}
