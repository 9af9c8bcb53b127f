/*
 * Hosts the app's main screen: a three-page ViewPager kept in step with a bottom tab bar, a
 * toolbar with a search box, share and rate menu items, and a button that scrolls the current page
 * to the top. On launch, if no unique key is stored in preferences, the activity first registers
 * the device with a server and builds the pager only after a successful reply; otherwise it builds
 * the pager at once. The pager, the tab bar and the toolbar title are linked through currentTabId.
 * The fragment on screen is reached through FragmentInterface for page-visible and go-to-top
 * events. Its public scroll and fab methods slide the bottom bar and toggle the button.
 */
package srk.hd.player.VID.UI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import cz.msebera.android.httpclient.Header;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import srk.hd.player.R;
import srk.hd.player.VID.Download.Downloader;
import srk.hd.player.VID.fragment.SRK_BaseFragment;
import srk.hd.player.VID.fragment.SRK_FragmentFavSRK;
import srk.hd.player.VID.fragment.SRK_FragmentVideosListSRK;
import srk.hd.player.VID.utility.AndroidDeviceIdentifier;
import srk.hd.player.VID.utility.FragmentInterface;
import srk.hd.player.VID.utility.Utility;

public class SRK_Vid_Main extends SRK_BaseActivity {

    private ViewPager pagerHome;
    private BottomBar bottomBar;
    /**
     * Holds the tab id matching the page last selected. The starting 0 matches no tab id, so the
     * first tab selection is never skipped by the equality guard.
     */
    private int currentTabId = 0;
    Handler handler = new Handler();
    /**
     * Filled by createParamRegister and saved to preferences when registration succeeds. It stays
     * null on launches where a key is already stored.
     */
    String uniqueKey;
    private FloatingActionButton fabGoToTop;
    private View layoutBottomBarContainer;
    private boolean isBackPressDouble = false;
    /**
     * Tracks fab visibility so show and hide each act only on a real change. It starts false to
     * match the GONE visibility set in onCreate.
     */
    private boolean isFabButtonShown = false;
    Runnable runnable = new Runnable() {
        public void run() {
            showToast("Press again to exit");
        }
    };
    private Toolbar toolbar;
    private MaterialSearchView searchView;
    private View transparentSearchOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_vid_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        setTitleToolBar("Latest");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        pagerHome = (ViewPager) findViewById(R.id.pagerHome);
        layoutBottomBarContainer = findViewById(R.id.layoutBottomBarContainer);
        fabGoToTop = (FloatingActionButton) findViewById(R.id.fabGoToTop);
        fabGoToTop.setVisibility(View.GONE);
        // Launch counter capped at 12: a stored 11 becomes 12, and from 12 on the check fails and
        // the value stays put.
        int value = prefManager.getAfterHeaderAppCount();
        if (value <= 11) {
            value += 1;
            prefManager.setAfterHeaderAppCount(value);
        }
        // A stored 0 means no first-launch time has been saved yet, so the current time is
        // recorded once and kept on later launches.
        if (prefManager.getDateFirstLoadedApp() == 0) {
            prefManager.setDateFirstLoadedApp(System.currentTimeMillis());
        }
        // An empty key means the device has not registered yet. initView is then deferred until
        // registerUser gets a successful reply, so the pager has no adapter while that request is
        // pending.
        if (prefManager.getUniqueKey().equals("")) {
            registerUser();
        } else {
            Log.d("myUniqueKey",prefManager.getUniqueKey());
            initView();
        }
        // Search is set up on both branches, so the search box works even before registration
        // finishes; submitting a query still depends on a stored key.
        initSearch();
    }

    private void initView() {
        final MyPagerAdapter myPagerAdapter = new MyPagerAdapter(
                getSupportFragmentManager());
        // The tab is selected before the listener is attached, so this initial selection does not
        // move the pager.
        bottomBar.selectTabWithId(R.id.bb_menu_all);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            public void onTabSelected(@IdRes int tabId) {
                // Prevents a loop: onPageSelected sets currentTabId and then selects the matching
                // tab, which calls back here with the same id and is ignored.
                if (currentTabId != tabId) {
                    switch (tabId) {
                        case R.id.bb_menu_all:
                            pagerHome.setCurrentItem(0);
                            break;
                        case R.id.bb_menu_popular:
                            pagerHome.setCurrentItem(1);
                            break;
                        case R.id.bb_menu_liked:
                            pagerHome.setCurrentItem(2);
                            break;
                    }
                }
            }
        });
        pagerHome.setCurrentItem(0);
        pagerHome.setAdapter(myPagerAdapter);
        // With three pages, a limit of 4 keeps every page fragment alive, so switching tabs does
        // not recreate a list.
        pagerHome.setOffscreenPageLimit(4);

        fabGoToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a FragmentPagerAdapter, instantiateItem returns the fragment already
                // attached at that position, so the go-to-top event reaches the page on screen.
                // The cast requires each page fragment to implement FragmentInterface.
                FragmentInterface fragmentInterface = (FragmentInterface) myPagerAdapter
                        .instantiateItem(pagerHome, pagerHome.getCurrentItem());
                if (fragmentInterface != null) {
                    fragmentInterface.onFabGoToTopClicked();
                }
            }
        });

        pagerHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page change brings the bottom bar back to its resting position and hides the
                // fab, because the new page starts unscrolled.
                onScrollDown();
                hideFabButton();
                // Example: swiping to position 1 sets currentTabId to the popular tab, highlights
                // tab 1 and sets the toolbar title to "Popular".
                if (position == 0) {
                    currentTabId = R.id.bb_menu_all;
                    bottomBar.selectTabAtPosition(0, true);
                    setTitleToolBar("Latest");
                } else if (position == 1) {
                    currentTabId = R.id.bb_menu_popular;
                    bottomBar.selectTabAtPosition(1, true);
                    setTitleToolBar("Popular");
                } else if (position == 2) {
                    currentTabId = R.id.bb_menu_liked;
                    bottomBar.selectTabAtPosition(2, true);
                    setTitleToolBar("My Downloads");
                }
                // Because offscreen pages stay created, this call marks the moment each one
                // actually comes on screen.
                FragmentInterface fragmentInterface = (FragmentInterface) myPagerAdapter
                        .instantiateItem(pagerHome, position);
                if (fragmentInterface != null) {
                    fragmentInterface.fragmentBecameVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initSearch() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        transparentSearchOverlay = findViewById(R.id
                .transparentSearchOverlay);
        searchView.setBackIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.back_arrow));
        searchView.setCloseIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.close));
        searchView.setHintTextColor(Color.LTGRAY);
        searchView.dismissSuggestions();
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchView.setBackgroundColor(getColorWrapper(android.R.color.transparent));
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // The overlay covers the content while search is open. A tap on it closes the
                // search, through the click listener set just below.
                transparentSearchOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
                transparentSearchOverlay.setVisibility(View.GONE);

            }
        });
        transparentSearchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchView.isSearchOpen()) {
                    searchView.closeSearch();
                }
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query only shows a toast. A non-empty query opens the results screen
                // only when a unique key is stored, so before registration succeeds a submit does
                // nothing. After the results screen is launched, the box is cleared and closed.
                // Returning false leaves the rest of the submit to the search view's default
                // handling.
                if (query.equals("")) {
                    showToast("Please enter search text");
                } else {
                    if(!prefManager.getUniqueKey().equals("")){
                        Intent intent = new Intent(SRK_Vid_Main.this, SRK_SearchResult.class);
                        intent.putExtra(SRK_SearchResult.EXTRA_SEARCH_STRING, query);
                        startActivity(intent);
                        searchView.closeSearch();
                        searchView.setQuery("", false);
                    }

                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The search item opens the search box that initSearch set up.
        searchView.setMenuItem(menu.findItem(R.id.action_search));
        // Each icon is mutated before tinting, so the white filter changes only this menu's copy
        // and not other drawables loaded from the same resource.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getColorWrapper(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share builds a plain-text message with a store link made from the package name and lets
        // the user pick the target app. Both branches fall through to the super call, whose result
        // is returned.
        if (item.getItemId() == R.id.menu_share_app) {
            String packageName = getPackageName();
            String appName = getResources().getString(R.string.app_name);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Download Videos for WhatsApp status");
            i.putExtra(Intent.EXTRA_TEXT, "\nWant to become famous for your WhatsApp status?\nJust download this app. \n\n 'WhatsApp Video Status'\n\nhttps://play.google.com/store/apps/details?id=" + packageName + " \n\n");
            startActivity(Intent.createChooser(i, "choose one"));
        } else if (item.getItemId() == R.id.menu_rate_app) {
            rateApp();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("WrongConstant")
    private void rateApp() {
        // The market scheme opens the store app, and NO_HISTORY drops it from the back stack once
        // the user leaves. On Lollipop and up it opens as a separate document; on older versions
        // it starts in a new, cleared task.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Maps page positions to fragments: positions 0 and 1 are video lists created with their
     * position, and position 2 is the downloads page. getCount reports 3 pages.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int pos) {
            SRK_BaseFragment baseFragment = null;
            switch (pos) {
                case 0:
                    baseFragment = SRK_FragmentVideosListSRK.newInstance(pos);
                    break;
                case 1:
                    baseFragment = SRK_FragmentVideosListSRK.newInstance(pos);
                    break;
                case 2:
                    baseFragment = SRK_FragmentFavSRK.newInstance(pos);
                    break;
                case 3:
                    baseFragment = SRK_FragmentVideosListSRK.newInstance(pos);
                    break;
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels pending download requests tied to this activity and sets the shared ad counters
        // back to zero.
        Downloader.cancelAllRequest(SRK_Vid_Main.this);
        Utility.ADS_COUNTER = 0;
        Utility.ADS_SHOW_COUNTER = 0;
        super.onDestroy();
    }

    /**
     * Uses the same tab-id-to-page mapping and the same currentTabId guard as the listener built
     * in initView.
     */
    class BottomTabSelectListener implements OnTabSelectListener {
        @Override
        public void onTabSelected(@IdRes int tabId) {
            if (currentTabId != tabId) {
                switch (tabId) {
                    case R.id.bb_menu_all:
                        pagerHome.setCurrentItem(0);
                        break;
                    case R.id.bb_menu_popular:
                        pagerHome.setCurrentItem(1);
                        break;
                    case R.id.bb_menu_liked:
                        pagerHome.setCurrentItem(2);
                        break;
                }
            }
        }
    }

    private void registerUser() {
        // createParamRegister also stores the device key in uniqueKey, which onSuccess later
        // saves, so it must run before the request is sent.
        RequestParams params = createParamRegister();
        Log.d("myParams", params.toString());
        // The non-cancelable progress dialog blocks the screen until onFinish dismisses it after
        // either outcome.
        final AlertDialog alertDialog = new SpotsDialog(this,"Registering device");
        alertDialog.setCancelable(false);
        alertDialog.show();
        Utility.post("registerUser", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed to register device please try again");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A blank body counts as a failure. The key is saved and the pager built only when
                // the success value equals "true", ignoring case. The request is never retried
                // automatically; the user sees only the toast.
                String values = responseString.trim();
                if (values.equals("")){
                    showToast("Failed to register device please try again");
                }else {
                    JSONObject jsonObject;
                    try {
                        // The reply body is Base64-encoded JSON. It is decoded before parsing, and
                        // a parse error or a missing "success" field is caught below with the
                        // same toast.
                        jsonObject = new JSONObject(Utility.getJsonStringFromBase64(values));
                        String success = jsonObject.getString("success");
                        if (success.equalsIgnoreCase("true")){
                            // This saves the key that createParamRegister set. On the next launch,
                            // onCreate finds it and skips registration.
                            prefManager.setUserInfo(uniqueKey);
                            initView();
                        }else {
                            showToast("Failed to register device please try again");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("Failed to register device please try again");
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                alertDialog.dismiss();
            }
        });
    }

    private RequestParams createParamRegister() {
        RequestParams params = new RequestParams();

        uniqueKey = AndroidDeviceIdentifier.getUniqueDeviceIdentifier(this);
        String app = getResources().getString(R.string.app);
        String deviceName =  Build.MODEL;
        String OS = Build.VERSION.RELEASE;
        // Stays empty if the package lookup fails, so the request is still sent with a blank
        // version.
        String appVersion = "";

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Four fields are sent: the device key, the model name, the OS release and the app
        // version.
        params.put("UniqueKey", uniqueKey);
        params.put("DeviceName",deviceName);
        params.put("OS",OS);
        params.put("AppVersion", appVersion);


        System.out.println("VideoData......................"
                + params.toString());

        return params;
    }

    private View getBottomBarContainer() {
        return layoutBottomBarContainer;
    }

    public void onScrollUp() {
        // Slides the bottom bar down by 60 dp, converted to pixels for this screen; onScrollDown
        // returns it to translation 0. Both animate from the current position, so repeated calls
        // just move toward the same target.
        getBottomBarContainer().animate().translationY(
                Utility.convertDpToPixel(60, SRK_Vid_Main.this));
    }

    public void onScrollDown() {
        getBottomBarContainer().animate().translationY(
                Utility.convertDpToPixel(0, SRK_Vid_Main.this));
    }

    public void hideFabButton() {
        // The null check covers calls made before onCreate has found the button.
        if (fabGoToTop != null && isFabButtonShown) {
            fabGoToTop.hide();
            isFabButtonShown = false;
        }
    }

    public void showFabButton() {
        if (fabGoToTop != null && !isFabButtonShown) {
            fabGoToTop.show();
            isFabButtonShown = true;
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
    }


}
