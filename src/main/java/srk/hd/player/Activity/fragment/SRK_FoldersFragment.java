/*
 * Lists the video folders held by the dashboard activity in a vertical list whose adapter is
 * wrapped by a native-ad adapter, and shows a bottom banner ad only when a connection is present.
 * Touches on the list go to a gesture detector: a confirmed single tap is routed through onClick,
 * and a long press opens a contextual action mode that selects folders. While actionMode is set,
 * taps toggle selection; otherwise a tap replaces this fragment with a videos fragment for that
 * folder's path and name. The action mode menu either deletes the selected folders in a background
 * task, after which the activity reloads its lists, or shows a details dialog.
 */
package srk.hd.player.Activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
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
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import srk.hd.player.Activity.SRK_DashboardActivity;
import srk.hd.player.Adapter.FBNativeAdAdapter;
import srk.hd.player.Adapter.SRK_FolderAdapter;
import srk.hd.player.CommonDataUtils.GetDatUtility;
import srk.hd.player.ModalBean.Folder;
import srk.hd.player.R;
import srk.hd.player.VID.UI.MyApplication;
import srk.hd.player.VID.utility.Utility;
import srk.hd.player.VideoDetail.utility;

/**
 * Acts as its own item-touch listener, click handler and action mode callback, so `this` is what
 * gets registered with the list and passed to startActionMode.
 */
