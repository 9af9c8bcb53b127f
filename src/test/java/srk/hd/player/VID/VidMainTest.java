/*
 * Drives SRK_Vid_Main under Robolectric against the server that VidTestSupport starts. It covers
 * device registration on launch, the three-tab pager tied to the bottom bar and the action-bar
 * title, the share and rate menu items, and the search box. It also follows the route from the
 * dashboard's floating button through the splash screen. Tests that need a registered device call
 * register() before launching so a key is already stored, while the two registration tests launch
 * bare and wait for the activity's own request. Screens the activity opens are read back as
 * intents from Robolectric's started-activity queue instead of being run.
 */
package srk.hd.player.VID;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import srk.hd.player.Activity.SRK_DashboardActivity;
import srk.hd.player.MediaFiles;
import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_SplashScreen;
import srk.hd.player.VID.UI.SRK_SearchResult;
import srk.hd.player.VID.UI.SRK_Vid_Main;
import srk.hd.player.VID.utility.AndroidDeviceIdentifier;
import srk.hd.player.VID.utility.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VidMainTest extends VidTestSupport {

    /**
     * setup() runs create, start and resume, so the activity's startup work, including any
     * registration request, has begun before it returns.
     */
    private SRK_Vid_Main launch() {
        return Robolectric.buildActivity(SRK_Vid_Main.class).setup().get();
    }

    @Test
    public void registrationStoresTheKeyAndShowsTheTabs() {
        SRK_Vid_Main activity = launch();
        ViewPager pager = activity.findViewById(R.id.pagerHome);
        // The adapter is set only after the server's answer arrives on loopj's threads, so the
        // main looper is run until it appears; reading it earlier would find null.
        waitFor(() -> pager.getAdapter() != null);
        // A successful registration stores the device identifier itself as the unique key.
        assertEquals(AndroidDeviceIdentifier.getUniqueDeviceIdentifier(activity), new PrefManager(activity).getUniqueKey());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Latest", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void failedRegistrationLeavesTheTabsUnset() throws Exception {
        // With the server down the registration request fails, which is the path under test; the
        // finally restarts it because the server is static and the later tests in the class still
        // need it.
        server.stop();
        try {
            SRK_Vid_Main activity = launch();
            waitFor(() -> "Failed to register device please try again".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the key stays empty and no adapter is set, so no tab pages exist.
            assertEquals("", new PrefManager(activity).getUniqueKey());
            assertNull(((ViewPager) activity.findViewById(R.id.pagerHome)).getAdapter());
        } finally {
            startServer();
        }
    }

    @Test
    public void tabsAndTitlesFollowTheBottomBar() {
        // Stores a registered key before the activity is built, as after a successful earlier run.
        register();
        SRK_Vid_Main activity = launch();
        ViewPager pager = activity.findViewById(R.id.pagerHome);
        BottomBar bottomBar = activity.findViewById(R.id.bottomBar);
        // Selecting a tab moves the pager and retitles the bar at once: popular is page 1, liked
        // is page 2 under the title "My Downloads".
        bottomBar.selectTabWithId(R.id.bb_menu_popular);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Popular", activity.getSupportActionBar().getTitle().toString());
        bottomBar.selectTabWithId(R.id.bb_menu_liked);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("My Downloads", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void menuSharesTheAppAndOpensTheStore() {
        register();
        SRK_Vid_Main activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_share_app);
        // The share item starts a chooser, and the wrapped share intent under EXTRA_INTENT carries
        // the store link in its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=srk.hd.player"));
        shadowOf(activity).clickMenuItem(R.id.menu_rate_app);
        // Each getNextStartedActivity call takes one intent off the queue, so clicks and reads
        // must stay in this order.
        assertEquals("market://details?id=srk.hd.player", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchItemOpensTheBoxAndSubmitOpensTheResults() {
        register();
        SRK_Vid_Main activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MaterialSearchView searchView = activity.findViewById(R.id.search_view);
        // performIdentifierAction fires the search item as a tap would, which opens the
        // MaterialSearchView.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(searchView.isSearchOpen());
        // Passing true submits the query, which starts SRK_SearchResult with the text under
        // EXTRA_SEARCH_STRING.
        searchView.setQuery("love", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SRK_SearchResult.class.getName(), intent.getComponent().getClassName());
        assertEquals("love", intent.getStringExtra(SRK_SearchResult.EXTRA_SEARCH_STRING));
    }

    @Test
    public void theDashboardsFloatingButtonLeadsHereThroughTheSplash() {
        MediaFiles.register();
        SRK_DashboardActivity dashboard = Robolectric.buildActivity(SRK_DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.mFloatingActionButton).performClick();
        Intent splash = shadowOf(dashboard).getNextStartedActivity();
        // The splash is built from the very intent the button started, so any extras it carries
        // reach it unchanged.
        SRK_SplashScreen activity = Robolectric.buildActivity(SRK_SplashScreen.class, splash).setup().get();
        MediaFiles.idle(1000);
        // Once MediaFiles.idle(1000) has run, the splash has started SRK_Vid_Main and is finishing
        // itself.
        assertEquals(SRK_Vid_Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
