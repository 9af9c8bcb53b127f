/*
 * Shows a vertical list of videos: one folder's videos when the fragment has arguments, otherwise
 * the dashboard's full list. Every touch on the list goes through a gesture detector. A confirmed
 * single tap either plays the row or, while an action mode is open, toggles its selection. A long
 * press opens that action mode with the pressed row selected. The mode offers play and delete;
 * delete asks for confirmation, removes the rows from the adapter at once, deletes the records on
 * a background task and then has the dashboard reload. On creation it also loads a banner ad and,
 * when online, an interstitial ad.
 */
package srk.hd.player.Activity.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import srk.hd.player.Activity.SRK_DashboardActivity;
import srk.hd.player.Activity.SRK_VideoPlayerActivitiy;
import srk.hd.player.Adapter.SRK_VideosAdapter;
import srk.hd.player.CommonDataUtils.GetDatUtility;
import srk.hd.player.CommonDataUtils.NetworkStatus;
import srk.hd.player.ModalBean.Video;
import srk.hd.player.R;
import srk.hd.player.VID.UI.MyApplication;
import srk.hd.player.VID.utility.Utility;

/**
 * Acts as the list's item touch listener, the click handler and the ActionMode callback, so all
 * three flows share the actionMode and videosAdapter fields.
 */
