/*
 * Shows paged search results from the server and lets the user mark results as favorites. The
 * query comes from the intent, or from saved state after a recreation, and getVideo posts it with
 * the page number. Each reply is decoded, matched against the favorites in DatabaseHandler and
 * appended to list. Scrolling near the end adds a progress placeholder and requests the next page
 * while fewer than totalVideos items are held. A newly submitted query clears the list and starts
 * again at page 1, and a reply still due for the query before it is dropped; isLoading keeps
 * scrolling from starting overlapping requests.
 */
package srk.hd.player.VID.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

import org.json.JSONObject;

import srk.hd.player.R;
import srk.hd.player.VID.adapter.SRK_AdapterVideo;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.MyLinearLayoutManager;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

public class SRK_SearchResult extends SRK_BaseActivity {
    public static final String EXTRA_SEARCH_STRING = "search_string";
    /**
     * One placeholder instance is appended as the loading row during paging. The same object is
     * later found and removed through contains and remove.
     */
    private final ModelVideo dummyForProgress = new ModelVideo();
    private RecyclerView recyclerViewSearch;
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private SRK_AdapterVideo adapterVideo;
    private String searchString;
    private ProgressBar progressBarSearch;
    /**
     * 1-based page index sent in the request path. It is incremented before each next-page request
     * and decremented again if that request fails.
     */
    private int page = 1;
    /**
     * Server-reported total used to decide whether more pages exist; it stays 0 until a reply
     * carries total_videos.
     */
    private int totalVideos = 0;
    private boolean isLoading;
    /**
     * Handler of the latest request; a reply to an earlier one, still on its way when a new query
     * was submitted, is dropped.
     */
    private TextHttpResponseHandler searchHandler;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * How many rows from the end the next page starts to be requested.
     */
    private int visibleThreshold = 6;
    private DatabaseHandler db;
    private TextView txtNoResultFound;
    private AdView mAdView;
    /**
     * This class's own PrefManager, separate from the static one in SRK_BaseActivity.
     */
    private PrefManager prefManager;
    private MaterialSearchView searchView;
    private View transparentSearchOverlay;

