/*
 * Generic RecyclerView.ViewHolder that wraps an item view of any View subtype V.
 */
package srk.hd.player.VID.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    public ViewWrapper(V itemView) {
        super(itemView);
    }

}
