/*
 * Binds a list of Video items into rows. The list is typed as Object and each element is cast
 * during binding. The file path is resolved to a content uri, which feeds two loaders. One is an
 * AsyncTask per holder that finds a thumbnail path off the UI thread and hands it to Glide. The
 * other is a MediaMetadataRetriever that reads the duration inline while binding. Selection is a
 * SparseBooleanArray keyed by row position, and removals shift it so the keys keep matching their
 * rows.
 */
package srk.hd.player.Adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import srk.hd.player.CommonDataUtils.GetDatUtility;
import srk.hd.player.ModalBean.Video;
import srk.hd.player.R;
import srk.hd.player.VideoDetail.utility;

/**
 * Adapter for the list of videos.
 **/
public class SRK_VideosAdapter extends RecyclerView.Adapter<SRK_VideosAdapter.VideoViewHolder> {
    /**
     * Each holder owns at most one of these tasks, and every rebind cancels the previous one
     * before starting a new one.
     */
    public class AsyncLoadThumbs extends AsyncTask<VideoAndView, Void, VideoAndView> {

        @Override
        protected void onPreExecute() {

        }

        @SafeVarargs
        @Override
        protected final VideoAndView doInBackground(VideoAndView... params) {

            VideoAndView container = params[0];
            // The same container object is filled here and passed on to onPostExecute, so the uri,
            // the path and the target view travel together.
            container.thumbnail = GetDatUtility.getThumbnailPathForLocalFile(context,container.uri);
            return container;
        }

        @Override
        protected void onPostExecute(VideoAndView container) {
            // A task cancelled by a later bind of the same holder loads nothing, so a stale
            // thumbnail cannot land in a reused row.
            if(!isCancelled()) {
                Uri fileUri = null;
                // fileUri stays null when no path came back, the path is empty, or building the
                // File or Uri throws.
                if (container.thumbnail != null && !container.thumbnail.isEmpty()) {
                    try {
                        File file = new File(container.thumbnail);
                        fileUri = Uri.fromFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Loads into the view captured at bind time, showing the launcher icon as a
                // placeholder while loading.
                Glide.with(context).load(fileUri).placeholder(R.mipmap.ic_launcher).into(container.imageView);
            }
        }

    }

    /**
     * Carries the content uri into the task and the thumbnail path and target ImageView back out.
     */
    public class VideoAndView {
        public Uri uri;
        public String thumbnail;
        public ImageView imageView;
    }

    private Context context;

    // videos shown in the list
    private List<Object> videos;

    // selected items
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private int previousPosition = 0;

    // public constructor
    public SRK_VideosAdapter(Context context, List<Object> objects) {
        this.context = context;
        // The caller's list is kept by reference, so removeItem also removes the entry from the
        // caller's list.
        this.videos = objects;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.srk_itemlist_video, viewGroup, false));

    }

    @Override
    public int getItemCount() {  return videos.size(); }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        // Any exception here, such as a non-Video element failing the cast, is only printed, and
        // the row keeps whatever it displayed before.
        try {
            // Get the Video object from the list
            Video video = (Video) videos.get(position);
            // set the name of the video
            videoViewHolder.tvVideoName.setText(video.getTitle());

            // resolve the content uri of the video file
            Uri videoUri = GetDatUtility.getVideoContentUri(context, new File(video.getData()));

            // set the thumbnail of the video
            VideoAndView videoAndView = new VideoAndView();
            videoAndView.uri = videoUri;
            videoAndView.imageView = videoViewHolder.imgRoundeVideo;

            if(videoViewHolder.asyncLoadThumbs == null) {
                videoViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
            } else {
                // Cancels the task from the holder's previous bind so its result is discarded,
                // because an AsyncTask cannot be executed twice.
                videoViewHolder.asyncLoadThumbs.cancel(true);
                videoViewHolder.asyncLoadThumbs = new AsyncLoadThumbs();
            }

            videoViewHolder.asyncLoadThumbs.execute(videoAndView);


            // The lookup is keyed by adapter position, so the row background follows the selection
            // kept in selectedItems.
            if(selectedItems.get(position, false)) {
                videoViewHolder.setItemActivated();
            } else {
                videoViewHolder.setItemDeactivated();
            }

            // set the duration of the video
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The size needs no metadata. Duration is set only if the metadata read succeeds; on
            // failure it is cleared, so a recycled holder does not keep another video's duration.
            videoViewHolder.tvVideoSize.setText(video.getSizeReadable());
            try {
                retriever.setDataSource(context,videoUri);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration text is in milliseconds, for example "125000" becomes 125000. A
                // null or non-numeric value throws here and falls into the catch that clears the
                // text.
                int duration = Integer.parseInt(time);
                videoViewHolder.tvDuration.setText(""
                        + utility.toFormattedTime(duration));
            } catch (Exception ex) {
                System.out.println("" + ex.toString());
                videoViewHolder.tvDuration.setText("");
            }
            // Frees the retriever's native resources, held otherwise for every bound row.
            retriever.release();

        } catch(Exception ex) {
            System.out.println("" + ex.toString());
        }

    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Resets the image to the launcher icon so a reused row does not briefly show the previous
        // video's thumbnail.
        Glide.with(context).load(R.mipmap.ic_launcher).into(holder.imgRoundeVideo);
    }

    // remove an item from the recyclerview
    public void removeItem(int position) {
        // Shifts the selection before removing the item. For example, selected {1, 3, 5} with
        // position 3 removed becomes {1, 4}.
        selectedItems = SRK_FolderAdapter.withoutPosition(selectedItems, position);
        videos.remove(position);
        // notify the item removed by position to perform recycler view
        // delete animations
        notifyItemRemoved(position);
    }


    // toggle the selected items list
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // Rebinds only this row, so its background switches between the selected and normal
        // resource.
        notifyItemChanged(pos);
    }

    // clear the selected items list
    public void clearSelections() {
        selectedItems.clear();
        // Rebinds every visible row, which restarts their thumbnail tasks and duration reads.
        notifyDataSetChanged();
    }

    // fetch the number of selected items
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    // fetch the positions of the selected item
    public List<Integer> getSelectedItems() {
        // Keys come out in ascending position order, because SparseBooleanArray keeps its keys
        // sorted.
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        // UI elements
        LinearLayout llVideoItem;
        TextView tvVideoName;
        TextView tvDuration;
        TextView tvVideoSize;
        ImageView imgRoundeVideo;
        /**
         * Stays null until the holder is first bound, and is then replaced on every bind.
         */
        AsyncLoadThumbs asyncLoadThumbs;

        public VideoViewHolder(View v) {
            super(v);
            llVideoItem = (LinearLayout)v.findViewById(R.id.llVideoItem);
            tvVideoName = (TextView)v.findViewById(R.id.tvVideoName);
            tvVideoSize = (TextView)v.findViewById(R.id.tvVideoSize);
            tvDuration = (TextView)v.findViewById(R.id.tvDuration);
            imgRoundeVideo = (ImageView)v.findViewById(R.id.imgRoundeVideo);
        }

        public void setItemActivated() {
            llVideoItem.setBackgroundResource(R.drawable.selected_item);
        }

        public void setItemDeactivated() {
            llVideoItem.setBackgroundResource(R.color.folder_cardview);
        }

    }

}