    /**
     * Unlike SRK_BaseActivity.loadAds, this method puts the banner into the container straight
     * away, before any ad has loaded.
     */
    private void loadAds() {
        final FrameLayout layoutAdsContainer = findViewById(R.id.layoutAdsContainerSearch);
        mAdView = new AdView(SRK_SearchResult.this);
        mAdView.removeAllViews();
        mAdView.setAdUnitId(getString(R.string.Admob_Banner));
        mAdView.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        mAdView.loadAd(adRequest);
        layoutAdsContainer.removeAllViews();
        layoutAdsContainer.addView(mAdView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current query, which may differ from the intent's after a new search was
        // submitted, so a recreated activity runs the latest query again.
        outState.putString(EXTRA_SEARCH_STRING, searchString);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_vid_activity_search_result);
        db = new DatabaseHandler(SRK_SearchResult.this);
        prefManager = new PrefManager(this);

        if (savedInstanceState != null) {
            searchString = savedInstanceState.getString(EXTRA_SEARCH_STRING);
        } else
            searchString = getIntent().getStringExtra(EXTRA_SEARCH_STRING);

        loadAds();

        recyclerViewSearch = findViewById(R.id.recyclerViewSearch);
        progressBarSearch = findViewById(R.id.progressBarSearch);
        txtNoResultFound = findViewById(R.id.txtNoResultFound);

        // Created before initSearch, because initSearch attaches the item click listener to this
        // adapter.
        adapterVideo = new SRK_AdapterVideo(SRK_SearchResult.this, list);
        final MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(SRK_SearchResult.this);
        recyclerViewSearch.setLayoutManager(linearLayoutManager);
        recyclerViewSearch.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSearch.setAdapter(adapterVideo);


        initRecyclerViewItems();
        initSearch();
        // The full-screen progress bar covers the first page; later pages use the placeholder row
        // instead.
        progressBarSearch.setVisibility(View.VISIBLE);

        getVideo();

        recyclerViewSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Requests more once the last visible row is within visibleThreshold of the
                    // end. With 20 items and row 14 visible, 20 <= 14 + 6, so the next page is
                    // fetched unless a request is already running.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        Log.d("myTotal", "isLoading  " + isLoading + "   List size : " + list.size() + " TotalVid : " + totalVideos + " ManagerTotalcount : " + totalItemCount);

                        // Makes no request when every reported video is already held; for example,
                        // 40 items with total_videos 40 stops paging.
                        if (list.size() >= totalVideos) {
                            isLoading = false;
                        } else {
                            // Show a progress row while the next page is loaded
                            isLoading = true;
                            list.add(dummyForProgress);
                            // The insert notification is posted rather than sent directly, because
                            // RecyclerView rejects adapter changes made inside its scroll
                            // callback.
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    adapterVideo.notifyItemInserted(list.size() - 1);
                                }
                            });
                            page++;
                            getVideo();
                        }
                    }
                }
            }
        });
    }

    private void initSearch() {
        searchView = findViewById(R.id.search_view);
        transparentSearchOverlay = findViewById(R.id.transparentSearchOverlay);

        searchView.setBackIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.back_arrow));
        searchView.setCloseIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.close));
        searchView.setHintTextColor(Color.LTGRAY);
        searchView.dismissSuggestions();

        // Posted so the search view is opened without animation and filled in after layout.
        // Passing false to setQuery sets the text without submitting it, so no second request
        // starts.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.showSearch(false);
                searchView.setQuery(searchString, false);
            }
        });
        // The overlay is visible only while the search field has focus, and tapping it removes
        // focus, which hides it again.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    transparentSearchOverlay.setVisibility(View.VISIBLE);
                } else {
                    transparentSearchOverlay.setVisibility(View.GONE);
                }
            }
        });
        transparentSearchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
            }
        });

        searchView.setBackgroundColor(getColorWrapper(android.R.color.transparent));
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query only shows a toast. Any other query resets list and page and
                // fetches page 1 for it.
                if (query.equals(""))
                    showToast("Please enter search text");
                else {
                    searchString = query;
                    list.clear();
                    adapterVideo.notifyDataSetChanged();
                    progressBarSearch.setVisibility(View.VISIBLE);

                    page = 1;
                    getVideo();
                    searchView.clearFocus();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        adapterVideo.setOnClickListenerItem(new SRK_AdapterVideo.OnClickListenerItem() {
            @Override
            public void onClickedItem(int position) {
                ModelVideo model = list.get(position);
                Intent intent = new Intent(SRK_SearchResult.this, SRK_VideoDetailsActivitySRK.class);
                intent.putExtra(SRK_VideoDetailsActivitySRK.EXTRA_MODEL_VIDEO, model);
                startActivity(intent);
            }

            @Override
            public void onFavUnFavClick(int position, ImageView imgFavUnFav) {
                ModelVideo model = list.get(position);
                //change img here - also change the model-fav or not status
                if (model.isFav()) {
                    model.setFav(false);
                    imgFavUnFav.setImageResource(R.drawable.ic_fave);
                    db.deleteFav(model.getVideoID());
                    showToast("Removed from favorites");
                } else {
                    if (!db.checkIsFav(model.getVideoID())) {
                        model.setFav(true);
                        imgFavUnFav.setImageResource(R.drawable.ic_fave_active);
                        db.addToFav(model);
                        Utility.showAppRaterIfNeeded(SRK_SearchResult.this);
                        showToast("Added to favorites");
                    }
                }
            }
        });
    }

    private void getVideo() {
        // Set before the request and cleared only in onFinish, which runs after either success or
        // failure, so the scroll listener cannot start a second request in the meantime.
        isLoading = true;
        txtNoResultFound.setVisibility(View.GONE);
        // The page number is part of the path, so page 3 posts to getSearchResults/3, with the key
        // and the query as form parameters.
        final String path = "getSearchResults/" + page;
        Log.d("myPath", path);
        RequestParams params = new RequestParams();
        params.put("UniqueKey", prefManager.getUniqueKey());
        params.put("SearchString", searchString);
        Log.d("myParams", "SearchString=" + searchString);
        Utility.post(path, params, searchHandler = new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                if (searchHandler != this) return;
                throwable.printStackTrace();
                showToast("Failed To load videos please try again.");
                // Undoes the increment made by the scroll listener so the next scroll retries the
                // same page; a failed page 3 leaves page at 2.
                page--;
                if (list.contains(dummyForProgress)) {
                    list.remove(dummyForProgress);
                    // The placeholder was the last row, so its old index equals list.size() after
                    // removal. For example, 10 items plus the placeholder at index 10 leaves size
                    // 10, and position 10 is notified.
                    adapterVideo.notifyItemRemoved(list.size());
                }

            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                if (searchHandler != this) return;
                // Removed before the new rows are appended, so the placeholder never ends up among
                // the results.
                if (list.contains(dummyForProgress)) {
                    list.remove(dummyForProgress);
                    adapterVideo.notifyItemRemoved(list.size());
                }
                try {
                    // The body is base64 text that Utility turns into a JSON string before
                    // parsing, and success is compared as the string "true".
                    JSONObject objRoot = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                    if (objRoot.getString("success").equals("true")) {
                        // If the reply has no total_videos, the previous value is kept.
                        if (objRoot.has("total_videos"))
                            totalVideos = objRoot.getInt("total_videos");

                        // Gson maps each element of data to a ModelVideo. The favorite flag is
                        // then set on each one whose id is in the stored favorites, so the icons
                        // match the database.
                        ArrayList<ModelVideo> listPage = new GsonBuilder().create().fromJson(objRoot.getJSONArray("data").toString(), new TypeToken<ArrayList<ModelVideo>>() {
                        }.getType());
                        ArrayList<String> listFav = db.getAllFavVideoIds();
                        if (!listFav.isEmpty()) {
                            for (ModelVideo modelVideo : listPage) {
                                if (listFav.contains(modelVideo.getVideoID())) {
                                    Log.d("myFav", modelVideo.getVideoID());
                                    modelVideo.setFav(true);
                                }
                            }
                        }
                        // Pages are appended, so list holds every page fetched for the current
                        // query.
                        list.addAll(listPage);
                    } else
                        showToast("Success");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Failed To load videos please try again.");
                    // As in onFailure, the next scroll asks for this page again.
                    page--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (searchHandler != this) return;
                // A full refresh covers both rows appended to the list and a list cleared by a new
                // query. The no-result text appears only when nothing at all is held.
                adapterVideo.notifyDataSetChanged();
                isLoading = false;
                if (list.isEmpty())
                    txtNoResultFound.setVisibility(View.VISIBLE);
                progressBarSearch.setVisibility(View.GONE);

            }
        });
    }

    private void initRecyclerViewItems() {
        int padding = 20;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPx = displayMetrics.widthPixels;
        int widthDp = Utility.convertPixelsToDp(widthPx, getApplicationContext());
        // Screen width in dp less 20 of padding and 6 more, so a screen 360 dp wide gives 360 - 20
        // - 4 - 2 = 334.
        widthDp = widthDp - padding - 2 * 2 - 2;
        new AdSize(widthDp, 132);
        Log.d("myHeiWid", "" + widthDp);
    }
}
