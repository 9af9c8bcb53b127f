/*
 * Runs the main screen: a toolbar with a navigation drawer that swaps the folders and all-videos
 * fragments in the flyt_show_frag container, and also opens the about screen or the store page.
 * When created it shows a full-screen interstitial ad if the network is up. It also starts a
 * background task that fills the static folders, videos and allVideoObjects lists, which any code
 * in the process can read. When the first load ends, the task installs the folders fragment.
 * Public methods let other code set the toolbar title, check a drawer item, or reload the lists
 * with isRefresh true, which keeps the current fragment. Back presses step from an open drawer to
 * an opened folder, then to the folders list, and only then leave the activity.
 */
package srk.hd.player.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import srk.hd.player.Activity.fragment.SRK_FoldersFragment;
import srk.hd.player.Activity.fragment.SRK_VideosFragment;
import srk.hd.player.CommonDataUtils.GetDatUtility;
import srk.hd.player.CommonDataUtils.NetworkStatus;
import srk.hd.player.ModalBean.Folder;
import srk.hd.player.ModalBean.Video;
import srk.hd.player.R;
import srk.hd.player.VID.UI.MyApplication;
import srk.hd.player.VID.UI.SRK_SplashScreen;
import srk.hd.player.VID.utility.Utility;

public class SRK_DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    //VARIABLE DECLARATION
    private static final String TAG = "SRK_DashboardActivity";
    /**
     * False after onResume and true after onPause, so it tells outside readers whether the
     * activity is in the foreground; it starts false before the first resume.
     */
    public boolean isStopped;
    private NavigationView navigationView;
    private ProgressBar prgsLoading;
    /**
     * Static, so the lists outlive this activity and are shared across the process; each load
     * replaces the whole list rather than editing it, and folders is kept sorted by name.
     */
    public static List<Folder> folders = new ArrayList<Folder>();
    /**
     * Filled from fetchAllVideosObject; its element type is Object, so readers must check each
     * element's type.
     */
    public static List<Object> allVideoObjects = new ArrayList<Object>();
    public static List<Video> videos = new ArrayList<Video>();
    private Activity activity;
    private ImageView mFloatingActionButton;
    /**
     * Stays null when there was no connectivity in onCreate, which is why onDestroy checks it
     * before destroying.
     */
    private InterstitialAd interstitialAd;
    /**
     * Replaced by every call to loadVideosAndFoldersList; onDestroy cancels whichever task is held
     * here.
     */
    private AsyncLoadVideosAndFolder loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_activity_dashboard);
        activity = SRK_DashboardActivity.this;
        // The ad, and the progress dialog shown while it loads, are only requested when
        // NetworkStatus reports a connection.
        if (NetworkStatus.getConnectivityStatus(activity))
            showInterstitialFB();

        setupActionBarAndNavigationDrawer();
        prgsLoading = (ProgressBar) findViewById(R.id.loading);
        // Hidden first; the load started on the next line shows it in onPreExecute, which runs at
        // once on this thread during execute.
        prgsLoading.setVisibility(View.INVISIBLE);
        // Passing false marks this as the first load, so onPostExecute will put the folders
        // fragment into the container.
        loadVideosAndFoldersList(false);
        mFloatingActionButton = (ImageView) findViewById(R.id.mFloatingActionButton);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts SRK_SplashScreen from the VID.UI package, not this app's
                // SRK_SplashActivity.
                startActivity(new Intent(getApplicationContext(), SRK_SplashScreen.class));
            }
        });

    }

    /**
     * Shows a progress dialog, then loads the ad whose placement id comes from the fb_full_screen
     * string; the dialog is dismissed only when the ad errors or when it loads and is shown, and
     * the other callbacks only log.
     */
    private void showInterstitialFB() {
        Utility.progressDialog(activity);
        interstitialAd = new InterstitialAd(activity, getResources().getString(R.string.fb_full_screen));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("fb", "FB FULL onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("fb", "FB FULL onInterstitialDismissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Utility.progressDialogDismiss();
                Log.e("fb", "FB FULL Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("fb", "FB FULL onAdLoaded");
                // The ad is shown as soon as it arrives, and only then is the waiting dialog
                // removed.
                interstitialAd.show();
                Utility.progressDialogDismiss();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("fb", "FB FULL  onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("fb", "FB FULL  onLoggingImpression");
            }
        });
        interstitialAd.loadAd();
    }

    /** CUSTOM METHODS **/

    private void setupActionBarAndNavigationDrawer(){
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; registering it as listener lets
        // the icon animate, and syncState makes it match the drawer's current open or closed
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    /**
     * Compares the option with the MyApplication tags: FOLDERS checks the first menu item and
     * VIDEOS the second, so this depends on the menu's item order; any other value changes
     * nothing.
     */
    public void checkNavigationDrawerItem(String option){
        switch (option) {
            case MyApplication.FOLDERS:
                navigationView.setCheckedItem(navigationView.getMenu().getItem(0).getItemId());
                break;
            case MyApplication.VIDEOS:
                navigationView.setCheckedItem(navigationView.getMenu().getItem(1).getItemId());
                break;
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBackPressed() {
        // An open drawer takes priority; closing it consumes the back press.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if(getFragmentManager().findFragmentByTag(MyApplication.OPENED_FOLDER) != null){
            // Removes whatever fragment is in the container, found by id rather than by tag, and
            // then pops the back stack to return to the previous screen.
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.flyt_show_frag)).commit();
            getFragmentManager().popBackStack();
        }else{
            if(getFragmentManager().findFragmentByTag(MyApplication.FOLDERS) == null){
                // When the folders list is not showing, back swaps it in with a fade instead of
                // leaving; it is not added to the back stack, so the next back from folders
                // reaches super and leaves.
                getFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, 0)
                        .replace(R.id.flyt_show_frag, SRK_FoldersFragment.newInstance(), MyApplication.FOLDERS)
                        .commit();
            }else {
                super.onBackPressed();
            }
        }
    }

    /** OVERRIDDEN METHODS **/

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    @SuppressLint("WrongConstant")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Both fragment entries build the fragment through its no-argument constructor, replace
        // the container under the matching tag, and close the drawer; the about and rate entries
        // start other activities.
        Fragment fragment = null;
        Class fragmentClass;
        String fragmentTag;
        switch(item.getItemId()) {
            case R.id.nav_folders:
                fragmentClass = SRK_FoldersFragment.class;
                fragmentTag = MyApplication.FOLDERS;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, fragment, fragmentTag).commit();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_all_videos:
                fragmentClass = SRK_VideosFragment.class;
                fragmentTag = MyApplication.VIDEOS;
                try {
                    fragment = (Fragment) fragmentClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, fragment, fragmentTag).commit();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_about:
                Intent i = new Intent(SRK_DashboardActivity.this,SRK_AboutActvity.class);
                startActivity(i);
                break;
            case R.id.nav_rate_us:
                // Opens this package's page through the market URI; the flags keep the store out
                // of this task's history and open it as a separate document.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + getPackageName()));
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market URI, the web page of the same listing is
                    // opened in a browser instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName())));
                }
                break;
        }
        // Returning true for every item marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Both the home button and the exit action go through onBackPressed, so exit steps
            // back like the back key rather than closing the activity directly.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_exit:
                onBackPressed();
                break;
            // The settings action opens the same store page as the drawer's rate entry, with the
            // same web fallback.
            case R.id.action_settings:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName())));
                }
                break;

            default:
                // Unhandled ids go to super, which decides the return value; every handled id
                // returns true below.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        // A load still running must not put its fragment into this destroyed activity (after a
        // rotation the new one loads for itself), and the ad and its dialog must not keep it.
        loadTask.cancel(false);
        if (interstitialAd != null)
            interstitialAd.destroy();
        // Dismisses the ad's progress dialog in case the ad is still loading when the activity
        // goes away.
        Utility.progressDialogDismiss();
        super.onDestroy();
    }

    //--------Load Videos and folders
    public void loadVideosAndFoldersList(boolean isRefresh) {
        // A new task is built on each call because an AsyncTask can only be executed once.
        loadTask = new AsyncLoadVideosAndFolder();
        loadTask.execute(isRefresh);
    }

    /**
     * onPreExecute shows the progress bar on the main thread, doInBackground fetches the data
     * through a GetDatUtility built on this activity, and onPostExecute hides the bar and, on the
     * first load only, installs the folders fragment.
     */
    public class AsyncLoadVideosAndFolder extends AsyncTask<Boolean, Void, Void> {
        /**
         * Kept in a field because onPostExecute receives no parameters but must know whether this
         * was a refresh.
         */
        boolean isRefresh;

        @Override
        protected void onPreExecute() {
            prgsLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // execute must be given one Boolean; with no argument, params[0] would throw.
            isRefresh = params[0];
            GetDatUtility dataUtility = new GetDatUtility(SRK_DashboardActivity.this);
            // The lists are reassigned on the worker thread. Code on the main thread sees the old
            // lists until each new one is in place; folders is sorted before it is published.
            videos = dataUtility.fetchAllVideos();
            List<Folder> loadedFolders = dataUtility.fetchAllFolders();
            allVideoObjects = dataUtility.fetchAllVideosObject();
            // Sort folders List
            Collections.sort(loadedFolders, new Comparator<Folder>() {
                public int compare(Folder obj1, Folder obj2) {
                    // String.compareTo is case-sensitive, so uppercase sorts first: "Zoo" comes
                    // before "apps".
                    return obj1.getName().compareTo(obj2.getName());
                }
            });
            folders = loadedFolders;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            prgsLoading.setVisibility(View.INVISIBLE);
            // A refresh leaves the current fragment in place; commitAllowingStateLoss lets the
            // first load still commit if it finishes after the activity's state was saved, for
            // example while it is in the background.
            if (!isRefresh) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.flyt_show_frag, SRK_FoldersFragment.newInstance(), MyApplication.FOLDERS)
                        .commitAllowingStateLoss();
            }
        }
    }
}
