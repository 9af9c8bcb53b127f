package srk.hd.player;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.media.MediaStoreProvider;
import srk.hd.player.CommonDataUtils.GetDatUtility;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper, not a test: plays the phone's part for the local player. It registers the
 * MediaStore stand-in, puts placeholder video files on the emulated external storage and enters
 * them in it, runs AsyncTasks in place (their results still wait for the main looper), and
 * touches views as a finger would.
 */
public class MediaFiles {

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // A file of this many bytes at this path under external storage, known to the media library.
    public static File add(String path, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    // A solid image of this colour beside video, entered in the media library as its thumbnail.
    public static void addThumbnail(File video, int color) throws IOException {
        File file = new File(video.getPath() + ".png");
        Bitmap image = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Thumbnails.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Thumbnails.VIDEO_ID, GetDatUtility.getVideoContentUri(RuntimeEnvironment.getApplication(), video).getLastPathSegment());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
    }

    // The colour in the middle of what view shows, read until it is the expected one (Glide decodes
    // on its own threads, then fades the image in) or ten seconds have passed.
    public static int shownColor(ImageView view, int expected) throws InterruptedException {
        int color = 0;
        for (long end = System.currentTimeMillis() + 10000; color != expected && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(100);
            Drawable drawable = view.getDrawable();
            Bitmap shown = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, shown.getWidth(), shown.getHeight());
            drawable.draw(new Canvas(shown));
            color = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        }
        return color;
    }

    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // A finger down on the middle of row, inside list, held for holdMillis, then lifted; the
    // gesture detector's tap or long press is delivered before this returns.
    public static void touch(View list, View row, long holdMillis) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    // The first view under root showing this text (a menu item of the selection bar, say).
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
