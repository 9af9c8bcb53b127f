/*
 * Checks GetDatUtility's grouping and deleting of library videos, how the folder and video
 * adapters shift selections when a row is removed, utility's size and time formats, and where
 * FBNativeAdAdapter places its ad rows. Each test starts from the four files that setUp adds: two
 * in Alpha, one in Alpha's subfolder and one in Beta. Their sizes are 1000, 500, 7 and 30, so
 * folder totals can be checked by sum.
 */
package srk.hd.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import srk.hd.player.Adapter.FBNativeAdAdapter;
import srk.hd.player.Adapter.SRK_FolderAdapter;
import srk.hd.player.Adapter.SRK_VideosAdapter;
import srk.hd.player.CommonDataUtils.GetDatUtility;
import srk.hd.player.ModalBean.Folder;
import srk.hd.player.ModalBean.Video;
import srk.hd.player.VideoDetail.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File a1, a2, sub, b1;

    @Before
    public void setUp() throws Exception {
        MediaFiles.register();
        a1 = MediaFiles.add("DCIM/Alpha/a1.mp4", 1000);
        a2 = MediaFiles.add("DCIM/Alpha/a2.mp4", 500);
        sub = MediaFiles.add("DCIM/Alpha/sub/s1.mp4", 7);
        b1 = MediaFiles.add("Movies/Beta/b1.mp4", 30);
    }

    @Test
    public void videosAreGroupedByTheirOwnDirectory() {
        GetDatUtility data = new GetDatUtility(context);
        List<String> folders = new ArrayList<>();
        for (Folder folder : data.fetchAllFolders())
            folders.add(folder.getName() + "|" + folder.getPath() + "|" + folder.getTotalVideos() + "|" + folder.getTotalSize());
        // The rows are sorted because the order fetchAllFolders returns is not part of what is
        // checked. Alpha is 2 videos of 1000 + 500 = 1500 bytes.
        Collections.sort(folders);
        assertEquals(Arrays.asList("Alpha|" + a1.getParent() + "|2|1500", "Beta|" + b1.getParent() + "|1|30",
                "sub|" + sub.getParent() + "|1|7"), folders);

        // The subfolder's video belongs to the subfolder only.
        List<String> titles = new ArrayList<>();
        for (Object video : data.fetchVideosByFolder(a1.getParent()))
            titles.add(((Video) video).getTitle());
        Collections.sort(titles);
        assertEquals(Arrays.asList("a1", "a2"), titles);
    }

    @Test
    public void deletesTakeFilesAndRowsOfOnlyWhatIsNamed() {
        GetDatUtility data = new GetDatUtility(context);
        assertNotNull(GetDatUtility.getVideoContentUri(context, b1));
        // Alpha's two files go, but s1 in its subfolder stays, leaving 4 - 2 = 2 videos: s1 and
        // b1.
        data.deleteFolders(Collections.singletonList(a1.getParent()));
        assertFalse(a1.exists() || a2.exists());
        assertTrue(sub.exists() && b1.exists());
        assertEquals(2, data.fetchAllVideos().size());

        Video beta = (Video) data.fetchVideosByFolder(b1.getParent()).get(0);
        // Deleting by the row's ID removes both the file and its library row, so b1's content Uri
        // is then null and only s1 is left.
        data.deleteVideos(Collections.singletonList(beta.get_ID()));
        assertFalse(b1.exists());
        assertNull(GetDatUtility.getVideoContentUri(context, b1));
        assertEquals(1, data.fetchAllVideos().size());
        // No thumbnail is kept for the video left, so the list shows its placeholder.
        assertNull(GetDatUtility.getThumbnailPathForLocalFile(context, GetDatUtility.getVideoContentUri(context, sub)));
    }

    @Test
    public void removingARowShiftsTheSelectionsAfterIt() {
        SRK_FolderAdapter folderAdapter = new SRK_FolderAdapter(context, new GetDatUtility(context).fetchAllFolders());
        // Rows 0 and 2 are selected. Removing row 0 drops its own selection and moves 2 down to 1.
        folderAdapter.toggleSelection(0);
        folderAdapter.toggleSelection(2);
        folderAdapter.removeItem(0);
        assertEquals(Collections.singletonList(1), folderAdapter.getSelectedItems());

        SRK_VideosAdapter videosAdapter = new SRK_VideosAdapter(context, new GetDatUtility(context).fetchAllVideosObject());
        // Of the four videos, 1 and 3 are selected. Removing 2 keeps 1, which lies before it, and
        // moves 3 down to 2.
        videosAdapter.toggleSelection(1);
        videosAdapter.toggleSelection(3);
        videosAdapter.removeItem(2);
        assertEquals(Arrays.asList(1, 2), videosAdapter.getSelectedItems());
    }

    @Test
    public void sizesAndTimesChangeUnitAtTheirEdges() {
        assertEquals("1023 B", utility.humanReadableByteCount(1023, false));
        assertEquals("1.0 KiB", utility.humanReadableByteCount(1024, false));
        // 1048575 bytes divided once gives about 1023.999, which is still at least 1023.95. A
        // second division gives 0.99999, printed as 1.0 MiB.
        assertEquals("1.0 MiB", utility.humanReadableByteCount(1024 * 1024 - 1, false));
        assertEquals("999 B", utility.humanReadableByteCount(999, true));
        assertEquals("1.5 kB", utility.humanReadableByteCount(1500, true));
        assertEquals("01:15", utility.toFormattedTime(75000));
        // 3599999 ms is 3599 whole seconds, that is 59 minutes 59 seconds. The leftover 999 ms are
        // dropped, not rounded up.
        assertEquals("59:59", utility.toFormattedTime(3599999));
        assertEquals("01:00:00", utility.toFormattedTime(3600000));
    }

    @Test
    public void adRowsSitAfterTheFifthAndTenthItem() {
        final List<Integer> bound = new ArrayList<>();
        // A one-element array, so the anonymous adapter can read a count the test changes; only
        // final variables can be captured.
        final int[] count = {4};
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(context)) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bound.add(position);
            }

            public int getItemCount() {
                return count[0];
            }
        };
        FBNativeAdAdapter ads = FBNativeAdAdapter.Builder.with("placement", items).build();
        // With 4 items there is no fifth, so no ad row. 5 items add one ad row (6 in all), and 12
        // items add two (14 in all), at positions 5 and 11.
        assertEquals(4, ads.getItemCount());
        count[0] = 5;
        assertEquals(6, ads.getItemCount());
        count[0] = 12;
        assertEquals(14, ads.getItemCount());
        assertEquals(ads.getItemViewType(5), ads.getItemViewType(11));
        assertNotEquals(ads.getItemViewType(4), ads.getItemViewType(5));

        // The holder comes from the wrapped adapter, whose onCreateViewHolder does not use the
        // parent, so null is accepted. bound records the item positions the wrapper forwards.
        RecyclerView.ViewHolder holder = items.onCreateViewHolder(null, 0);
        // Position 6 follows one ad row and maps to item 5, and 10 maps to 9. Positions 12 and 13
        // follow two ad rows and map to 10 and 11.
        for (int position : new int[]{4, 6, 10, 12, 13})
            ads.onBindViewHolder(holder, position);
        assertEquals(Arrays.asList(4, 5, 9, 10, 11), bound);

        // A change of wrapped item 10 is passed on at position 12.
        final List<Integer> changed = new ArrayList<>();
        ads.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeChanged(int start, int n) {
                changed.add(start);
            }
        });
        // Item 3 lies before the first ad row, so its change is passed on at the same position.
        items.notifyItemChanged(10);
        items.notifyItemChanged(3);
        assertEquals(Arrays.asList(12, 3), changed);
    }
}
