/*
 * loadFirstPage clears the list and starts getVideos for page 1; the scroll listener then starts
 * the next page each time the user nears the end. Every response removes the loading row and
 * appends its page, and onFinish redraws the list and clears isLoading. isLoading, set before a
 * request starts, keeps one request running at a time and makes the swipe refresh wait. The pos
 * argument set by newInstance picks the endpoint, and the row clicks read the same list the pages
 * are added to.
 */
package srk.hd.player.VID.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_Vid_Main;
import srk.hd.player.VID.UI.SRK_VideoDetailsActivitySRK;
import srk.hd.player.VID.adapter.SRK_AdapterVideo;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.FragmentInterface;
import srk.hd.player.VID.utility.MyLinearLayoutManager;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

/**
 * Latest (page 0 of SRK_Vid_Main) or Popular (page 1) videos from the server, a page at a time as
 * the user scrolls, as SRK_SearchResult pages its results. On the launches the header counts
 * (5 and 11) the list starts with a null entry, which SRK_AdapterVideo draws as its header row.
 */
public class SRK_FragmentVideosListSRK extends SRK_BaseFragment implements FragmentInterface {

    /**
     * The loading row appended while the next page loads, found and removed again by identity.
     */
    private final ModelVideo dummyForProgress = new ModelVideo();
    /**
     * Holds the optional null header entry first, then the videos of every page loaded so far, and
     * the loading row at the end only while a next page loads.
     */
    private ArrayList<ModelVideo> list = new ArrayList<>();
    private RecyclerView recyclerViewVideo;
    private SwipeRefreshLayout swipeToRefreshVideo;
    private TextView txtMessage;
    private MyLinearLayoutManager mLayoutManager;
    private SRK_AdapterVideo adapterVideo;
    private DatabaseHandler db;
    private PrefManager prefManager;
    /**
     * 1-based page in the request path, raised before each next-page request and lowered again if
     * it fails.
     */
    private int page = 1;
    /**
     * Taken from total_videos in the latest successful response; while it is 0, held < totalVideos
     * never holds, so no next page is asked for.
     */
    private int totalVideos = 0;
    /**
     * True from the start of a request until its onFinish; both the scroll listener and the swipe
     * refresh check it.
     */
    private boolean isLoading;
    /**
     * How many rows from the end the next page starts to be requested.
     */
    private int visibleThreshold = 6;
    /**
     * Stays false until the user touches the list, so scrolls that no finger started leave the
     * bottom bar alone until then.
     */
    private boolean didUserTouchRecycler = false;
    /**
     * With hasAnimatedUp, makes each direction call its activity method once per change of
     * direction instead of on every scroll step.
     */
    private boolean hasAnimatedDown = false;
    private boolean hasAnimatedUp = false;

    /**
     * getVideos reads pos: 1 asks for popular videos, any other value for the latest.
     */
    public static SRK_FragmentVideosListSRK newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        SRK_FragmentVideosListSRK fragment = new SRK_FragmentVideosListSRK();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void fragmentBecameVisible() {
        // Resets the scroll flags so the bottom bar animation starts fresh on each visit.
        didUserTouchRecycler = false;
        hasAnimatedDown = false;
        hasAnimatedUp = false;
    }

    @Override
    public void onFabGoToTopClicked() {
        // recyclerViewVideo is null until onCreateView has run, so a click before that does
        // nothing.
        if (recyclerViewVideo != null) {
            recyclerViewVideo.smoothScrollToPosition(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.srk_vid_fragment_video_list, container, false);
        db = new DatabaseHandler(getActivity());
        prefManager = new PrefManager(getActivity());

        swipeToRefreshVideo = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefreshVideo);
        recyclerViewVideo = (RecyclerView) view.findViewById(R.id.recyclerViewVideo);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);

        adapterVideo = new SRK_AdapterVideo(getActivity(), list);
        mLayoutManager = new MyLinearLayoutManager(getActivity());
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewVideo.setAdapter(adapterVideo);

        recyclerViewVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the list's own scrolling; the listener only
                // records that a touch happened.
                didUserTouchRecycler = true;
                return false;
            }
        });

        recyclerViewVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Go-to-top button and bottom bar as in SRK_FragmentFavSRK.
                int completeVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // Position 14 is the fifteenth row; NO_POSITION, given while nothing is laid out,
                // leaves the button as it is.
                if (completeVisibleItem != RecyclerView.NO_POSITION && completeVisibleItem >= 14) {
                    ((SRK_Vid_Main) getActivity()).showFabButton();
                } else if (completeVisibleItem != RecyclerView.NO_POSITION) {
                    ((SRK_Vid_Main) getActivity()).hideFabButton();
                }
                if (didUserTouchRecycler) {
                    // A positive dy is a scroll toward later rows and calls onScrollUp; zero or
                    // negative dy calls onScrollDown.
                    if (dy > 0 && !hasAnimatedDown) {
                        ((SRK_Vid_Main) getActivity()).onScrollUp();
                        hasAnimatedDown = true;
                        hasAnimatedUp = false;
                    } else if (dy <= 0 && !hasAnimatedUp) {
                        ((SRK_Vid_Main) getActivity()).onScrollDown();
                        hasAnimatedUp = true;
                        hasAnimatedDown = false;
                    }
                }

                // With the threshold of 6, a list of 20 rows whose last visible position is 14
                // gives 20 <= 20 and asks for more; at position 13 it gives 20 <= 19 and waits.
                if (Utility.isNetworkAvailable(getActivity()) && !isLoading
                        && mLayoutManager.getItemCount() <= mLayoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    // The header entry is not a video, so it is left out of the count.
                    int held = list.contains(null) ? list.size() - 1 : list.size();
                    // With totalVideos 30 and the header plus 20 videos held, held is 20 and the
                    // next page is requested; once 30 videos are held nothing more is asked for.
                    if (held < totalVideos) {
                        isLoading = true;
                        // Added before the request starts, so onSuccess or onFailure finds it and
                        // takes it out again.
                        list.add(dummyForProgress);
                        // Posted, because RecyclerView rejects adapter changes inside its scroll
                        // callback.
                        recyclerView.post(new Runnable() {
                            public void run() {
                                adapterVideo.notifyItemInserted(list.size() - 1);
                            }
                        });
                        // Raised before getVideos, which builds the request path from page.
                        page++;
                        getVideos();
                    }
                }
            }
        });

        adapterVideo.setOnClickListenerItem(new SRK_AdapterVideo.OnClickListenerItem() {
            @Override
            public void onClickedItem(int position) {
                Intent intent = new Intent(getActivity(), SRK_VideoDetailsActivitySRK.class);
                intent.putExtra(SRK_VideoDetailsActivitySRK.EXTRA_MODEL_VIDEO, list.get(position));
                startActivity(intent);
            }

            @Override
            public void onFavUnFavClick(int position, ImageView imgFavUnFav) {
                // The database is checked before adding, so a video already stored as a favourite
                // is not added a second time and its icon is left unchanged.
                ModelVideo model = list.get(position);
                if (model.isFav()) {
                    model.setFav(false);
                    imgFavUnFav.setImageResource(R.drawable.ic_fave);
                    db.deleteFav(model.getVideoID());
                    showToast("Removed from favorites");
                } else if (!db.checkIsFav(model.getVideoID())) {
                    model.setFav(true);
                    imgFavUnFav.setImageResource(R.drawable.ic_fave_active);
                    db.addToFav(model);
                    // The app rater can only come up when a favourite is added, never on removal.
                    Utility.showAppRaterIfNeeded(getActivity());
                    showToast("Added to favorites");
                }
            }
        });

        swipeToRefreshVideo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A request already running would append its page to the new list.
                if (isLoading)
                    swipeToRefreshVideo.setRefreshing(false);
                else
                    loadFirstPage();
            }
        });

        loadFirstPage();
        return view;
    }

    private void loadFirstPage() {
        // Cleared first so rows from an earlier load never mix with the new first page.
        list.clear();
        int count = prefManager.getAfterHeaderAppCount();
        // On those two launch counts the null header entry takes position 0, and the held count in
        // the scroll listener subtracts it again.
        if (count == 5 || count == 11)
            list.add(null);
        // Redrawn at once so the old rows disappear while the first request runs.
        adapterVideo.notifyDataSetChanged();
        swipeToRefreshVideo.setRefreshing(true);
        page = 1;
        getVideos();
    }

    private void getVideos() {
        // Set here as well, so a first-page load from loadFirstPage also blocks next-page requests
        // and refreshes.
        isLoading = true;
        txtMessage.setVisibility(View.GONE);
        // pos 1 with page 3 gives getPopularVideos/3; pos 0 with page 1 gives getLatestVideos/1.
        final String path = (getArguments().getInt("pos") == 1 ? "getPopularVideos/" : "getLatestVideos/") + page;
        RequestParams params = new RequestParams();
        params.put("UniqueKey", prefManager.getUniqueKey());
        Utility.post(path, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed To load videos please try again.");
                // The next scroll retries the same page.
                page--;
                // On a first-page failure there is no loading row and remove leaves the list
                // unchanged.
                list.remove(dummyForProgress);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Removed before the page is appended, so the loading row never stays among the
                // videos.
                list.remove(dummyForProgress);
                try {
                    JSONObject objRoot = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                    // success is compared as text, so only the exact string true counts; anything
                    // else shows the failure message and adds nothing.
                    if (objRoot.getString("success").equals("true")) {
                        // When absent, the total from an earlier response is kept.
                        if (objRoot.has("total_videos"))
                            totalVideos = objRoot.getInt("total_videos");
                        ArrayList<ModelVideo> listPage = Utility.parseVideos(objRoot.getJSONArray("data"));
                        // Marks the ones stored as favourites, so the icons match the database.
                        ArrayList<String> listFav = db.getAllFavVideoIds();
                        for (ModelVideo modelVideo : listPage) {
                            modelVideo.setFav(listFav.contains(modelVideo.getVideoID()));
                        }
                        list.addAll(listPage);
                    } else
                        showToast("Failed To load videos please try again.");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Failed To load videos please try again.");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after onSuccess or onFailure, so this one redraw covers both the
                // removed loading row and any appended page.
                adapterVideo.notifyDataSetChanged();
                isLoading = false;
                swipeToRefreshVideo.setRefreshing(false);
                // With the header entry in the list it is never empty, so the message does not
                // show on those launches even when no video arrives.
                if (list.isEmpty()) {
                    txtMessage.setVisibility(View.VISIBLE);
                    txtMessage.setText("No videos found");
                }
            }
        });
    }
}
