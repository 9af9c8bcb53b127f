/*
 * Handles a click on a finished download's notification. It closes the status bar panel and reads
 * the file name, notification ID and video model from the intent. If Utility.createFile returns a
 * file for that name, it opens the video details screen with the model and removes the
 * notification.
 */
package srk.hd.player.VID.Download;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import srk.hd.player.VID.UI.SRK_VideoDetailsActivitySRK;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.Utility;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String EXTRA_NOTIFICATION_ID="id";
    public static final String EXTRA_MODEL="video_model";
    ModelVideo model;
    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intentData) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        String fileName = intentData.getStringExtra("file_name");
        int notiId = intentData.getIntExtra(EXTRA_NOTIFICATION_ID, 0);

        model = (ModelVideo) intentData.getSerializableExtra(EXTRA_MODEL);
        // Only the return value is checked here, as a gate before the activity is opened.
        if (Utility.createFile(fileName) != null) {
            Intent intent = new Intent(context, SRK_VideoDetailsActivitySRK.class);
            intent.putExtra(SRK_VideoDetailsActivitySRK.EXTRA_MODEL_VIDEO, model);
            // NEW_TASK is required because a receiver has no activity to start from, and CLEAR_TOP
            // closes any screens above an existing details screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);


            context.startActivity(intent);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notiId);
        }
    }
}
