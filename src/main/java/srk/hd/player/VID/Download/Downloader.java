/*
 * Runs video downloads without a service, through one shared AsyncHttpClient whose
 * FileAsyncHttpResponseHandler writes the response straight to a file. startAction creates the
 * target file, builds a MyDownloadTask and stores it under the video ID in a public static map.
 * execute then posts an ongoing notification and issues the GET. The handler's callbacks update
 * that notification, send the completion intents, and remove the map entry in onFinish or
 * onCancel. cancelTask and cancelAllRequest cancel through the saved RequestHandle, delete partial
 * files and clear notifications a second later.
 */
package srk.hd.player.VID.Download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;

import srk.hd.player.R;
import srk.hd.player.VID.UI.MyApplication;
import srk.hd.player.VID.UI.SRK_BaseActivity;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.Utility;

public final class Downloader {
    /**
     * One client for all downloads, so every request shares its thread pool and settings.
     */
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();
    /**
     * Keyed by video ID; a second start for the same ID replaces the earlier entry without
     * cancelling it.
     */
    public static final HashMap<String, MyDownloadTask> listRunningTask = new HashMap<>();
    private static OnDownloadingStartListener mOnDownloadingStartListener;
    public static void startAction(ModelVideo modelVideo, int action) {
        startDownload(modelVideo, action);
    }

    public static void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        mOnDownloadingStartListener = onDownloadingStartListener;
    }

    /**
     * The file name is the last segment of the video path as given, and when Utility.createFile
     * returns null the download is skipped and the listener is not called. execute() sets the
     * RequestHandle that cancel relies on, so it runs before the task becomes reachable through
     * the map.
     */
    private static void startDownload(ModelVideo modelVideo, int action) {
        File file = Utility.createFile(modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1));
        if (file != null) {
            Log.d("myVideo", modelVideo.getVideoPath());
            System.out.println("VideoDetail..................SP..." + modelVideo.getVideoPath());
            System.out.println("VideoDetail..................SP..." + modelVideo);
            System.out.println("VideoDetail..................SP1..." + file);
            System.out.println("VideoDetail..................SP1..." + action);

            MyDownloadTask myDownloadTask = new MyDownloadTask(modelVideo, file, action);
            myDownloadTask.execute();
            System.out.println("VideoDetail..................SP..." + modelVideo.getVideoPath());
            listRunningTask.put(modelVideo.getVideoID(), myDownloadTask);
            if (mOnDownloadingStartListener != null)
                mOnDownloadingStartListener.onDownloadStart(modelVideo);
        }
    }

    public static HashMap<String, MyDownloadTask> getDownloadingTasksMap() {
        return listRunningTask;
    }

    public static boolean isDownloadRunning(String videoId) {
        return listRunningTask.containsKey(videoId);
    }

    public static MyDownloadTask getDownloadingTask(String videoId) {
        return listRunningTask.get(videoId);
    }

    /**
     * Low importance and no vibration keep the frequent progress updates quiet, and below Android
     * O no channel is needed. Every execute calls this, and re-creating an existing channel ID
     * adds no second channel.
     */
    private static void initChannels(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
                MyApplication.ANDROID_CHANNEL_ID,
                "Download",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Video Download");
        channel.enableVibration(false);


        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Throws when the ID has no entry. After a second the notification is cancelled by the ID
     * parsed from the video ID, or else by the task's own ID. The file is deleted both now and
     * then, in case the request thread wrote to it in between.
     */
    public static void cancelTask(final String videoId) {
        final MyDownloadTask myDownloadTask = listRunningTask.remove(videoId);
        myDownloadTask.cancel(true);
        if (myDownloadTask.getDownloadingFile().exists())
            myDownloadTask.getDownloadingFile().delete();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int notificationId = myDownloadTask.id;
                try {
                    notificationId = Integer.parseInt(videoId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myDownloadTask.getNotifyManager().cancel(notificationId);
                if (myDownloadTask.getDownloadingFile().exists())
                    myDownloadTask.getDownloadingFile().delete();
            }
        }, 1000);
    }

    /**
     * Unlike cancelTask, this leaves the entries in the map, and each handler's onCancel removes
     * its own entry. The delayed cancelAll removes every notification of the app, completed
     * downloads included.
     */
    public static void cancelAllRequest(final Context context) {
        if (!listRunningTask.isEmpty()) {
            for (String key : listRunningTask.keySet()) {
                MyDownloadTask myDownloadTask = listRunningTask.get(key);
                myDownloadTask.cancel(true);
                if (myDownloadTask.getDownloadingFile().exists())
                    myDownloadTask.getDownloadingFile().delete();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                }
            }, 1000);
        }
    }

    public interface OnDownloadingStartListener {
        void onDownloadStart(ModelVideo model);
    }

    /**
     * Holds one download's notification and request handle; it is not an AsyncTask, so all network
     * work is left to the shared client.
     */
    public static class MyDownloadTask {
        final File file;
        final String fileNameUrl;
        OnProgressDownloadInterface onProgressDownloadInterface;
        RequestHandle requestHandle;
        ModelVideo modelVideo;
        /**
         * Notification ID, filled in by execute.
         */
        int id = 0;
        int action;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;

        private MyDownloadTask(ModelVideo modelVideo, File file, int action) {

            this.fileNameUrl = modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1);
            this.file = file;
            this.modelVideo = modelVideo;
            this.action = action;
            context = MyApplication.getContext();

            // Progress is measured against this size from the model, not the length the server
            // reports; zero or less counts as unknown.
            totalSizeModel=modelVideo.getFileSize();
            System.out.println("VideoDetail....................Size...."+modelVideo.getFileSize());
        }
