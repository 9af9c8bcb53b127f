/*
 * Lists the .mp4 files found under a download folder on external storage, walking it recursively,
 * and shows their paths in a swipe-to-refresh RecyclerView. Each load clears the shown list, turns
 * on the spinner and runs LoadFavTask, which walks the folder on the main thread, builds the path
 * list in the background and swaps it into the list the adapter reads. Row taps open a player with
 * the path, and deletes remove the row before removing the file, reloading if that fails. Scroll
 * events drive the host's FAB and header animations, which assume the host is SRK_Vid_Main.
 */
package srk.hd.player.VID.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_Vid_Main;
import srk.hd.player.VID.UI.SRK_VideoShowPlay;
import srk.hd.player.VID.adapter.SRK_AdapterVideoFav;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.FragmentInterface;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

public class SRK_FragmentFavSRK extends SRK_BaseFragment implements FragmentInterface {

    private LinearLayoutManager mLayoutManager;
    /*----------------------------------------------------------
    |   @Desc: To manage recyclerView
    --------------------------------------------------------- */
    private RecyclerView recyclerViewVideo;
    /*----------------------------------------------------------
    |   @Desc: To swipe and refresh
    --------------------------------------------------------- */
    private SwipeRefreshLayout swipeToRefreshVideo;


    /*----------------------------------------------------------
    |   @Desc:  Class Objects
    --------------------------------------------------------- */
private SRK_AdapterVideoFav adapterVideo;
    private DatabaseHandler db;
    private PrefManager prefManager;
    /**
     * Set by any touch on the list and cleared when the fragment becomes visible; header
     * animations run only while it is true, so scrolls before the first touch do not trigger them.
     */
    private boolean didUserTouchRecycler = false;
    private TextView txtMessage;

    /**
     * Remember which header animation ran last, so each is sent once per change of scroll
     * direction rather than on every scroll event.
     */
    private boolean hasAnimatedDown = false;
    private boolean hasAnimatedUp = false;

    /**
     * File paths behind the rows; it is handed to the adapter's constructor and afterwards only
     * changed in place.
     */
    private ArrayList<String> list = new ArrayList<>();

    //Empty Constructor
    public SRK_FragmentFavSRK() {

    }

    /**
     * Shared accumulator for getfile; LoadFavTask clears it before each walk.
     */
    private ArrayList<File> fileList = new ArrayList<File>();

