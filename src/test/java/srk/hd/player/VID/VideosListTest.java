/*
 * Checks the video lists on SRK_Vid_Main's pages: the server's order for latest and popular, a
 * further page loaded when the list is scrolled to its end, and a header row on the fifth launch.
 * Each list is read by reflection from the page fragment that page() finds by its pager tag, and a
 * list counts as loaded once it holds ten entries. A null entry is the header row and shows as
 * "header" in ids().
 */
package srk.hd.player.VID;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_Vid_Main;
import srk.hd.player.VID.fragment.SRK_FragmentVideosListSRK;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VideosListTest extends VidTestSupport {

    private static List<String> ids(ArrayList<ModelVideo> list) {
        List<String> ids = new ArrayList<>();
        for (ModelVideo video : list)
            ids.add(video == null ? "header" : video.getVideoID());
        return ids;
    }

    /** The list of the pager's page pos once its first page has come. */
    private static ArrayList<ModelVideo> videos(SRK_Vid_Main activity, int pos) {
        // This is the fragment's own list object, which it keeps filling, so later waits on it see
        // further pages arrive.
        ArrayList<ModelVideo> list = ReflectionHelpers.getField(page(activity, pos), "list");
        waitFor(() -> list.size() >= 10);
        return list;
    }

    @Test
    public void latestAndPopularShowTheServersOrderAndPageOnScroll() {
        register();
        SRK_Vid_Main activity = Robolectric.buildActivity(SRK_Vid_Main.class).setup().get();
        ArrayList<ModelVideo> latest = videos(activity, 0);
        assertEquals(List.of("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), ids(latest));
        // Popular comes back in the server's own order, not sorted by id.
        assertEquals(List.of("6", "2", "9", "4", "7", "11", "1", "10", "5", "12"), ids(videos(activity, 1)));

        RecyclerView recyclerView = page(activity, 0).getView().findViewById(R.id.recyclerViewVideo);
        // Scrolling to index 9, the last of the first ten, makes the fragment ask for the next
        // page, which brings the remaining two videos.
        recyclerView.scrollToPosition(9);
        waitFor(() -> latest.size() == 12);
        assertEquals(List.of("2", "1"), ids(latest).subList(10, 12));
    }

    @Test
    public void theFifthLaunchStartsTheListWithTheHeader() {
        register();
        // SRK_Vid_Main counts this launch, making it the fifth.
        new PrefManager(RuntimeEnvironment.getApplication()).setAfterHeaderAppCount(4);
        SRK_Vid_Main activity = Robolectric.buildActivity(SRK_Vid_Main.class).setup().get();
        ArrayList<ModelVideo> latest = videos(activity, 0);
        // The header takes index 0 as a null entry, pushing the newest video, "12", to index 1.
        assertNull(latest.get(0));
        assertEquals("12", latest.get(1).getVideoID());
    }
}
