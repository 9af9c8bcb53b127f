/*
 * Runs video downloads inside a started Android service, with one AsyncTask and one notification
 * per video. startAction sends the model and an action code in an intent, and onStartCommand
 * passes them to startDownload. startDownload creates the target file, runs a MyDownloadTask and
 * records it under the video ID in a static map. Bound clients reach the instance through MyBinder
 * to query that map, cancel a task or register listeners. Each task posts its notification and
 * removes its own map entry on the main thread, while onDestroy and cancelTask stop tasks, delete
 * partial files and clear notifications a second later.
 */
package srk.hd.player.VID.Download;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

import srk.hd.player.R;
import srk.hd.player.VID.UI.MyApplication;
import srk.hd.player.VID.UI.SRK_BaseActivity;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.Utility;

public class DownloadIntentService extends Service {
    /**
     * Static, so entries outlive a service instance until onDestroy clears them; a second start
     * with the same video ID replaces the earlier entry without cancelling it.
     */
    private static final HashMap<String, MyDownloadTask> listRunningTask = new HashMap<>();
    /**
     * Handed to every binding client; its getService returns this instance, so clients call the
     * public methods directly.
     */
    private final IBinder mBinder = new MyBinder();
    AsyncHttpClient client = new AsyncHttpClient();
    private OnDownloadingStartListener onDownloadingStartListener;

    /**
     * The action code travels with the download; a non-zero value makes a finished task send the
     * download-complete broadcast.
     */
    static public void startAction(Context context, ModelVideo video, int action) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtra(NotificationClickReceiver.EXTRA_MODEL, video);
        intent.putExtra("action", action);

