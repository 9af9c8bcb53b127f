/*
 * Launches the app under Robolectric with three placeholder videos in the media library and a
 * local StatusServer running, then reports where the launch settles. start() follows the chain of
 * started activities until a screen starts nothing more. It then prints that screen's class, its
 * action bar title and its list rows, and saves a picture of its window. rows() finds the lists
 * that are on screen, and texts() joins one row's visible TextViews with two spaces.
 */
package srk.hd.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import srk.hd.player.Activity.SRK_SplashActivity;
import standin.server.StatusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (mvn -B test leaves it out; README: mvn -B test -Pstart). Robolectric
 * plays the phone: the media library holds a few placeholder videos in two folders, the status
 * server stand-in runs on this machine, storage access is granted. It launches the launcher,
 * follows the activity it starts, prints the screen reached and draws its window to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MediaFiles.register();
        File media = new File("stubs/server/media");
        // Each copy overwrites the file that add returned. Paths ending in waves.mp4 get the media
        // folder's waves.mp4, and every other path, clip.mp4 included, gets sunrise.mp4.
        String[] paths = {"Movies/Holiday/sunrise.mp4", "Movies/Holiday/waves.mp4", "DCIM/Camera/clip.mp4"};
        for (String path : paths) {
            File file = MediaFiles.add(path, 0);
            Files.copy(new File(media, path.endsWith("waves.mp4") ? "waves.mp4" : "sunrise.mp4").toPath(),
                    file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // It is stopped in the finally block, so a launch that throws does not leave the port
        // taken.
        StatusServer server = StatusServer.start(StatusServer.DEFAULT_PORT, new File("stubs/server"));
        try {
            // Granted before the splash is built, because the splash only goes on to the dashboard
            // once storage access is granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Activity activity = Robolectric.buildActivity(SRK_SplashActivity.class).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Each round builds the started activity with the intent it was started with, so its
            // extras arrive. The loop ends at the first screen that starts nothing.
            while (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                MediaFiles.idle(3000);
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            for (String row : rows(activity.getWindow().getDecorView(), new ArrayList<String>()))
                System.out.println("Row: " + row);
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. The NATIVE graphics mode on the
            // class is what makes the drawing give real pixels.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File png = new File("target/start.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png);
        } finally {
            server.stop();
        }
    }

    // The texts of each row of every list on the screen (a closed drawer's is not), one a line.
    private static List<String> rows(View view, List<String> out) {
        // A view with no part on screen, such as a closed drawer, is skipped together with all its
        // children.
        if (!view.getGlobalVisibleRect(new Rect()))
            return out;
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Only the list's attached children are read, so rows scrolled out of view are not
            // printed.
            for (int i = 0; i < list.getChildCount(); i++)
                out.add(texts(list.getChildAt(i), new StringBuilder()).toString().trim());
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                rows(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Only each TextView's own visibility is checked here.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            out.append(((TextView) view).getText()).append("  ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
