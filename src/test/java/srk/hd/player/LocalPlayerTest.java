/*
 * Drives the splash, the dashboard, the folder and video lists and the player through Robolectric
 * over four library videos. They are a1 and a2 of 1024 bytes in Alpha, 0b of 2048 bytes in Beta,
 * and z1 of 10 bytes in Zeta. The helpers build the dashboard, reach a list row by adapter
 * position, read a row's text, click a menu item by its title and press OK on the latest dialog.
 * Each helper that acts calls MediaFiles.idle before anything is read. MediaFiles.touch with a
 * hold of 0 taps a row, which opens it. A hold of 1000 starts the selection that the Details and
 * Delete menu items act on.
 */
package srk.hd.player;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import srk.hd.player.Activity.SRK_AboutActvity;
import srk.hd.player.Activity.SRK_DashboardActivity;
import srk.hd.player.Activity.SRK_SplashActivity;
import srk.hd.player.Activity.SRK_VideoPlayerActivitiy;
import srk.hd.player.Activity.fragment.SRK_VideosFragment;
import srk.hd.player.CommonDataUtils.GetDatUtility;
import srk.hd.player.ModalBean.Folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher part: splash, dashboard, folders, videos and the player, over the media library stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest {
    private File a1, a2, b1, z1;
    /**
     * Set by openDashboard; every helper below reads its views from it.
     */
    private SRK_DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        MediaFiles.register();
        // The library lists 0b first, so Beta comes first until the dashboard sorts by name.
        z1 = MediaFiles.add("Zeta/z1.mp4", 10);
        b1 = MediaFiles.add("Movies/Beta/0b.mp4", 2048);
        a1 = MediaFiles.add("DCIM/Alpha/a1.mp4", 1024);
        a2 = MediaFiles.add("DCIM/Alpha/a2.mp4", 1024);
    }

    private void openDashboard() {
        dashboard = Robolectric.buildActivity(SRK_DashboardActivity.class).setup().get();
        // Tests expect the loading view to be INVISIBLE right after this, so the folders are
        // loaded before any list is read.
        MediaFiles.idle(1000);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) dashboard.findViewById(id);
    }

    private View row(int id, int position) {
        // Gives a NullPointerException for a position with no laid-out row. The tall h2000dp
        // screen in the ad-row test keeps all 17 rows laid out.
        return list(id).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void menu(String title) {
        // Finds the view showing the title anywhere in the window, such as the Details or Delete
        // item.
        MediaFiles.withText(dashboard.getWindow().getDecorView(), title).performClick();
        MediaFiles.idle(1000);
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        MediaFiles.idle(1000);
    }

    @Test
    public void splashOpensTheDashboardOnlyWhenStorageIsGranted() {
        SRK_SplashActivity splash = Robolectric.buildActivity(SRK_SplashActivity.class).setup().get();
        // The result is handed in directly, with request code 12 and a denial. It must give the
        // toast and leave the splash open.
        splash.onRequestPermissionsResult(12, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        // Only the permission request was started, no dashboard.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Once storage is granted, a new splash starts the dashboard at once and finishes itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        splash = Robolectric.buildActivity(SRK_SplashActivity.class).setup().get();
        assertEquals(SRK_DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void dashboardShowsFoldersSortedByNameWithCounts() {
        openDashboard();
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.loading).getVisibility());
        assertEquals("Folders", dashboard.getSupportActionBar().getTitle());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(R.id.mRecyclerViewFolders).getAdapter().getItemCount(); i++)
            rows.add(text(row(R.id.mRecyclerViewFolders, i), R.id.tvFolderName) + " " + text(row(R.id.mRecyclerViewFolders, i), R.id.tvTotalVideosCount));
        // Alpha, Beta and Zeta come in name order, whatever order the library listed them in.
        assertEquals(Arrays.asList("Alpha 2 Video", "Beta 1 Video", "Zeta 1 Video"), rows);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerOpensAllVideosAboutAndRating() throws Exception {
        // A red thumbnail for 0b, so its drawn row can be told apart from the placeholder image.
        MediaFiles.addThumbnail(b1, Color.RED);
        openDashboard();
        NavigationView drawer = (NavigationView) dashboard.findViewById(R.id.nav_view);
        // The duration is keyed to 0b's content Uri, so 75000 ms shows as 01:15 in its row, and
        // its 2048 bytes show as 2.0 KiB.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(dashboard, GetDatUtility.getVideoContentUri(dashboard, b1)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        drawer.getMenu().performIdentifierAction(R.id.nav_all_videos, 0);
        MediaFiles.idle(1000);
        assertEquals("All videos", dashboard.getSupportActionBar().getTitle());
        // All four videos, from every folder.
        assertEquals(4, list(R.id.mRecyclerViewVideos).getAdapter().getItemCount());
        View first = row(R.id.mRecyclerViewVideos, 0);
        assertEquals("0b 01:15 2.0 KiB", text(first, R.id.tvVideoName) + " " + text(first, R.id.tvDuration) + " " + text(first, R.id.tvVideoSize));
        // The library's thumbnail of 0b, not the launcher-icon placeholder.
        assertEquals(Color.RED, MediaFiles.shownColor((ImageView) first.findViewById(R.id.imgRoundeVideo), Color.RED));

        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(SRK_AboutActvity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        Intent rate = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page of the app's own package.
        assertEquals("market://details?id=srk.hd.player", rate.getDataString());
    }

    @Test
    public void aTappedFolderOpensItsVideosAndBackReturns() {
        openDashboard();
        // Row 1 is Beta after the sort. A plain tap opens its videos, with the folder's name as
        // the title.
        MediaFiles.touch(list(R.id.mRecyclerViewFolders), row(R.id.mRecyclerViewFolders, 1), 0);
        assertEquals("Beta", dashboard.getSupportActionBar().getTitle());
        assertEquals(1, list(R.id.mRecyclerViewVideos).getAdapter().getItemCount());
        assertEquals("0b", text(row(R.id.mRecyclerViewVideos, 0), R.id.tvVideoName));

        dashboard.onBackPressed();
        MediaFiles.idle(1000);
        assertEquals("Folders", dashboard.getSupportActionBar().getTitle());
        // Back removes the fragment tagged open_folder and brings back the Folders title.
        assertNull(dashboard.getFragmentManager().findFragmentByTag("open_folder"));
    }

    @Test
    public void detailsShowOneFolderOrTheSumOfSeveral() {
        openDashboard();
        RecyclerView folders = list(R.id.mRecyclerViewFolders);
        // The long press selects Alpha, so Details shows its name, its path, 2 videos and 1024 +
        // 1024 = 2048 bytes.
        MediaFiles.touch(folders, row(R.id.mRecyclerViewFolders, 0), 1000);
        menu("Details");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", text(details.getWindow().getDecorView(), R.id.folder_name));
        assertEquals(a1.getParent(), text(details.getWindow().getDecorView(), R.id.folder_path));
        assertEquals("2", text(details.getWindow().getDecorView(), R.id.total_videos));
        assertEquals("2.0 KiB", text(details.getWindow().getDecorView(), R.id.size));
        details.findViewById(R.id.btn_ok).performClick();

        // While selecting, a tap adds Zeta to the selection instead of opening it. The dialog for
        // two folders shows the count 2 and 2048 + 10 = 2058 bytes, which still reads 2.0 KiB.
        MediaFiles.touch(folders, row(R.id.mRecyclerViewFolders, 2), 0);
        menu("Details");
        details = ShadowDialog.getLatestDialog();
        assertEquals("2", text(details.getWindow().getDecorView(), R.id.total_selected));
        assertEquals("2.0 KiB", text(details.getWindow().getDecorView(), R.id.video_size));
    }

    @Test
    public void deletingAFolderRemovesItsFilesAndReloadsTheLists() {
        openDashboard();
        MediaFiles.touch(list(R.id.mRecyclerViewFolders), row(R.id.mRecyclerViewFolders, 0), 1000);
        menu("Delete");
        confirm();
        // Alpha's files are gone, and the dashboard's shared lists are reloaded: two videos, 0b
        // and z1, and two folders with Beta first.
        assertFalse(a1.exists() || a2.exists());
        assertTrue(b1.exists() && z1.exists());
        assertEquals(2, SRK_DashboardActivity.videos.size());
        assertEquals("Beta", SRK_DashboardActivity.folders.get(0).getName());
        assertEquals(2, list(R.id.mRecyclerViewFolders).getAdapter().getItemCount());
    }

    @Test
    public void aDeleteThatEndsAfterItsListIsLeftStillReloads() {
        openDashboard();
        MediaFiles.touch(list(R.id.mRecyclerViewFolders), row(R.id.mRecyclerViewFolders, 1), 1000);
        menu("Delete");
        // OK, then the drawer swaps the folders list out before the delete's result arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_folders, 0);
        // Runs the drawer's fragment swap now, so it happens before the delete's result arrives.
        dashboard.getFragmentManager().executePendingTransactions();
        MediaFiles.idle(1000);
        assertFalse(b1.exists());
        // The delete still reloads the dashboard's videos: 4 - 1 = 3.
        assertEquals(3, SRK_DashboardActivity.videos.size());

        // Row 0 is Alpha again. a1 is long-pressed in its list and deleted, then Back leaves the
        // list before the result, and the count still drops to 2.
        MediaFiles.touch(list(R.id.mRecyclerViewFolders), row(R.id.mRecyclerViewFolders, 0), 0);
        MediaFiles.touch(list(R.id.mRecyclerViewVideos), row(R.id.mRecyclerViewVideos, 0), 1000);
        menu("Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        dashboard.onBackPressed();
        dashboard.getFragmentManager().executePendingTransactions();
        MediaFiles.idle(1000);
        assertFalse(a1.exists());
        assertEquals(2, SRK_DashboardActivity.videos.size());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void foldersAfterAnAdRowOpenAndSelectTheRightFolder() throws Exception {
        // Twelve one-byte folders, F00 to F11, make fifteen folders in all, enough for ad rows
        // after the fifth and the tenth.
        for (int i = 0; i < 12; i++)
            MediaFiles.add(String.format("Many/F%02d/v.mp4", i), 1);
        openDashboard();
        RecyclerView folders = list(R.id.mRecyclerViewFolders);
        // Alpha, Beta, F00..F11, Zeta: ad rows at 5 and 11, empty since no ad fills them.
        assertEquals(17, folders.getAdapter().getItemCount());
        assertEquals(0, ((android.view.ViewGroup) row(R.id.mRecyclerViewFolders, 5)).getChildCount());
        // Row 6 holds folder 5, F03, because the ad takes row 5.
        assertEquals("F03", text(row(R.id.mRecyclerViewFolders, 6), R.id.tvFolderName));

        // Row 7 is folder 6, F04, and not F05, which the raw index would give. Details shows the
        // selection maps past the ad row. The later touch on row 7 unselects it, ending selection
        // so the next tap opens a folder.
        MediaFiles.touch(folders, row(R.id.mRecyclerViewFolders, 7), 1000);
        menu("Details");
        assertEquals("F04", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.folder_name));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        MediaFiles.touch(folders, row(R.id.mRecyclerViewFolders, 7), 0);

        // Row 13 comes after two ad rows, so it is folder 11, F09.
        MediaFiles.touch(folders, row(R.id.mRecyclerViewFolders, 13), 0);
        assertEquals("F09", dashboard.getSupportActionBar().getTitle());
    }

    @Test
    public void aTappedVideoPlaysInThePlayer() {
        openDashboard();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_all_videos, 0);
        MediaFiles.idle(1000);
        // Row 2 of the all-videos list is a2. The player plays it by its file path and shows its
        // title.
        MediaFiles.touch(list(R.id.mRecyclerViewVideos), row(R.id.mRecyclerViewVideos, 2), 0);
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SRK_VideoPlayerActivitiy.class.getName(), play.getComponent().getClassName());

        SRK_VideoPlayerActivitiy player = Robolectric.buildActivity(SRK_VideoPlayerActivitiy.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.mVideoView);
        assertEquals(a2.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals("a2", text(player.getWindow().getDecorView(), R.id.tvVideoTitle));
    }

    @Test
    public void deleteRemovesTheSelectedVideo() {
        openDashboard();
        MediaFiles.touch(list(R.id.mRecyclerViewFolders), row(R.id.mRecyclerViewFolders, 0), 0);
        // In Alpha's list, row 1 is a2. Deleting it leaves a1 and one entry in the fragment's
        // shared list.
        MediaFiles.touch(list(R.id.mRecyclerViewVideos), row(R.id.mRecyclerViewVideos, 1), 1000);
        menu("Delete");
        confirm();
        assertFalse(a2.exists());
        assertTrue(a1.exists());
        assertEquals(1, SRK_VideosFragment.videos.size());
        List<String> left = new ArrayList<>();
        // A fresh read of the library shows Alpha down to one video.
        for (Folder folder : new GetDatUtility(dashboard).fetchAllFolders())
            left.add(folder.getName() + folder.getTotalVideos());
        assertTrue(left.contains("Alpha1"));
    }
}
