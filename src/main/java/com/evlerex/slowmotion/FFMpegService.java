/*
 * Runs one FFmpeg command taken from the start intent, turns its progress output into a 0–100
 * percentage published through a LiveData, and on success indexes the output file and posts a
 * notification. onStartCommand copies the intent extras into fields, loads the FFmpeg binary, then
 * executes the command. The execute handler's onProgress and onFinish write to value, which a
 * bound client reaches through LocalBinder and getPercentage. onFailure sets failed, and onFinish
 * and the client read it afterwards; duration and point from the same intent scale each progress
 * line.
 */
package com.evlerex.slowmotion;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.github.norritor.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.norritor.libffmpeg.FFmpeg;
import com.github.norritor.libffmpeg.LoadBinaryResponseHandler;
import com.github.norritor.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.norritor.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFMpegService extends Service {
    FFmpeg fFmpeg;
    /**
     * Returned by onBind so a client in the same process can call getserviceInstance and use this
     * object directly.
     */
    IBinder mybinder = new LocalBinder();
    /**
     * Divisor for the percentage. Reported times are in seconds, so percentages fall in 0–93 only
     * when this is in seconds too.
     */
    long duration;
    String[] command;
    private float point;
    /**
     * Set only in onFailure and never reset. onFinish reads it to decide on the notification, and
     * Process reads it to pick its toast.
     */
    boolean failed;
    public MutableLiveData<Integer> value;
    private String video_name, destination;
    Callbacks activity;
    private NotificationManagerCompat notificationManager;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Replaces the LiveData made in onCreate; getPercentage hands out whichever instance is
        // current.
        value = new MutableLiveData<>();
        if (intent != null) {
            notificationManager = NotificationManagerCompat.from(this);
            // Missing extras fall back to a duration of 0 and a point of 1.0.
            duration = intent.getLongExtra("duration", 0);
            command = intent.getStringArrayExtra("command");
            video_name = intent.getStringExtra("video_name");
            destination = intent.getStringExtra("destination");
            point = intent.getFloatExtra("point", 1.0f);
            // Loads the binary before execute. loadFFMpegBinary also runs from onCreate.
            loadFFMpegBinary();
            try {
                execFFMpegCommand();
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    private void execFFMpegCommand() throws FFmpegCommandAlreadyRunningException {
        fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                failed = true;
            }

            @Override
            public void onProgress(String message) {
                // Progress lines with no time, or with "time=N/A", leave the percentage unchanged.
                if (message.contains("time=") && !message.contains("time=N/A")) {
                    // Example line "frame=120 time=00:01:30.50 bitrate=512.0kbits/s": the text
                    // after "time=" splits on ':' into "00", "01" and "30.50 bitrate=...", and
                    // splitting the last part on a space leaves "30.50", so timeInSec = 0 + 60 +
                    // 30.5 = 90.5.
                    String str[] = message.split("time=")[1].split(":");
                    String str1[] = str[2].split(" ");
                    int hrs = Integer.parseInt(str[0]);
                    int minu = Integer.parseInt(str[1]);
                    float timeInSec = hrs * 3600 + minu * 60 + Float.valueOf(str1[0]);
                    // Progress is scaled to 93% until FFmpeg reports completion
                    int per = (int) ((timeInSec / point) / duration * 93);
                    value.setValue(per);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                // This is the only place 100 is set, and it runs whatever the outcome. Process
                // treats 100 as the signal to stop the service and leave, and reads failed.
                value.setValue(100);
                // The media scan and the notification happen only for a run that did not report
                // failure.
                if (!failed) {
                    notifyThis();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the binary as soon as the service is created, before any start intent arrives.
        loadFFMpegBinary();
        value = new MutableLiveData<>();

    }

    /**
     * Gets the FFmpeg instance once and keeps it, but calls loadBinary on every call. Neither
     * handler records the outcome, and an unsupported device only prints a stack trace.
     */
    private void loadFFMpegBinary() {
        if (fFmpeg == null) {
            fFmpeg = FFmpeg.getInstance(this);
        }
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    super.onFailure();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // load Binary not supported
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mybinder;
    }


    /**
     * The cast throws ClassCastException for an Activity that does not implement Callbacks; a null
     * argument is stored as null.
     */
    public void registerClient(Activity activity) {
        this.activity = (Callbacks) activity;
    }

    public interface Callbacks {
        public void updateCient(float data);
    }

    public class LocalBinder extends Binder {
        public FFMpegService getserviceInstance() {
            return FFMpegService.this;
        }
    }

    /**
     * Returns the LiveData current at the time of the call, which onStartCommand replaces on each
     * start.
     */
    public MutableLiveData<Integer> getPercentage() {
        return value;
    }


    /**
     * Runs once FFmpeg finishes successfully. Asks the media scanner to index the destination file,
     * then posts a notification that opens Video_list.
     */
    public void notifyThis() {
        // The scan runs asynchronously, so the notification can appear before indexing finishes;
        // its completion callback does nothing.
        scanFile(destination);
        // The notification text is video_name with ".mp4" appended, not the destination path.
        String str = video_name + ".mp4";
        Intent intent = new Intent(this, Video_list.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification or its "Show" action opens Video_list in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Intent broadcastIntent = new Intent(this, BroadcastReceiver.class);
        broadcastIntent.putExtra("msg", str);
        PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.drawer_main_icon);

        Notification notification = new NotificationCompat.Builder(FFMpegService.this, "Slowmotion")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(img)
                .setContentTitle("Slow motion video is ready !")
                .setContentText(str)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .addAction(R.mipmap.ic_launcher, "Show", pendingIntent)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .build();
        // Notification id 1 is fixed, so each successful run replaces the previous notification
        // instead of adding one.
        notificationManager.notify(1, notification);
    }

    private void scanFile(String path) {
        // The null MIME type array lets the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(FFMpegService.this,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
}
