package srk.hd.player.Adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;

import java.util.ArrayList;
import java.util.List;

import srk.hd.player.ModalBean.Folder;
import srk.hd.player.R;

/**
 * Adapter for the list of folders containing video media.
 **/
public class SRK_FolderAdapter
        extends RecyclerView.Adapter<SRK_FolderAdapter.FolderViewHolder> {
    /**
     * Held for the adapter's lifetime; the constructor stores it and nothing here reads it back.
     */
    private Context context;

    // folders shown in the list
    private List<Folder> folders = null;

    // selected items
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Position of the last bound row; written on every bind but not otherwise read.
     */
    private int previousPosition = 0;

    // view types
    private int FOLDER = 0;
    /**
     * Returned for Ad items; onCreateViewHolder ignores viewType, so every row still gets the
     * folder layout.
     */
    private int NATIVE_AD = 1;

    // public constructor
    public SRK_FolderAdapter(Context context, List<Folder> objects) {
        this.context = context;
        this.folders = objects;
    }


    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the view from xml
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.srk_itemlist_folder, parent, false);

        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {
        // Rows of any other view type are left unbound and keep whatever the recycled holder
        // showed.
        if(getItemViewType(position) == FOLDER) {
            // Both branches pass true, so the scroll direction never changes the animation.
            if (position > previousPosition) {
                animate(folderViewHolder, true);
            } else {
                animate(folderViewHolder, true);
            }

            // Set after the comparison so the next bind compares against this one.
            previousPosition = position;
            // bind values to the recycler list fields
            Folder folder = folders.get(position);
            folderViewHolder.tvFolderName.setText(folder.getName());
            folderViewHolder.tvTotalVideosCount.setText(folder.getTotalVideos() + " Video");

            // Selection is keyed by adapter position, so it must be reapplied on every bind or
            // recycled holders show stale highlights.
            if(selectedItems.get(position, false)) {
                folderViewHolder.setItemActivated();
            } else {
                folderViewHolder.setItemDeactivated();
            }

        }
    }

    /**
     * Spins the row once around its X axis, 0 to 360 degrees over 1000 ms, slowing toward the end.
     */
    public static void animate(RecyclerView.ViewHolder holder, boolean goesDown) {

        // The AnimationSet is created and discarded; only the ObjectAnimator below has any effect.
        new AnimationSet(goesDown);

        ObjectAnimator animatorRotationX = ObjectAnimator.ofFloat(holder.itemView, "rotationX", 0,360);
        animatorRotationX.setDuration(1000);
        animatorRotationX.setInterpolator(new DecelerateInterpolator());

        animatorRotationX.start();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    // remove an item from the recyclerview
    public void removeItem(int position) {
        selectedItems = withoutPosition(selectedItems, position);
        folders.remove(position);
        // notify the item removed by position to perform recycler view
        // delete animations
        notifyItemRemoved(position);
    }


    /**
     * Selection keys are positions: the removed row's is dropped and those after it move up one,
     * so they keep pointing at the same rows. SRK_VideosAdapter keys its selection the same way.
     */
    static SparseBooleanArray withoutPosition(SparseBooleanArray selected, int position) {
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selected.size(); i++)
            if (selected.keyAt(i) != position)
                shifted.put(selected.keyAt(i) > position ? selected.keyAt(i) - 1 : selected.keyAt(i), true);
        return shifted;
    }

    // toggle the selected items list
    public void toggleSelection(int pos) {
        // A missing key counts as unselected, so the first toggle of a position selects it.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    // clear the selected items list
    public void clearSelections() {
        selectedItems.clear();
        // Every visible row may have been highlighted, so the whole list is rebound.
        notifyDataSetChanged();
    }

    // fetch the number of selected items
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    // fetch the positions of the selected item
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            // SparseBooleanArray keeps keys sorted, so the positions come back in ascending order.
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = folders.get(position);
        if(item instanceof Folder) {
            return FOLDER;
        } else if(item instanceof Ad) {
            return NATIVE_AD;
        }

        // Reached for null or any other type; no view type handles -1.
        return -1;
    }

    /**
     * Holds the views of one folder row.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        // UI elements
        LinearLayout llFolderLayout;
        TextView tvFolderName;
        TextView tvTotalVideosCount;

        FolderViewHolder(View v) {
            super(v);
            llFolderLayout = (LinearLayout) v.findViewById(R.id.llFolderLayout);
            tvFolderName = (TextView)v.findViewById(R.id.tvFolderName);
            tvTotalVideosCount = (TextView)v.findViewById(R.id.tvTotalVideosCount);

        }

        public void setItemActivated() {
            llFolderLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void setItemDeactivated() {
            llFolderLayout.setBackgroundResource(R.color.folder_cardview);
        }


    }
}