public class SRK_VideosFragment extends Fragment
        implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {

    /**
     * Static and shared with other code. onCreateView points it either at a folder's videos or at
     * SRK_DashboardActivity.allVideoObjects, so the latest fragment view decides what it holds.
     */
    public static List<Object> videos = new ArrayList<>();
    private RecyclerView mRecyclerViewVideos;
    private SRK_VideosAdapter videosAdapter;
    private Context context;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set when a long press starts the selection mode; onClick and onLongPress test it for null to
     * choose between selecting and playing.
     */
    private ActionMode actionMode;
    /**
     * Null means the all-videos list; otherwise it carries the folder path read in onCreateView
     * and the folder name read in onResume.
     */
    private Bundle folderArgs;
    private View view;
    LinearLayout adContainer;
    InterstitialAd mInterstitialAd;
    AdView adView;

    public static SRK_VideosFragment newInstance() {
        return new SRK_VideosFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.srk_fragment_videos_list, container, false);
        folderArgs = getArguments();
        // With a folder given, its videos are fetched by path; without one, the dashboard's
        // already loaded list object is reused as is.
        if (folderArgs != null) {
            videos = new GetDatUtility(getActivity()).fetchVideosByFolder(folderArgs.getString(MyApplication.FOLDER_PATH));
        } else {
            videos = SRK_DashboardActivity.allVideoObjects;
        }
        videosAdapter = new SRK_VideosAdapter(context, videos);
        // 1. get a reference to recyclerView
        mRecyclerViewVideos = (RecyclerView) view.findViewById(R.id.mRecyclerViewVideos);
        // 2. set layoutManger
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewVideos.setLayoutManager(linearLayoutManager);
        mRecyclerViewVideos.setHasFixedSize(true);
        // 3. set adapter
        mRecyclerViewVideos.setAdapter(videosAdapter);
        mRecyclerViewVideos.setLayoutManager(new LinearLayoutManager(context));

        // The fragment sees each touch before the rows do and hands it to gestureDetector, which
        // is created just below, before any touch can arrive.
        mRecyclerViewVideos.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());


        adContainer = (LinearLayout) view.findViewById(R.id.banner_container);
        facebookBanner();
        // The interstitial needs NetworkStatus to report a connection; facebookBanner runs its own
        // connectivity check.
        if (NetworkStatus.getConnectivityStatus(getActivity())) {
            showInterstitialGoogle();
        }

        return view;
    }


    @Override
    public void onPause() {
        // Finishing the mode here triggers onDestroyActionMode, which clears the selections and
        // redraws the list before the fragment leaves the screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host is SRK_DashboardActivity; the title is the FOLDER_NAME
        // argument, or the all_videos string when there are no arguments.
        if (folderArgs != null) {
            ((SRK_DashboardActivity) getActivity()).setActionBarTitle(folderArgs.get(MyApplication.FOLDER_NAME).toString());
        } else {
            ((SRK_DashboardActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));
        }
    }

    @Override
    public void onClick(View view) {

        if (view != null) {

            switch (view.getId()) {

                case R.id.video_item:

                    // getChildAdapterPosition gives -1 (NO_POSITION) for a view with no bound row;
                    // playVideo skips negative indexes.
                    int index = mRecyclerViewVideos.getChildAdapterPosition(view);

                    // Example: with two rows selected, tapping one leaves a count of 1 and the
                    // mode stays open; tapping the last one drops the count to 0 and the mode
                    // finishes.
                    if (actionMode != null) {
                        myToggleSelection(index);
                        // invalidate makes onPrepareActionMode run again, so the menu follows the
                        // new selection count.
                        actionMode.invalidate();
                        if (videosAdapter.getSelectedItemCount() == 0) {
                            actionMode.finish();
                        }
                    } else {
                        playVideo(index);
                    }

                    break;
            }
        }
    }

    private void playVideo(int index) {
        // isAdded prevents starting an activity from a detached fragment, where getActivity would
        // give null.
        if (isAdded()) {
            if (index >= 0) {
                Intent startVideo = new Intent(getActivity(), SRK_VideoPlayerActivitiy.class);
                Bundle videoInfo = new Bundle();
                // The player receives the adapter position as VIDEO_INDEX and the string form of
                // the list under VIDEO_LIST, both wrapped in one VIDEO_INFO bundle.
                videoInfo.putInt(MyApplication.VIDEO_INDEX, index);
                videoInfo.putString(MyApplication.VIDEO_LIST, "" + videos);
                startVideo.putExtra(MyApplication.VIDEO_INFO, videoInfo);
                startActivity(startVideo);
            }
        }
    }

    private void myToggleSelection(int index) {
        videosAdapter.toggleSelection(index);
        // The title is the selected_count string formatted with the current count, for example 1
        // right after the long press that opens the mode.
        actionMode.setTitle(getString(R.string.selected_count, videosAdapter.getSelectedItemCount()));
    }

    // RecyclerView implementation

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the touch go on to the rows; the detector only observes, so
        // onTouchEvent below receives no events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    // ActionMode Callback implementation

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

        actionMode.getMenuInflater().inflate(R.menu.menu_videos, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, final Menu menu) {

        // Exactly one selection shows the first menu item and more than one hides it; with zero
        // selections neither branch runs and the item keeps its last state.
        if (videosAdapter.getSelectedItemCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (videosAdapter.getSelectedItemCount() > 1) {
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {

        boolean actionResult = false;
        // The positions are read when the menu item is tapped; the dialog's OK listener later
        // works on this captured list.
        final List<Integer> selectedItemPositions = videosAdapter.getSelectedItems();

        switch (menuItem.getItemId()) {

            case R.id.menu_delete:

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View alertLayout = inflater.inflate(R.layout.srk_dialog_box_delete, null);

                final TextView tvMessage = (TextView) alertLayout.findViewById(R.id.message);
                final TextView tvTitle = (TextView) alertLayout.findViewById(R.id.title_text);
                tvTitle.setText(getResources().getString(R.string.delete_video));
                tvMessage.setText(getResources().getString(R.string.this_will_delete_video));
                Button deleteBtnOk = (Button) alertLayout.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) alertLayout.findViewById(R.id.btn_cancel);

                final Dialog deleteDialog = new Dialog(getActivity(), R.style.AppTheme_PopupOverlay);
                deleteDialog.setContentView(alertLayout);
                deleteDialog.show();
                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        List<Long> videoIds = new ArrayList<>();
                        // Walks from last to first, so with ascending positions each removal
                        // leaves the earlier ones valid. Example: for [2, 5], removing 5 first
                        // keeps 2 in place, while removing 2 first would move the old row 5 to 4.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);
                            // The ID is read before removeItem, while the row at currPos is still
                            // the selected video.
                            videoIds.add(Long.valueOf(((Video) videos.get(currPos)).get_ID()));
                            videosAdapter.removeItem(currPos);
                        }

                        // The database delete runs off the main thread. Finishing the mode then
                        // clears the selections through onDestroyActionMode.
                        new AsyncDeleteVideos().execute(videoIds);
                        deleteDialog.dismiss();
                        actionMode.finish();
                    }
                });
                actionResult = true;
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        deleteDialog.dismiss();
                    }
                });
                break;

            case R.id.menu_play:

                // Plays the first selected position.
                playVideo(selectedItemPositions.get(0));
                actionResult = true;
                break;
        }
        return actionResult;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

        // Selections are cleared first, so notifyDataSetChanged redraws every row without its
        // highlight.
        videosAdapter.clearSelections();
        refreshAdapter();
    }

    public void refreshAdapter() {
        videosAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the given video IDs in the background, then asks the dashboard to reload its videos
     * and folders.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... longs) {
            // Only the first list passed to execute() is used. The activity is kept in context, since
            // getActivity() is null once the list is left.
            new GetDatUtility(context).deleteVideos(longs[0]);
            return null;
        }

        /**
         * onPostExecute runs on the main thread, so the reload may touch views; the cast assumes
         * the cached context is SRK_DashboardActivity.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // refresh folder list on delete video
            ((SRK_DashboardActivity) context).loadVideosAndFoldersList(true);
        }
    }

    /**
     * Turns the raw touches forwarded from onInterceptTouchEvent into long-press and single-tap
     * actions on the list.
     */
    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        public void onLongPress(MotionEvent e) {

            View view = mRecyclerViewVideos.findChildViewUnder(e.getX(), e.getY());

            // A long press does nothing while a mode is open, or when no row lies under the
            // finger.
            if (actionMode == null) {

                if (view != null) {
                    // actionMode is assigned before myToggleSelection runs, because that method
                    // sets the title on it.
                    actionMode = getActivity().startActionMode(SRK_VideosFragment.this);
                    myToggleSelection(mRecyclerViewVideos.getChildAdapterPosition(view));
                    super.onLongPress(e);
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Fires only once a tap cannot be part of a double tap; the view is null over empty
            // space, and onClick ignores null.
            onClick(mRecyclerViewVideos.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }
    }

    private void showInterstitialGoogle() {
        // The progress dialog stays up while the ad loads; it is dismissed when the ad fails, is
        // shown or is opened.
        Utility.progressDialog(getActivity());
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.Admob_Interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it has loaded.
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("go", "Google Full Fail :" + errorCode);
                Utility.progressDialogDismiss();
            }

            @Override
            public void onAdOpened() {
                Log.e("go", "Google Full onAdOpened::::::L");
                Utility.progressDialogDismiss();
            }

            @Override
            public void onAdClicked() {
                Log.e("go", "Google Full onAdClicked::::::L");
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("go", "Google Full onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.e("go", "Google Full onAdClosed");
            }
        });
    }

    public void showInterstitial() {
        // Showing only when isLoaded is true keeps show from being called on an ad that has not
        // loaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Utility.progressDialogDismiss();
        }
    }

    private void facebookBanner() {
        // When offline, the banner container is hidden, so no empty ad strip stays on screen.
        if (Utility.isInternetConnected(getActivity())) {
            adView = new AdView(getActivity(), getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
            // Add the ad view to your activity layout
            adContainer.addView(adView);
            // Request an ad
            adView.loadAd();
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("fb", "--fbbanner  onError" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("fb", "--fbbanner  onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("fb", "--fbbanner  onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("fb", "--fbbanner  onLoggingImpression");
                }
            });
        } else {
            adContainer.setVisibility(View.GONE);
        }


    }
}
