/*
 * Holds app-wide constants and static state, and is the process's Application object, which is
 * created before any activity. onCreate stores this instance in two static fields, so getContext
 * and getInstance can hand it to code that has no Context of its own. Both return null until
 * onCreate has run. getVideoName and refreshGallery are helpers that work from file paths.
 */
package srk.hd.player.VID.UI;

import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;

public class MyApplication extends Application {

    public static final String ANDROID_CHANNEL_ID = "srk.hd.player";
    public static final String CATEGORY_NAME = "PhotoWrap";
    public static final String CAMERA_IMAGE_FOLDER = "PhotoWrap";
    public static final String OPENED_FOLDER = "open_folder";
    public static final String VIDEO_LIST = "video_list";
    public static final String VIDEO_INDEX = "video_index";
    public static final String VIDEO_INFO = "video_info";
    public static final String FOLDER_NAME = "folder_name";
    public static final String FOLDER_PATH = "folder_path";
    public static final String HOME = "home";
    public static final String FOLDERS = "folders";
    public static final String VIDEOS = "videos";
    /**
     * Mutable static values shared by every screen in the process; nothing here persists them, so
     * they start empty again after a process restart.
     */
    public static String projName;
    public static String selectedVideo = null;
    public static int videoDuration;
    private static Context context;
    private static MyApplication mInstance;

    public static Context getContext() {
        return context;
    }

    public void onCreate() {
        super.onCreate();

        if (context == null)
            context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        mInstance = this;

    }

    // Returns the application instance
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Takes the last path element and cuts it at the first dot, not the last, so
     * "/sdcard/Movies/clip.final.mp4" gives "clip".
     */
    public static String getVideoName(String path) {
        String value = new File(path).getName();
        int dotIndex = value.indexOf(".");
        // Names without an extension are returned unchanged
        if (dotIndex < 0)
            return value;
        return value.substring(0, dotIndex);
    }

    /**
     * Asks the media scanner to index the file so gallery apps list it. The completion callback
     * does nothing, and any exception thrown while starting the scan is swallowed.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {

        }
    }
}