private Context context;
/**
 * Set on the first progress event when the model size is unknown, so the cleared bar is posted
 * only once.
 */
private boolean isMinusLength=false;
private long totalSizeModel=0;
        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface) {
            this.onProgressDownloadInterface = onProgressDownloadInterface;
        }

        RequestHandle getRequestHandle() {
            return requestHandle;
        }

        /**
         * Works only after execute() has stored the handle.
         */
        void cancel(boolean mayInterruptIfRunning) {
            requestHandle.cancel(mayInterruptIfRunning);
        }

        File getDownloadingFile() {
            return file;
        }

        NotificationManager getNotifyManager() {
            return mNotifyManager;
        }

        /**
         * Meant to be called once and before cancel. It fills id, the notification manager and the
         * builder that the callbacks use, then starts the request.
         */
        void execute() {

            try {
                // For example, video ID "42" gives notification 42; any other ID falls back to the
                // clock's milliseconds cut to an int.
                id = Integer.parseInt(modelVideo.getVideoID());
            } catch (Exception e) {
                id = (int) System.currentTimeMillis();
            }
            mNotifyManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            initChannels(mNotifyManager);

            mBuilder = new NotificationCompat.Builder(context, MyApplication.ANDROID_CHANNEL_ID);
            mBuilder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.noti_icon_small);
            mBuilder.setProgress(100, 0, false);
            mBuilder.setOngoing(true);
            // No sound and no default sound, vibration or lights, so repeated progress posts stay
            // silent on versions without channels.
            mBuilder.setSound(null);
            mBuilder.setDefaults(0);
            mNotifyManager.notify(id, mBuilder.build());

            // The path is requested as given, with no decoding of its last segment, and the
            // handler writes the body into file.
            requestHandle = CLIENT.get(modelVideo.getVideoPath(), new FileAsyncHttpResponseHandler(file) {
                // Highest percentage posted so far, so each value reaches the notification and
                // listener only once, and only as it rises.
                private int lastPercentage = 0;

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    mBuilder.setContentText("Failed Download");
                    mBuilder.setProgress(0, 0, false);
                    mBuilder.setOngoing(false);
                    mNotifyManager.notify(id, mBuilder.build());
                    // The partial file is deleted so a failed download leaves nothing behind.
                    if (file.exists())
                        file.delete();
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Intent intentReceiver = new Intent(context, NotificationClickReceiver.class);
                    intentReceiver.putExtra("action", action);
                    intentReceiver.putExtra(NotificationClickReceiver.EXTRA_NOTIFICATION_ID, id);
                    intentReceiver.putExtra("file_name", file.getName());
                    intentReceiver.putExtra(NotificationClickReceiver.EXTRA_MODEL, modelVideo);
                    // A time-based request code keeps each completion PendingIntent separate, so
                    // an earlier one's extras are not reused.
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intentReceiver, 0);

                    mBuilder.setContentText("Download complete");
                    mBuilder.setProgress(0, 0, false);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setOngoing(false);
                    mNotifyManager.notify(id, mBuilder.build());
                    // Only a non-zero action sends the download-complete broadcast with the action
                    // and file name.
                    if (action != 0) {
                        Intent broadcastIntent = new Intent(SRK_BaseActivity.INTENT_FILTER_DOWNLOAD_COMPLETE);
                        broadcastIntent.putExtra(SRK_BaseActivity.EXTRA_ACTION, action);
                        broadcastIntent.putExtra(SRK_BaseActivity.EXTRA_FILE_NAME, file.getName());
                        context.sendBroadcast(broadcastIntent);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The client calls onFinish after success or failure, so the entry is dropped
                    // and the listener is told either way.
                    listRunningTask.remove(modelVideo.getVideoID());
                    if (onProgressDownloadInterface != null)
                        onProgressDownloadInterface.onFinish();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    listRunningTask.remove(modelVideo.getVideoID());
                    // A cancelled download removes its notification instead of showing a failed
                    // state.
                    mNotifyManager.cancel(id);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSizes) {
                    super.onProgress(bytesWritten, totalSizes);
                    // Unknown size: clear the progress bar once, then skip further updates
                    if(totalSizeModel<=0){
                        if(isMinusLength)
                        return;
                        isMinusLength=true;
                    }
                    Log.d("mySize",""+totalSizeModel);
                    if(isMinusLength){
                        mBuilder.setProgress(0, 0, false);
                        mNotifyManager.notify(id, mBuilder.build());
                    }else {
                        // For example, 512000 bytes written of a 1024000-byte model size gives 50.
                        int percentage = (int) (bytesWritten * 100 / totalSizeModel);
                        if (lastPercentage < percentage) {
                            lastPercentage = percentage;
                            mBuilder.setProgress(100, percentage, false);
                            mNotifyManager.notify(id, mBuilder.build());
                            if (onProgressDownloadInterface != null)
                                onProgressDownloadInterface.onProgress(percentage);
                        }
                    }}
            });


        }
    }
}