        context.startService(intent);
    }

    public void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        this.onDownloadingStartListener = onDownloadingStartListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assumes an intent carrying a model; a restart of this sticky service after its process
        // was killed brings a null intent, which has no download to start.
        if (intent != null)
            startDownload((ModelVideo) intent.getSerializableExtra(NotificationClickReceiver.EXTRA_MODEL), intent.getIntExtra("action", 0));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service", "onBind");
        return mBinder;
    }

    public HashMap<String, MyDownloadTask> getDownloadingTasksMap() {
        return listRunningTask;
    }

    /**
     * Called on the main thread from onStartCommand. The local file is named after the last path
     * segment, still URL-encoded, and when Utility.createFile returns null nothing starts and no
     * listener is told. The task is put into the map after execute(). This order holds because
     * onPostExecute, which removes the entry, also runs on the main thread and so cannot run
     * before this method returns.
     */
    private void startDownload(ModelVideo modelVideo, int action) {
        File file = Utility.createFile(modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1));
        if (file != null) {
            Log.d("myVideo", modelVideo.getVideoPath());
            MyDownloadTask myDownloadTask = new MyDownloadTask(modelVideo, file, action);
            myDownloadTask.execute();
            listRunningTask.put(modelVideo.getVideoID(), myDownloadTask);
            if (onDownloadingStartListener != null)
                onDownloadingStartListener.onDownloadStart(modelVideo);
        }
    }

    /**
     * Notifications need a channel only from Android O, so earlier versions return at once. Each
     * task calls this before its first notification, and creating a channel whose ID already
     * exists does not add a second one.
     */
    public void initChannels(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
                MyApplication.ANDROID_CHANNEL_ID,
                "Download",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Video Download");


        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        Log.d("myService", "onDestroyed");
        // Each running task is told to stop and has its partial file deleted.
        if (!listRunningTask.isEmpty()) {
            for (String key : listRunningTask.keySet()) {
                MyDownloadTask myDownloadTask = listRunningTask.get(key);
                myDownloadTask.cancel(true);
                if (myDownloadTask.getDownloadingFile().exists())
                    myDownloadTask.getDownloadingFile().delete();
            }
            // Cancelled tasks never reach onPostExecute, so their entries go here.
            listRunningTask.clear();
            // The Handler is bound to the main looper here. After a second every notification of
            // the app is removed, completed ones included, so progress that a stopping task posts
            // in that time is cleared too.
            new Handler().postDelayed(new CancelAllNotificationsRunnable(), 1000);
        }
        super.onDestroy();
    }

    /**
     * Throws if the ID is not in the map. The notification is cancelled by the ID parsed from the
     * video ID, falling back to the task's own ID, which is time-based when the video ID is not a
     * number.
     */
    public void cancelTask(final String videoId) {
        final MyDownloadTask myDownloadTask = listRunningTask.remove(videoId);
        // cancel(true) also interrupts the background thread; the loop sees isCancelled() at its
        // next chunk, and onCancelled runs in place of onPostExecute.
        myDownloadTask.cancel(true);
        if (myDownloadTask.getDownloadingFile().exists())
            myDownloadTask.getDownloadingFile().delete();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int notificationId = myDownloadTask.getNotificationId();
                try {
                    notificationId = Integer.parseInt(videoId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                myDownloadTask.getNotifyManager().cancel(notificationId);
                // Deleted again after the delay, in case the background thread was still writing
                // or had just opened the file when the first delete ran.
                if (myDownloadTask.getDownloadingFile().exists())
                    myDownloadTask.getDownloadingFile().delete();
            }
        }, 1000);
    }

    /**
     * True from startDownload until onPostExecute, cancelTask or onDestroy drops the entry.
     */
    public boolean isDownloadRunning(String videoId) {
        return listRunningTask.containsKey(videoId);
    }

    public MyDownloadTask getDownloadingTask(String videoId) {
        return listRunningTask.get(videoId);
    }

    public interface OnDownloadingStartListener {
        void onDownloadStart(ModelVideo model);
    }

    public class MyBinder extends Binder {
        DownloadIntentService getService() {
            return DownloadIntentService.this;
        }
    }

    /**
     * Downloads one video on a background thread with URLConnection and mirrors its progress in a
     * notification. The result is null on success, or the exception that ended the download.
     */
    public class MyDownloadTask extends AsyncTask<Void, Void, Exception> {
        final File file;
        final String fileNameUrl;
        OnProgressDownloadInterface onProgressDownloadInterface;
        ModelVideo modelVideo;
        int downloaded = 0;
        /**
         * Notification ID, set in onPreExecute and used by every notify and cancel for this
         * download.
         */
        int id = 0;
        /**
         * Set on the main thread in onCancelled, which runs only after doInBackground has
         * returned, so the background loop asks isCancelled() instead.
         */
        boolean isCancel = false;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        /**
         * Copied into the completion intents; 0 means no download-complete broadcast.
         */
        int action;

        private MyDownloadTask(ModelVideo modelVideo, File file, int action) {
            this.fileNameUrl = modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1);
            this.file = file;
            this.modelVideo = modelVideo;
            this.action = action;
        }

        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface) {
            this.onProgressDownloadInterface = onProgressDownloadInterface;
        }

        @Override
        protected void onCancelled() {
            isCancel = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // For example, video ID "42" gives notification 42, while a non-numeric ID falls
                // back to the clock's milliseconds cut to an int, which differs from run to run.
                id = Integer.parseInt(modelVideo.getVideoID());
            } catch (Exception e) {
                id = (int) System.currentTimeMillis();
            }
            mNotifyManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            initChannels(mNotifyManager);

            mBuilder = new NotificationCompat.Builder(getApplicationContext(), MyApplication.ANDROID_CHANNEL_ID);
            mBuilder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.noti_icon_small);
            mBuilder.setProgress(100, 0, false);
            // Ongoing, so the user cannot swipe it away until onPostExecute clears the flag.
            mBuilder.setOngoing(true);
            mNotifyManager.notify(id, mBuilder.build());
        }

        File getDownloadingFile() {
            return file;
        }

        int getNotificationId() {
            return id;
        }

        NotificationManager getNotifyManager() {
            return mNotifyManager;
        }

        NotificationCompat.Builder getBuilder() {
            return mBuilder;
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                // Only the last path segment is URL-decoded and the directory part is kept as
                // given; for example, a segment b%20c.mp4 becomes b c.mp4 before URL parses the
                // whole string.
                String urlMain = modelVideo.getVideoPath().substring(0, modelVideo.getVideoPath().lastIndexOf("/")) + "/" + URLDecoder.decode(fileNameUrl, "UTF-8");
                Log.d("myUrlMain", urlMain);
                URL url = new URL(urlMain);

                URLConnection connection = url.openConnection();
                // The timeouts are set before connect(), and this one connection supplies both
                // the length and the stream, so a stalled server fails the download, not hangs it.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.connect();
                // This is -1 when the server sends no length; then no percentage is shown below.
                int lengthOfFile = connection.getContentLength();
                // A cancel that arrives during connect is caught here, before the output file is
                // opened.
                if (!isCancelled()) {
                    // Both streams close however the block ends: done, cancelled or failed.
                    try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                         OutputStream output = new FileOutputStream(file)) {
                        // Copies in chunks of up to 1024 bytes; read returns -1 only at the end of
                        // the stream.
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            if (isCancelled()) {
                                Log.d("myCancel", "afterInputStream");
                                // The partial file is deleted by the cancelling code.
                                return new Exception("Task cancel while downloading file");
                            }
                            total += count;
                            output.write(data, 0, count);
                            // For example, 512000 of 1024000 bytes gives 50. Updates happen only on
                            // multiples of 10, but many chunks can land on the same value and each
                            // one posts again. An unknown length gives -1, which posts nothing.
                            int percentage = lengthOfFile > 0 ? (int) (total * 100 / lengthOfFile) : -1;
                            if (percentage % 10 == 0) {
                                mBuilder.setProgress(100, percentage, false);
                                mNotifyManager.notify(id, mBuilder.build());
                                if (onProgressDownloadInterface != null)
                                    onProgressDownloadInterface.onProgress(percentage);
                            }
                        }
                        output.flush();
                    }
                    // Reaching this line means the whole stream was copied, and null tells
                    // onPostExecute that the download worked.
                    return null;
                } else {
                    Log.d("myCancel", "beforeInputStream");
                    return new Exception("Task cancel while downloading file");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a timeout or a bad URL, is returned as the result instead
                // of being thrown, so onPostExecute shows the failed state.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {

            super.onPostExecute(exception);
            // Dropped from the map first, so isDownloadRunning turns false whether or not the
            // download worked.
            listRunningTask.remove(modelVideo.getVideoID());
            if (exception == null) {
                Log.d("myReceiver", "OnpostExecute");

                // A click on the finished notification goes to NotificationClickReceiver with the
                // notification ID, file name and model, which it needs to open the video and
                // remove the notification.
                Intent intentReceiver = new Intent(DownloadIntentService.this, NotificationClickReceiver.class);
                intentReceiver.putExtra("action", action);
                intentReceiver.putExtra(NotificationClickReceiver.EXTRA_NOTIFICATION_ID, id);
                intentReceiver.putExtra("file_name", file.getName());
                intentReceiver.putExtra(NotificationClickReceiver.EXTRA_MODEL, modelVideo);

                // The time-based request code keeps each completion PendingIntent distinct, so an
                // earlier one's extras are not reused.
                PendingIntent pIntent = PendingIntent.getBroadcast(DownloadIntentService.this, (int) System.currentTimeMillis(), intentReceiver, 0);

                mBuilder.setContentText("Download complete");
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentIntent(pIntent);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());
                // Action 0 sends no broadcast; any other value is sent back with the file name so
                // a listening screen can act on the finished file.
                if (action != 0) {
                    Intent broadcastIntent = new Intent(SRK_BaseActivity.INTENT_FILTER_DOWNLOAD_COMPLETE);
                    broadcastIntent.putExtra(SRK_BaseActivity.EXTRA_ACTION, action);
                    broadcastIntent.putExtra(SRK_BaseActivity.EXTRA_FILE_NAME, file.getName());
                    sendBroadcast(broadcastIntent);
                }
            } else {
                // A failed download leaves a dismissible notification and no partial file.
                mBuilder.setContentText("Failed Download");
                mBuilder.setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());
                if (file.exists())
                    file.delete();
            }

            // Reached on both branches, so a progress listener learns the task ended unless it was
            // cancelled.
            if (onProgressDownloadInterface != null)
                onProgressDownloadInterface.onFinish();
        }
    }

    /**
     * Posted from onDestroy; removes every notification this app shows, not only download ones.
     */
    class CancelAllNotificationsRunnable implements Runnable {
        @Override
        @SuppressLint("WrongConstant")
        public void run() {
            NotificationManager notificationManager = (NotificationManager) DownloadIntentService.this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }
}