public class SRK_FoldersFragment extends Fragment implements RecyclerView.OnItemTouchListener,
        View.OnClickListener, ActionMode.Callback {
    private View view;
    /**
     * Non-null only while the selection mode is open; onClick and onLongPress test it to choose
     * between toggling selection and opening a folder, and onDestroyActionMode sets it back to
     * null.
     */
    private ActionMode actionMode;
    private Context context;
    private SRK_FolderAdapter foldersAdapter;
    private RecyclerView mRecyclerViewFolders;
    private GestureDetectorCompat gestureDetector;
    /**
     * Replaced in onCreateView by the activity's static list, so the positions used by the click
     * and menu handlers index that same object.
     */
    private List<Folder> folders = new ArrayList<>();
    InterstitialAd interstitialAd;
    String fbNativePlacementId;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.srk_fragment_folders, container, false);
        // Assigns the reference rather than copying it, so any change the activity makes to its
        // list is seen here too.
        folders = SRK_DashboardActivity.folders;
        System.out.println("folders....................." + folders.size());

        foldersAdapter = new SRK_FolderAdapter(context, folders);
        mRecyclerViewFolders = (RecyclerView) view.findViewById(R.id.mRecyclerViewFolders);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewFolders.setLayoutManager(linearLayoutManager);
        mRecyclerViewFolders.setHasFixedSize(true);
        fbNativePlacementId = getResources().getString(R.string.fb_native);
        // The folder adapter is wrapped, so positions RecyclerView reports count the rows added by
        // the wrapper, which onClick and onLongPress then shift back before indexing folders.
        FBNativeAdAdapter fbAdapter = FBNativeAdAdapter.Builder.with(fbNativePlacementId, foldersAdapter).build();
        mRecyclerViewFolders.setAdapter(fbAdapter);

        mRecyclerViewFolders.addOnItemTouchListener(this);
        // Receives every touch through onInterceptTouchEvent; its listener turns taps and long
        // presses into calls on this fragment.
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        // Needs the inflated view stored above, since it looks up the banner inside it.
        GoogleBannerBottom();

        return view;
    }


    @Override
    public void onPause() {
        // Finishing the mode runs onDestroyActionMode, which clears the selection, so a half-made
        // selection does not outlive the fragment being paused.
        if (actionMode != null)
            actionMode.finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The casts below assume the host is SRK_DashboardActivity; another host would throw
        // ClassCastException.
        super.onResume();
        ((SRK_DashboardActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.folders));
        ((SRK_DashboardActivity) getActivity()).checkNavigationDrawerItem(MyApplication.FOLDERS);
    }


    public static SRK_FoldersFragment newInstance() {
        return new SRK_FoldersFragment();
    }

    @Override
    public void onClick(View view) {
        // A tap over empty space yields a null view from findChildViewUnder, which is ignored
        // here.
        if (view != null && view.getId() == R.id.folder_item) {
            // For example, position 7 becomes folder index 6 and position 12 becomes 10 after the
            // shifts below; positions up to 5 are used as they are.
            int index = mRecyclerViewFolders.getChildAdapterPosition(view);

            // Map the adapter position back to the folder list, skipping native ad rows
            if (index > 10)
                index = index - 2;
            else if (index > 5)
                index = index - 1;

            if (actionMode != null) {
                myToggleSelection(index);
                // Deselecting the last selected folder closes the mode, which also resets
                // actionMode to null.
                if (foldersAdapter.getSelectedItemCount() == 0)
                    actionMode.finish();
            } else {
                Bundle folder = new Bundle();
                folder.putString(MyApplication.FOLDER_PATH, folders.get(index).getPath());
                folder.putString(MyApplication.FOLDER_NAME, folders.get(index).getName());
                SRK_VideosFragment fragment = new SRK_VideosFragment();
                fragment.setArguments(folder);

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                        .replace(R.id.flyt_show_frag, fragment, MyApplication.OPENED_FOLDER);
                // A back stack entry is added only when the stack is empty, so repeated folder
                // openings keep at most one entry from here and Back returns to the folder list.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    fragmentTransaction.commit();
                else
                    fragmentTransaction.addToBackStack(null).commit();
            }
        }
    }

    /**
     * Toggles the folder at the given list index and rewrites the mode title with the new count,
     * such as 2 for two selected folders.
     */
    private void myToggleSelection(int idx) {
        foldersAdapter.toggleSelection(idx);
        actionMode.setTitle(getString(R.string.selected_count,
                foldersAdapter.getSelectedItemCount()));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves scrolling and other touch handling to the RecyclerView; the
        // detector only observes the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @TargetApi(21)
    @Override
    public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_folders, menu);
        // Returning true lets the action mode start with the folder menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Nothing in the menu depends on the selection, so it reports no change.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        final List<Integer> selectedItemPositions;
        int currPos;
        // Read once when the item is clicked; the delete button's listener works on this captured
        // list, not on a later selection.
        selectedItemPositions = foldersAdapter.getSelectedItems();
        boolean result;
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.srk_dialog_box_delete, null);
                TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
                TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.title_text);
                tvTitle.setText(getResources().getString(R.string.delete_folder));
                tvMessage.setText(getResources().getString(R.string.this_will_delete_folder));
                Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.AppTheme_PopupOverlay);
                deleteDialog.setContentView(dialogLayout);
                deleteDialog.show();
                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currPos;
                        List<String> folderPaths = new ArrayList<>();
                        // Walks the selection from its end, reading each folder's path before its
                        // row is removed; with positions in ascending order, removing higher ones
                        // first keeps lower positions pointing at the same rows.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            currPos = selectedItemPositions.get(i);
                            folderPaths.add(folders.get(currPos).getPath());
                            foldersAdapter.removeItem(currPos);
                        }
                        // Only the collected paths go to the background task, which deletes them
                        // off the main thread and then asks the activity to reload.
                        new AsyncDeleteFolders().execute(folderPaths);
                        deleteDialog.dismiss();
                        // Finishing the mode clears the adapter's selection and refreshes the list
                        // through onDestroyActionMode.
                        actionMode.finish();

                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                result = true;
                break;
            case R.id.menu_details:
                View detailsLayout;
                Button btnOk;
                // One selected folder gets the full details layout; any other count gets a summary
                // of count and combined size.
                if (foldersAdapter.getSelectedItemCount() == 1) {

                    detailsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.srk_dialog_box_details_folder, null);
                    TextView tvName = (TextView) detailsLayout.findViewById(R.id.folder_name);
                    TextView tvPath = (TextView) detailsLayout.findViewById(R.id.folder_path);
                    TextView tvTotalVideos = (TextView) detailsLayout.findViewById(R.id.total_videos);
                    TextView tvSize = (TextView) detailsLayout.findViewById(R.id.size);
                    btnOk = (Button) detailsLayout.findViewById(R.id.btn_ok);
                    // With a single selection this loop runs once and fills every field from that
                    // folder.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        currPos = selectedItemPositions.get(i);
                        tvName.setText(folders.get(currPos).getName());
                        tvPath.setText(folders.get(currPos).getPath());
                        tvTotalVideos.setText(String.format(Locale.US, "%d", folders.get(currPos).getTotalVideos()));
                        tvSize.setText(utility.humanReadableByteCount(folders.get(currPos).getTotalSize(), false));
                    }
                } else {
                    detailsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.srk_dialog_box_details_multiple_folder, null);
                    TextView tvSize = (TextView) detailsLayout.findViewById(R.id.video_size);
                    btnOk = (Button) detailsLayout.findViewById(R.id.btn_ok);
                    ((TextView) detailsLayout.findViewById(R.id.total_selected)).setText("" + foldersAdapter.getSelectedItemCount());
                    long totalSize = 0;
                    // Sums the sizes of all selected folders, e.g. folders of 100, 200 and 700
                    // bytes give 1000 bytes before formatting.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--)
                        totalSize += folders.get(selectedItemPositions.get(i)).getTotalSize();
                    tvSize.setText(utility.humanReadableByteCount(totalSize, false));
                }
                final Dialog detailsDialog = new Dialog(getActivity(), R.style.AppTheme_PopupOverlay);
                detailsDialog.setContentView(detailsLayout);
                detailsDialog.show();
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });
                result = true;
                break;

            default:
                // Unknown menu items are reported as not handled.
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the field lets the next long press start a fresh mode.
        this.actionMode = null;
        foldersAdapter.clearSelections();
        refreshAdapter();
    }

    public void refreshAdapter() {
        foldersAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the folder paths as its single varargs parameter and produces no progress or result
     * values.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... lists) {
            // Only the first list passed to execute is used. The work runs off the main thread, with
            // the activity kept in context, since getActivity() is null once the list is left.
            new GetDatUtility(context).deleteFolders(lists[0]);
            return null;
        }

        /**
         * Runs on the main thread after deletion and casts the stored context, so the host must be
         * SRK_DashboardActivity; passing true asks it to reload both videos and folders.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            ((SRK_DashboardActivity) context).loadVideosAndFoldersList(true);
        }
    }

    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // findChildViewUnder may return null here, which onClick tolerates.
            onClick(mRecyclerViewFolders.findChildViewUnder(e.getX(), e.getY()));
            return super.onSingleTapConfirmed(e);
        }

        public void onLongPress(MotionEvent e) {
            View view = mRecyclerViewFolders.findChildViewUnder(e.getX(), e.getY());
            // Ignored while a mode is already open, so long presses during selection do not
            // restart it.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(SRK_FoldersFragment.this);
                int index = mRecyclerViewFolders.getChildAdapterPosition(view);
                // Mapped back past the ad rows as in onClick, so the pressed folder is selected.
                myToggleSelection(index > 10 ? index - 2 : index > 5 ? index - 1 : index);
                super.onLongPress(e);
            }
        }
    }


    /**
     * Shows a progress dialog, then loads a full-screen ad; the dialog is dismissed either when
     * the ad loads and is shown or when loading fails, so it stays up until one of those callbacks
     * runs.
     */
    private void showInterstitialFB() {
        Utility.progressDialog(getActivity());
        interstitialAd = new InterstitialAd(getActivity(), getString(R.string.fb_full_screen));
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

    private void GoogleBannerBottom() {

        // Without a connection the banner is hidden and no ad request is made; the listener below
        // only logs events.
        if (Utility.isInternetConnected(getActivity())) {
            AdView mAdViewBottom = (AdView) view.findViewById(R.id.adView2);
            mAdViewBottom.setVisibility(View.VISIBLE);
            AdRequest adRequestBottom = new AdRequest.Builder().build();

            mAdViewBottom.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("GO", "--Google banner  onAdLoaded Bottom");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("GO", "--Google banner  onAdFailedToLoad" + errorCode);
                }

                @Override
                public void onAdOpened() {
                    Log.e("GO", "--Google banner  onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("GO", "--Google banner  onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.e("GO", "--Google banner  onAdClosed");
                }
            });
            mAdViewBottom.loadAd(adRequestBottom);
        } else {
            AdView mAdViewBottom = (AdView) view.findViewById(R.id.adView2);
            mAdViewBottom.setVisibility(View.GONE);
        }
    }
}
