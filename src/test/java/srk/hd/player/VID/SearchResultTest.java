package srk.hd.player.VID;

import android.content.Intent;
import android.view.View;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_SearchResult;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.DatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest extends VidTestSupport {

    private SRK_SearchResult search(String query) {
        register();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SRK_SearchResult.class)
                .putExtra(SRK_SearchResult.EXTRA_SEARCH_STRING, query);
        SRK_SearchResult activity = Robolectric.buildActivity(SRK_SearchResult.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBarSearch).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void showsTheMatchesWithFavouritesMarked() {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addToFav(video("4", "Miss You Every Day", "waves.mp4"));
        ArrayList<ModelVideo> list = ReflectionHelpers.getField(search("love"), "list");
        assertEquals(2, list.size());
        assertEquals("10", list.get(0).getVideoID());
        assertFalse(list.get(0).isFav());
        assertEquals("4", list.get(1).getVideoID());
        assertTrue(list.get(1).isFav());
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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoResultFound).getVisibility());
    }
}
