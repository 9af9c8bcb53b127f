/*
 * Tests the download screens against two 16-byte files put where Utility.createFile places
 * downloads. The main activity has its liked tab selected, and its third page is taken as My
 * Downloads, whose private list field is read by reflection. The album and player activities are
 * built directly. The last two tests queue the background loads on a PausedExecutorService. This
 * lets them check that a folder beside the files is not counted and that the list stays empty
 * until the main looper runs.
 */
package srk.hd.player.VID;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.roughike.bottombar.BottomBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_Album;
import srk.hd.player.VID.UI.SRK_Vid_Main;
import srk.hd.player.VID.UI.SRK_VideoShowPlay;
import srk.hd.player.VID.utility.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends VidTestSupport {
    private File first, second;

    @Before
    public void downloadTwo() throws Exception {
        // createFile only names a file and does not create it, so each one is written here with
        // sixteen zero bytes.
        first = Utility.createFile("1_sunrise.mp4");
        second = Utility.createFile("2_waves.mp4");
        for (File file : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[16]);
            }
        }
    }

    /** My Downloads' list, its loads left to background.runAll(). */
    private static ArrayList<String> openDownloads(PausedExecutorService background) {
        // AsyncTasks started after this call queue on background, so the loads wait until the
        // caller runs them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        register();
        SRK_Vid_Main activity = Robolectric.buildActivity(SRK_Vid_Main.class).setup().get();
        ((BottomBar) activity.findViewById(R.id.bottomBar)).selectTabWithId(R.id.bb_menu_liked);
        // Page index 2 is read as the downloads page. The list is the fragment's own object, so
        // later changes show through this reference.
        return ReflectionHelpers.getField(page(activity, 2), "list");
    }

    @Test
    public void myDownloadsListsTheFilesAndDeletesOneAfterTheConfirm() {
        register();
        SRK_Vid_Main activity = Robolectric.buildActivity(SRK_Vid_Main.class).setup().get();
        ((BottomBar) activity.findViewById(R.id.bottomBar)).selectTabWithId(R.id.bb_menu_liked);
        Fragment downloads = page(activity, 2);
        ArrayList<String> list = ReflectionHelpers.getField(downloads, "list");
        RecyclerView recyclerView = downloads.getView().findViewById(R.id.recyclerViewVideo);
        // Both the data list and the laid-out rows must reach two before a row can be clicked.
        waitFor(() -> list.size() == 2 && recyclerView.getChildCount() == 2);

        // The path is kept first because the delete removes it from the list.
        String deleted = list.get(0);
        recyclerView.getChildAt(0).findViewById(R.id.imgDeleteVideo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the removal finish before the list and the file are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.size());
        assertFalse(new File(deleted).exists());
    }

    @Test
    public void theAlbumListsTheFiles() {
        SRK_Album activity = Robolectric.buildActivity(SRK_Album.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerViewAlbum);
        // This counts adapter items, not child views, so it does not depend on layout having run.
        assertEquals(2, recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void showPlayPlaysTheFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRK_VideoShowPlay.class)
                .putExtra("video_id", first.getAbsolutePath());
        SRK_VideoShowPlay activity = Robolectric.buildActivity(SRK_VideoShowPlay.class, intent).setup().get();
        // The player is taken as the first child of the mVideoView frame, so the cast depends on
        // that layout.
        android.widget.VideoView player = (android.widget.VideoView) ((FrameLayout) activity.findViewById(R.id.mVideoView)).getChildAt(0);
        assertEquals(first.getAbsolutePath(), shadowOf(player).getVideoPath());
    }

    @Test
    public void showPlayKeepsTheFileWhenRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRK_VideoShowPlay.class)
                .putExtra("video_id", first.getAbsolutePath());
        // recreate() tears the activity down and builds it again from the same intent, and the
        // player must still hold the same path.
        SRK_VideoShowPlay activity = Robolectric.buildActivity(SRK_VideoShowPlay.class, intent).setup().recreate().get();
        android.widget.VideoView player = (android.widget.VideoView) ((FrameLayout) activity.findViewById(R.id.mVideoView)).getChildAt(0);
        assertEquals(first.getAbsolutePath(), shadowOf(player).getVideoPath());
    }

    @Test
    public void aSubfolderIsNotListedAsADownload() {
        // A directory in the same folder as the two files.
        new File(first.getParentFile(), "older").mkdir();
        PausedExecutorService background = new PausedExecutorService();
        ArrayList<String> list = openDownloads(background);
        // The queued load runs first, then the main looper delivers its result, and only the two
        // files are counted.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.size());
    }

    @Test
    public void theLoadFillsTheListOnTheMainThread() {
        PausedExecutorService background = new PausedExecutorService();
        ArrayList<String> list = openDownloads(background);
        // The background work has run, but the list stays empty until the main looper is idled, so
        // the list is filled on the main thread.
        background.runAll();
        assertEquals(0, list.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.size());
    }
}
