/*
 * Drives the search results activity through queries to a catalogue reached through the
 * AsyncHttpClient that Utility holds in a static field. search() starts the activity with the
 * query as an extra and waits for its progress bar to go away. The tests then read the private
 * list and isLoading fields by reflection, alongside the rows that are laid out. They cover
 * favourite marking, opening a tapped result, paging on scroll, a new query that replaces a page
 * still loading, grid mode, an empty query and a search with no matches.
 */
package srk.hd.player.VID;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_SearchResult;
import srk.hd.player.VID.UI.SRK_VideoDetailsActivitySRK;
import srk.hd.player.VID.adapter.SRK_AdapterVideo;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest extends VidTestSupport {

    private SRK_SearchResult search(String query) {
        register();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRK_SearchResult.class)
                .putExtra(SRK_SearchResult.EXTRA_SEARCH_STRING, query);
        SRK_SearchResult activity = Robolectric.buildActivity(SRK_SearchResult.class, intent).setup().get();
        // Results arrive asynchronously. The progress bar turning GONE is taken as the end of the
        // first page.
        waitFor(() -> activity.findViewById(R.id.progressBarSearch).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The title of the i-th laid-out row, which is not always the i-th list entry.
     */
    private static String title(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.txtVideoTitle)).getText().toString();
    }

    @Test
    public void showsARowPerMatchWithFavouritesMarkedAndOpensATappedOne() {
        // Video 4 is saved as a favourite before searching, so its result comes back marked.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addToFav(video("4", "Miss You Every Day", "waves.mp4"));
        SRK_SearchResult activity = search("love");
        ArrayList<ModelVideo> list = ReflectionHelpers.getField(activity, "list");
        RecyclerView rows = activity.findViewById(R.id.recyclerViewSearch);
        // "love" matches two videos, and each gets its own row.
        assertEquals(2, rows.getChildCount());
        assertEquals("True Love Lines", title(rows, 0));
        assertEquals("Miss You Every", title(rows, 1)); // the first three words
        assertFalse(list.get(0).isFav());
        assertTrue(list.get(1).isFav());

        // Tapping the second row's click area starts the details activity with that ModelVideo
        // passed as a Serializable under video_id.
        rows.getChildAt(1).findViewById(R.id.layoutItemClicked).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SRK_VideoDetailsActivitySRK.class.getName(), next.getComponent().getClassName());
        assertEquals("4", ((ModelVideo) next.getSerializableExtra("video_id")).getVideoID());
    }

    @Test
    public void loadsTheNextPageOnScrollingToTheEnd() {
        // "e" is in the title or tags of all twelve catalogue videos: a page of ten, then two.
        SRK_SearchResult activity = search("e");
        ArrayList<ModelVideo> list = ReflectionHelpers.getField(activity, "list");
        // Only the first page of ten is there before scrolling.
        assertEquals(10, list.size());
        ((RecyclerView) activity.findViewById(R.id.recyclerViewSearch)).scrollToPosition(9);
        // Reaching position 9, the last loaded row, asks for the next page, which adds the
        // remaining two.
        waitFor(() -> list.size() == 12);
    }

    @Test
    public void aNewQueryDropsThePageStillLoadingForTheOldOne() {
        SRK_SearchResult activity = search("e");
        ArrayList<ModelVideo> list = ReflectionHelpers.getField(activity, "list");
        ((RecyclerView) activity.findViewById(R.id.recyclerViewSearch)).scrollToPosition(9);
        // Main-looper tasks run one at a time, so the test stops right after the next page is
        // requested and before its reply is handled.
        while (!ReflectionHelpers.<Boolean>getField(activity, "isLoading")) // until page 2 of "e" is asked for
            shadowOf(Looper.getMainLooper()).runOneTask();
        ((MaterialSearchView) activity.findViewById(R.id.search_view)).setQuery("love", true);
        // The client's pool is watched until no request thread is active, so the old reply has had
        // every chance to arrive before the list is checked.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ReflectionHelpers.<AsyncHttpClient>getStaticField(Utility.class, "client").getThreadPool();
        waitFor(() -> pool.getActiveCount() == 0 && activity.findViewById(R.id.progressBarSearch).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two "love" results remain; nothing from the old "e" page was appended.
        assertEquals(2, list.size());
        assertEquals("True Love Lines", list.get(0).getTitle());
    }

    @Test
    public void aGridCellHoldsItsThumbnail() {
        SRK_SearchResult activity = search("love");
        RecyclerView rows = activity.findViewById(R.id.recyclerViewSearch);
        ((SRK_AdapterVideo) rows.getAdapter()).setMode(SRK_AdapterVideo.MODE_GRID);
        rows.setLayoutManager(new GridLayoutManager(activity, 2));
        shadowOf(Looper.getMainLooper()).idle();
        View holder = rows.getChildAt(0).findViewById(R.id.layoutVideoThumbImgHolder);
        // In grid mode the thumbnail holder must span its cell's full width.
        assertEquals(((View) holder.getParent()).getWidth(), holder.getWidth());
    }

    @Test
    public void refusesAnEmptyQuery() {
        SRK_SearchResult activity = search("love");
        ((MaterialSearchView) activity.findViewById(R.id.search_view)).setQuery("", true);
        assertEquals("Please enter search text", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ArrayList<?>) ReflectionHelpers.getField(activity, "list")).size());
    }

    @Test
    public void showsNoResult() {
        SRK_SearchResult activity = search("zebra");
        // A query matching nothing shows the no-result text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoResultFound).getVisibility());
    }
}