    /**
     * Walks dir recursively and appends to the shared fileList, so callers must clear it first.
     * Only .mp4 files are added; subfolders are walked, not listed. Returns the same list instance
     * each time; an unreadable dir or one with no entries adds nothing.
     */
    public ArrayList<File> getfile(File dir) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    getfile(listFile[i]);
                } else {
                    // endsWith is case-sensitive, so a file named CLIP.MP4 is not listed.
                    if (listFile[i].getName().endsWith(".mp4")) {
                        fileList.add(listFile[i]);
                    }
                }
            }
        }
        return fileList;

    }

    /*----------------------------------------------------------
    |   @Desc:   Returns new instance of SRK_FragmentFavSRK Class
    --------------------------------------------------------- */
    public static SRK_FragmentFavSRK newInstance(int instance) {
        Bundle args = new Bundle();
        // Stores the int under the key pos in the fragment's arguments, which the platform keeps
        // when it re-creates the fragment.
        args.putInt("pos", instance);
        SRK_FragmentFavSRK fragment = new SRK_FragmentFavSRK();
        fragment.setArguments(args);
        return fragment;
    }

    /*----------------------------------------------------------
    |   FragmentInterface Callback
    --------------------------------------------------------- */
    @Override
    public void fragmentBecameVisible() {
        // Reloads from disk each time, then resets the scroll flags so header animations wait for
        // a fresh touch and can fire in either direction again.
        getFavVideo();
        didUserTouchRecycler = false;
        hasAnimatedDown = false;
        hasAnimatedUp = false;
    }

    @Override
    public void onFabGoToTopClicked() {
        // Null until onCreateView has run, so a tap before the view exists does nothing.
        if (recyclerViewVideo != null) {
            recyclerViewVideo.smoothScrollToPosition(0);
        }
    }
    /*----------------------------------------------------------
    |   onCreateView()
    --------------------------------------------------------- */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.srk_vid_fragment_video_list, container, false);
        // The upload area of the shared layout is hidden; this screen only lists files.
        view.findViewById(R.id.layoutVideoUpload).setVisibility(View.GONE);


        db = new DatabaseHandler(getActivity());
        prefManager = new PrefManager(getActivity());

        swipeToRefreshVideo = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefreshVideo);
        recyclerViewVideo = (RecyclerView) view.findViewById(R.id.recyclerViewVideo);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);

        adapterVideo = new SRK_AdapterVideoFav(getActivity(), list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        initRecyclerViewItems();


        recyclerViewVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and flings as usual.
                didUserTouchRecycler = true;
                return false;
            }
        });

        recyclerViewVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int completeVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();

                // Shows the FAB once position 14, the fifteenth row, or a later one is fully in
                // view; with 13 as the last full row it hides. NO_POSITION, when no row is fully
                // visible, leaves the FAB as it was.
                if (completeVisibleItem != RecyclerView.NO_POSITION && completeVisibleItem >= 14) {
                    ((SRK_Vid_Main) getActivity()).showFabButton();
                } else if (completeVisibleItem != RecyclerView.NO_POSITION) {
                    ((SRK_Vid_Main) getActivity()).hideFabButton();
                }

                // dy > 0 means the content moved up; dy of 0 or less takes the other branch. For
                // example, dy 12 then 8 calls onScrollUp once, then dy -5 calls onScrollDown once,
                // as the two flags flip.
                if (dy > 0) {
                    if (didUserTouchRecycler) {
                        if (!hasAnimatedDown) {
                            ((SRK_Vid_Main) getActivity()).onScrollUp();

                            hasAnimatedDown = true;
                            hasAnimatedUp = false;
                            Log.e("scroll", "up");
                        }
                    }
                } else {
                    if (didUserTouchRecycler) {
                        if (!hasAnimatedUp) {
                            ((SRK_Vid_Main) getActivity()).onScrollDown();

                            hasAnimatedUp = true;
                            hasAnimatedDown = false;
                            Log.e("scroll", "down");
                        }
                    }
                }
            }
        });

        adapterVideo.setOnClickListenerItem(new SRK_AdapterVideoFav.OnClickListenerItem() {

            @Override
            public void onClickedItem(int position) {
                // The item's file path is what travels as the video_id extra.
                Log.e("video_id", "f" + list.get(position));
                Intent intent = new Intent(getActivity(), SRK_VideoShowPlay.class);
                intent.putExtra("video_id", list.get(position));
                startActivity(intent);
            }

            @Override
            public void onDeleteButtonClicked(final int position, final ImageView imgDeleteVideo) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Delete");
                alert.setMessage("Are you sure you want to delete?");
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // The row goes before the file: list and views update first, then the
                        // delete is tried.
                        String path= list.remove(position);

                        File file=new File(path);
                        // Drops cached row views so none is reused with content from before the
                        // removal.
                        recyclerViewVideo.getRecycledViewPool().clear();
                        adapterVideo.notifyDataSetChanged();
                        if (list.isEmpty()) {

                            txtMessage.setVisibility(View.VISIBLE);
                            txtMessage.setText("You have no downloads");
                        }

                        // A failed delete reloads the list, which brings the row back, and says so.
                        if (file != null && file.exists() && !file.delete()) {
                            getFavVideo();
                            showToast("Could not delete the video");
                            return;
                        }




                        // Reached when delete succeeded and also when the path no longer existed,
                        // in which case nothing was deleted but the row stays gone.
                        showToast("Removed from downloads");
                    }
                });
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Hidding the dialog box
                        dialog.dismiss();
                    }
                });

                alert.show();

            }
        });

        swipeToRefreshVideo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFavVideo();
            }
        });

        getFavVideo();

        return view;
    }

    private void getFavVideo() {
        // Empties the rows and notifies at once, so stale rows are not shown while the task runs.
        txtMessage.setVisibility(View.GONE);
        list.clear();
        recyclerViewVideo.getRecycledViewPool().clear();
        adapterVideo.notifyDataSetChanged();

        // For any count value the spinner turns on and a new LoadFavTask starts; loads can
        // overlap, for example a swipe during a reload on becoming visible.
        if (prefManager.getAfterHeaderAppCount() != 5
                && prefManager.getAfterHeaderAppCount() != 11) {
            swipeToRefreshVideo.setRefreshing(true);
            new LoadFavTask().execute();


        } else {
            swipeToRefreshVideo.setRefreshing(true);
            new LoadFavTask().execute();

        }

    }



    /*----------------------------------------------------------
    |   @Desc:  To set adapter on recyclerview and load list of videos
    --------------------------------------------------------- */
    private void initRecyclerViewItems() {
        recyclerViewVideo.setAdapter(adapterVideo);
    }


    /**
     * Inner class, so it reads and writes the fragment's list, fileList and views directly.
     */
    class LoadFavTask extends AsyncTask<Void, Void, ArrayList<String>> {
        /**
         * This load's own copy of the walk, so a later load that walks again cannot change it
         * while doInBackground reads it.
         */
        private ArrayList<File> files;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The folder is external storage's root plus Utility.DIRECTORY_DOWNLOAD; getfile walks
            // it here, on the main thread, after fileList is cleared since getfile only appends.
            File downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator + Utility.DIRECTORY_DOWNLOAD);
            fileList.clear();
            files = new ArrayList<File>(getfile(downloadDir));
            list.clear();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... strings) {
            // Collects the paths apart from the list the adapter reads; onPostExecute hands them
            // over on the main thread.
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < files.size(); i++) {
                System.out.print("IN " + files.get(i).getAbsolutePath());
                paths.add(files.get(i).getAbsolutePath());
            }
            System.out.print("list::" + paths);
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            super.onPostExecute(paths);
            // Back on the main thread, stops the spinner, fills the list and refreshes the rows.
            swipeToRefreshVideo.setRefreshing(false);
            // Clears before adding so overlapping loads replace the rows instead of stacking two
            // copies of each path.
            list.clear();
            list.addAll(paths);
            recyclerViewVideo.getRecycledViewPool().clear();
            adapterVideo.notifyDataSetChanged();
            // An empty walk, including one over a missing folder, leaves the message in place of
            // rows.
            if (list.isEmpty()) {

                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText("You have no downloads");
            }
        }
    }

}
