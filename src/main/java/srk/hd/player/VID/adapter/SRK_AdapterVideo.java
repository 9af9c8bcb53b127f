/*
 * Shows video models in a RecyclerView as list rows or grid cells, plus a dismissible header card
 * and loading placeholders. Each row is a RecyclerViewWrapper (a FrameLayout) built for one view
 * type and wrapped in a ViewWrapper holder, and only list and grid rows are bound to data. setMode
 * changes both the mode that getItemViewType reads and the size field that bind uses for the
 * thumbnail height, so rows already on screen keep their old layout until the adapter is notified.
 * The header's buttons take the null entry out of the shared list and record a count in
 * PrefManager.
 */
package srk.hd.player.VID.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import srk.hd.player.R;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;
import srk.hd.player.VID.utility.ViewWrapper;

/**
 * Main video adapter. Each row is a RecyclerViewWrapper whose layout depends on the view type. A
 * null entry is the header, and an entry with no ID or no title is a loading placeholder.
 */
public class SRK_AdapterVideo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_LOADING = 1;
    public static final int VIEW_TYPE_ITEM_LIST = 2;
    public static final int VIEW_TYPE_ITEM_GRID = 3;
    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 1;
    private static final int VIEW_TYPE_HEADER = 4;
    private static final int LIST_AD_DELTA = 5;
    /**
     * Shared by every RecyclerViewWrapper, whose constructor fills it with the current display
     * metrics.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * size is the thumbnail width in pixels, set by the constructor and by setMode. A new adapter
     * starts in list mode.
     */
    int size, mode = MODE_LIST;
    private ArrayList<ModelVideo> list;
    private Activity context;
    private OnClickListenerItem onClickListenerItem;
    private DatabaseHandler db;

    public SRK_AdapterVideo(Activity context, ArrayList<ModelVideo> list) {
        this.context = context;
        this.list = list;
        db = new DatabaseHandler(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The list-mode width, the screen width less 22 dp. setMode recomputes it the same way.
        size = dm.widthPixels - Utility.convertDpToPixel(22, context);
    }

    public void setMode(int mode) {
        this.mode = mode;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (mode == MODE_LIST) {
            size = dm.widthPixels - Utility.convertDpToPixel(22, context);
        } else {
            // In grid mode each cell takes half the screen width less 12 dp, so thumbnails are
            // sized for half-width cells.
            size = (dm.widthPixels / 2) - Utility.convertDpToPixel(12, context);
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ITEM_LIST;
        // a null entry stands for the header row
        if (list.get(position) == null) {
            viewType = VIEW_TYPE_HEADER;
        } else {
            // Checks run in order: a null entry is the header, then a model with no ID or no title
            // is a loading row, and only a complete model is sized by mode. A mode that is neither
            // constant falls back to the list type.
            if (list.get(position).getVideoID() == null || list.get(position).getTitle() == null) {
                viewType = VIEW_TYPE_LOADING;
            } else {
                if (mode == MODE_LIST) {
                    viewType = VIEW_TYPE_ITEM_LIST;
                } else if (mode == MODE_GRID) {
                    viewType = VIEW_TYPE_ITEM_GRID;
                }
            }
        }
        return viewType;
    }

    @Override
    public ViewWrapper<RecyclerViewWrapper> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder's view is built for one view type, and its constructor inflates the layout
        // and looks up the child views once.
        return new ViewWrapper<>(new RecyclerViewWrapper(context, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewWrapper row = (RecyclerViewWrapper) holder.itemView;
        // Header and loading rows get no per-position data; whatever they show is set up when they
        // are built. Only list and grid views have the fields that bind uses.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM_LIST || holder.getItemViewType() == VIEW_TYPE_ITEM_GRID) {
            row.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    private class RecyclerViewWrapper extends FrameLayout {

        private final int width;
        View layoutVideoThumbImgHolder;
        ImageView imgThumbVideo;
        TextView txtVideoTitle;
        View layoutItemClicked;
        ImageView imgFavUnFav;
        ImageView imgShareWhatsappListItem;

        public RecyclerViewWrapper(final Activity context, final int viewType) {
            super(context);
            // Refills the shared displayMetrics each time a row view is built.
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            if (viewType == VIEW_TYPE_LOADING) {
                inflate(context, R.layout.srk_vid_item_loading, this);
            } else if (viewType == VIEW_TYPE_ITEM_LIST) {
                inflate(context, R.layout.srk_vid_list_item_video_new, this);
                layoutVideoThumbImgHolder = findViewById(R.id.layoutVideoThumbImgHolder);
                imgThumbVideo = (ImageView) findViewById(R.id.imgThumbVideo);
                txtVideoTitle = (TextView) findViewById(R.id.txtVideoTitle);
                layoutItemClicked = findViewById(R.id.layoutItemClicked);
                imgFavUnFav = (ImageView) findViewById(R.id.imgDeleteVideo);
                imgShareWhatsappListItem = (ImageView) findViewById(R.id.imgShareWhatsappListItem);
            } else if (viewType == VIEW_TYPE_ITEM_GRID) {
                inflate(context, R.layout.srk_vid_list_item_grid_video, this);
                layoutVideoThumbImgHolder = findViewById(R.id.layoutVideoThumbImgHolder);
                imgThumbVideo = (ImageView) findViewById(R.id.imgThumbVideo);
                txtVideoTitle = (TextView) findViewById(R.id.txtVideoTitle);
                layoutItemClicked = findViewById(R.id.layoutItemClicked);
                imgFavUnFav = (ImageView) findViewById(R.id.imgDeleteVideo);
            } else if (viewType == VIEW_TYPE_HEADER) {
                inflate(context, R.layout.srk_vid_list_item_header, this);

                final PrefManager prefManager = new PrefManager(context);
                View layoutBntPlayBg = findViewById(R.id.layoutBntPlayBg);
                ImageView imgAppIconHeader = (ImageView) findViewById(R.id.imgAppIconHeader);
                TextView txtTitleHeader = (TextView) findViewById(R.id.txtTitleHeader);
                TextView txtDescHeader = (TextView) findViewById(R.id.txtDescHeader);

                // A stored count of 5 keeps the header as its layout defines it, and any other
                // value swaps in other title and description strings. Each pair of buttons then
                // stores a different count: 6 in this branch, 12 in the other.
                if (prefManager.getAfterHeaderAppCount() == 5) {
                    findViewById(R.id.layoutOnPlay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.rateAppStatusDownloader(context, context.getPackageName());
                            // ArrayList.remove(null) removes only the first null element. Because
                            // null marks the header, this drops the header row, and
                            // notifyDataSetChanged then rebinds the whole list.
                            list.remove(null);
                            notifyDataSetChanged();
                            prefManager.setAfterHeaderAppCount(6);
                        }
                    });
                    findViewById(R.id.imgCloseHeader).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefManager.setAfterHeaderAppCount(6);
                            list.remove(null);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    txtTitleHeader.setText(context.getString(R.string.header_title_cool_insta));
                    txtDescHeader.setText(context.getString(R.string.header_desc_cool_insta));

                    findViewById(R.id.layoutOnPlay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.rateAppStatusDownloader(context, context.getPackageName());
                            list.remove(null);
                            notifyDataSetChanged();
                            prefManager.setAfterHeaderAppCount(12);
                        }
                    });
                    findViewById(R.id.imgCloseHeader).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefManager.setAfterHeaderAppCount(12);
                            list.remove(null);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        /**
         * Whatever width the layout manager supplies, the row is forced to MATCH_PARENT, so it
         * fills its list row or grid cell.
         */
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            params.width = LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }

        /**
         * The child views are found only for list and grid types, which is why onBindViewHolder
         * calls this only for those two types.
         */
        public void bind(final int position) {
            final ModelVideo model = list.get(position);
            // the thumbnail fills its row or grid cell, and its height follows a 16:9 aspect ratio
            layoutVideoThumbImgHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (size / 1.78)));
            layoutItemClicked.setBackgroundResource(Utility.getClickableBG(context));
            imgFavUnFav.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));

            // The favourite button is hidden on every bind, yet its icon and click handler below
            // are still updated from the model.
            imgFavUnFav.setVisibility(View.GONE);

            Glide.with(context).load(model.getThumbImage()).centerCrop().into(imgThumbVideo);
            // The full title is shortened by Utility.getThreeWordTitle before display.
            txtVideoTitle.setText(Utility.getThreeWordTitle(model.getTitle()));

            if (model.isFav()) {
                imgFavUnFav.setImageResource(R.drawable.ic_fave_active);
            } else {
                imgFavUnFav.setImageResource(R.drawable.ic_fave);
            }

            // The handlers capture the position passed to this bind. A rebind after
            // notifyDataSetChanged replaces them with the current position.
            layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListenerItem != null) {
                        onClickListenerItem.onClickedItem(position);
                    }
                    // Runs after the listener call and whether or not a listener is set.
                    Utility.showInterstitialIfNeed(context);
                }
            });

            imgFavUnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListenerItem != null) {
                        onClickListenerItem.onFavUnFavClick(position, imgFavUnFav);
                    }
                    Utility.showInterstitialIfNeed(context);
                }
            });
        }
    }


    /**
     * Callbacks for the row tap and the favourite button; the button's own view is passed so the
     * receiver can change its icon.
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);

        void onFavUnFavClick(int position, ImageView imageView);
    }
}
