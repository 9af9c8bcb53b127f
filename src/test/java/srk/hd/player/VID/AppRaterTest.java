/*
 * Checks the app-rating prompt and the favourites database. Each rater test builds a plain
 * Activity and asks Utility to show the rater. It then takes the intent that was started, builds
 * SRK_AppRaterBottomSheet from that intent, clicks its buttons and reads the counters back through
 * a PrefManager over the same application. The last three tests call DatabaseHandler directly:
 * they add, check and delete a favourite, list favourites where one was built with only an ID and
 * a title, and run its upgrade step on a separate in-memory database.
 */
package srk.hd.player.VID;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_AppRaterBottomSheet;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest extends VidTestSupport {
    /**
     * Built over the test application, so it reads the same preferences the rater writes.
     */
    private PrefManager prefManager;
    private Activity activity;

    @Before
    public void setUp() {
        prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        // A bare Activity is enough to start the rater from, because its shadow records started
        // intents instead of launching them.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The rater a download opens. */
    private SRK_AppRaterBottomSheet raterOnDownload() {
        Utility.showAppRaterOnDownload(activity);
        // The start is only recorded, so the intent is pulled from the shadow and the rater is
        // built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default here is false, so an intent without the download extra fails at this point.
        assertTrue(intent.getBooleanExtra(SRK_AppRaterBottomSheet.EXTRA_IS_FOR_DOWNLOAD, false));
        return Robolectric.buildActivity(SRK_AppRaterBottomSheet.class, intent).setup().get();
    }

    @Test
    public void laterClosesAndCountsTheDisplay() {
        SRK_AppRaterBottomSheet rater = raterOnDownload();
        TextView later = rater.findViewById(R.id.txtLaterOrNever);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        assertTrue(rater.isFinishing());
        // A fresh test has no earlier displays, so one tap on Later leaves the count at 1, and the
        // rater is not marked as clicked.
        assertEquals(1, prefManager.getAppRateThreshold());
        assertFalse(prefManager.isAppRaterClicked());
    }

    @Test
    public void neverAfterTheThresholdAndThenNoMore() {
        // With two displays already counted, the same button reads Never instead of Later.
        prefManager.setAppRateThreshold(2);
        SRK_AppRaterBottomSheet rater = raterOnDownload();
        assertEquals("Never", ((TextView) rater.findViewById(R.id.txtLaterOrNever)).getText().toString());
        // raterOnDownload already took the first intent, so the null below checks only these two
        // later calls: neither entry point starts anything now.
        Utility.showAppRaterIfNeeded(activity);
        Utility.showAppRaterOnDownload(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStore() {
        Utility.showAppRaterIfNeeded(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default here is true, so this passes only when the extra is present and false.
        assertFalse(intent.getBooleanExtra(SRK_AppRaterBottomSheet.EXTRA_IS_FOR_DOWNLOAD, true));
        SRK_AppRaterBottomSheet rater = Robolectric.buildActivity(SRK_AppRaterBottomSheet.class, intent).setup().get();
        rater.findViewById(R.id.txtRate).performClick();
        // The store is opened by a market URI that names the app's package.
        assertEquals("market://details?id=srk.hd.player", shadowOf(rater).getNextStartedActivity().getDataString());
        assertTrue(prefManager.isAppRaterClicked());
        assertTrue(rater.isFinishing());
    }

    @Test
    public void favouritesAreAddedCheckedAndDeleted() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addToFav(video("7", "Happy Birthday Song", "sunrise.mp4"));
        assertTrue(db.checkIsFav("7"));
        assertEquals("7", db.getAllFavVideoIds().get(0));
        db.deleteFav("7");
        assertFalse(db.checkIsFav("7"));
    }

    @Test
    public void aFavouriteWithNoThumbnailIsLeftOutOfTheListing() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addToFav(new ModelVideo.Builder().withVideoID("9").withTitle("Funny Cat Moments").build());
        db.addToFav(video("7", "Happy Birthday Song", "sunrise.mp4"));
        assertEquals(1, db.getAllFav().size());
        assertEquals("7", db.getAllFav().get(0).getVideoID());
    }

    @Test
    public void anUpgradeRemakesTheTableInTheDatabaseItIsHanded() {
        // A null path gives an in-memory database, holding an old-shaped fav_video table with only
        // an id column.
        try (SQLiteDatabase old = SQLiteDatabase.create(null)) {
            old.execSQL("CREATE TABLE fav_video (id INTEGER)");
            // onUpgrade is handed this database directly, so the check is on the handle passed in,
            // not on the handler's own file.
            new DatabaseHandler(RuntimeEnvironment.getApplication()).onUpgrade(old, 1, 2);
            // The query throws if the remade table lacks video_title; closing the cursor is all
            // that is needed.
            old.rawQuery("SELECT video_title FROM fav_video", null).close();
        }
    }
}
