/*
 * Turns a list of video models into RecyclerView rows: each non-null entry becomes a row with a
 * thumbnail, a title and a readable file size, and a null entry becomes a "loading more" row.
 * getItemViewType picks the row kind from the entry, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only item rows. A tap on an item row is passed to the
 * listener given to setOnClickListenerItem; with no listener set, taps do nothing. The constructor
 * keeps the caller's list itself, so changes the caller makes to it are what later binds read.
 */
package srk.hd.player.VID.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import srk.hd.player.R;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.Utility;

public class SRK_AdapterRelated extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Size thresholds: KiB is 1024 bytes and MiB is 1,048,576 bytes. Both onBindViewHolder and
     * getFileSize use them.
     */
    private static final long KiB = 1024;
    private static final long MiB = KiB * KiB;
    /**
     * Prints at most two decimals and drops trailing zeros, so 1.50 prints as "1.5". Only
     * getFileSize uses it.
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");
    int size;
    private ArrayList<ModelVideo> list;
    private Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnClickListenerItem onClickListenerItem;

    public SRK_AdapterRelated(Context context, ArrayList<ModelVideo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            viewHolder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.srk_vid_list_item_related, parent, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            viewHolder = new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.srk_vid_list_item_loading_more, parent, false));
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the "loading more" row
        return list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ModelVideo model = list.get(position);

            Glide.with(context).load(model.getThumbImage()).centerCrop().into(itemViewHolder.imgThumbVideoReleased);
            itemViewHolder.txtVideoTitleReleased.setText(model.getTitle());
            String modifiedFileSize;
            long videoSize;
            videoSize = model.getFileSize();

            // Bytes below 1024 show as a plain count, so 500 bytes gives "500B". The lower bound
            // uses >= here, so exactly 1024 bytes already shows in KB.
            if (videoSize < KiB) {
                modifiedFileSize = String.valueOf(videoSize) + "B";

            } else if (videoSize >= KiB && videoSize < MiB) {

                // Math.round(x * 100) / 100.0 keeps two decimals. 1536 bytes gives 1.5, so
                // "1.5KB". An exact value keeps Java's ".0", so 1024 bytes gives "1.0KB".
                modifiedFileSize = String.valueOf(Math.round(((double) videoSize / KiB) * 100.0) / 100.0) + "KB";

            } else

            {
                // 1,572,864 bytes / MiB = 1.5, times 100 rounds to 150, divided by 100 gives
                // "1.5MB".
                modifiedFileSize = String.valueOf(Math.round(((double) videoSize / MiB) * 100.0) / 100.0) + "MB";

            }

            itemViewHolder.txtVideoSize.setText(modifiedFileSize);
        } else if (holder instanceof LoadingViewHolder) {

        }
    }


    /**
     * Throws IllegalArgumentException when the path is not a regular file. The comparisons are
     * strict, so exactly 1024 bytes gives "1024 B", while 1025 bytes gives 1.00098, which formats
     * as "1 KiB".
     */
    public String getFileSize(File file) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("Expected a file");
        }
        final double length = file.length();
        if (length > MiB) {
            return format.format(length / MiB) + " MiB";
        }
        if (length > KiB) {
            return format.format(length / KiB) + " KiB";
        }
        return format.format(length) + " B";
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbVideoReleased;
        TextView txtVideoTitleReleased, txtVideoSize;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            imgThumbVideoReleased = (ImageView) itemView.findViewById(R.id.imgThumbVideoReleased);
            txtVideoTitleReleased = (TextView) itemView.findViewById(R.id.txtVideoTitleReleased);
            txtVideoSize = (TextView) itemView.findViewById(R.id.txtVideoSize);
            // Each new item row gets the clickable background from Utility, so it shows touch
            // feedback.
            itemView.setBackgroundResource(Utility.getClickableBG(context));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // follows later list changes. RecyclerView returns NO_POSITION (-1) for a
                    // holder that is being removed.
                    if (onClickListenerItem != null)
                        onClickListenerItem.onClickedItem(getAdapterPosition());
                }
            });

        }
    }

    /**
     * Holds no views, and onBindViewHolder leaves it as inflated.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }
}
