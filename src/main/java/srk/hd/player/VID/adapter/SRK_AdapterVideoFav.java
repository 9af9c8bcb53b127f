/*
 * Shows a list of file paths as video rows with a thumbnail, a delete button and a share button,
 * plus a dismissible header card for a null entry. getItemViewType marks null as the header,
 * onCreateViewHolder wraps a RecyclerViewWrapper built for that type in a ViewWrapper, and
 * onBindViewHolder binds only item rows with their path. Row taps and delete taps go to
 * OnClickListenerItem with the position from bind time, while sharing is handled here through
 * Utility. The Context must be an Activity, because both the constructor and the share handler
 * cast it.
 */
package srk.hd.player.VID.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import srk.hd.player.R;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;
import srk.hd.player.VID.utility.ViewWrapper;

public class SRK_AdapterVideoFav extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_ITEM_LIST = 1;
    private static final int VIEW_TYPE_BANNER_ADS = 3;


    /**
     * The thumbnail width in pixels: the screen width less 22 dp, computed once in the
     * constructor.
     */
    int size;
    private ArrayList<String> list;
    private Context context;
    private OnClickListenerItem onClickListenerItem;
    private DatabaseHandler db;

    /**
     * Any Context that is not an Activity makes the cast below throw ClassCastException.
     */
    public SRK_AdapterVideoFav(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        db = new DatabaseHandler(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        size = dm.widthPixels - Utility.convertDpToPixel(22, context);
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the header row
        return list.get(position) == null ? VIEW_TYPE_HEADER :
                VIEW_TYPE_ITEM_LIST;
    }

    @Override
    public ViewWrapper<RecyclerViewWrapper> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(new RecyclerViewWrapper(context, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewWrapper row = (RecyclerViewWrapper) holder.itemView;
        // For the header row this path is null, but it is only passed on for item rows.
        String path = list.get(position);

        if (holder.getItemViewType() == VIEW_TYPE_ITEM_LIST) {
            row.bind(path, position);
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

        View layoutVideoThumbImgHolder;
        ImageView imgThumbVideo;
        TextView txtVideoTitle;
        View layoutItemClicked;
        ImageView imgDeleteVideo;
        ImageView imgShareWhatsappListItem;

        public RecyclerViewWrapper(final Context context, final int viewType) {
            super(context);

            // Any view type other than the list type builds the header.
            if (viewType == VIEW_TYPE_ITEM_LIST) {

                inflate(context, R.layout.srk_vid_list_item_video_new, this);
                layoutVideoThumbImgHolder = findViewById(R.id.layoutVideoThumbImgHolder);
                imgThumbVideo = (ImageView) findViewById(R.id.imgThumbVideo);
                txtVideoTitle = (TextView) findViewById(R.id.txtVideoTitle);
                layoutItemClicked = findViewById(R.id.layoutItemClicked);
                imgDeleteVideo = (ImageView) findViewById(R.id.imgDeleteVideo);
                imgShareWhatsappListItem = (ImageView) findViewById(R.id.imgShareWhatsappListItem);
            } else {
                inflate(context, R.layout.srk_vid_list_item_header, this);
                final PrefManager prefManager = new PrefManager(context);
                View layoutBntPlayBg = findViewById(R.id.layoutBntPlayBg);
                ImageView imgAppIconHeader = (ImageView) findViewById(R.id.imgAppIconHeader);
                TextView txtTitleHeader = (TextView) findViewById(R.id.txtTitleHeader);
                TextView txtDescHeader = (TextView) findViewById(R.id.txtDescHeader);

                // With a count of 5, the header keeps its layout as inflated. Otherwise it sets a
                // colour, the launcher icon and other strings. The buttons store 6 in this branch
                // and 12 in the other.
                if (prefManager.getAfterHeaderAppCount() == 5) {

                    findViewById(R.id.layoutOnPlay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.rateAppStatusDownloader(context, context.getPackageName());
                            // Removes the first null element, which is the header, and then
                            // refreshes every row.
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
                    layoutBntPlayBg.setBackgroundColor(ContextCompat.getColor(context, R.color.header_insta_bio));
                    imgAppIconHeader.setImageResource(R.mipmap.ic_launcher);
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
         * Forces full width whatever the layout manager supplies.
         */
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            params.width = LayoutParams.MATCH_PARENT;
            super.setLayoutParams(params);
        }

        /**
         * Only item-row views have the child fields used here; header views leave them null.
         */
        public void bind(final String path, final int position) {
            // thumbnail height follows a 16:9 aspect ratio
            layoutVideoThumbImgHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (size / 1.78)));
            layoutItemClicked.setBackgroundResource(Utility.getClickableBG(context));
            imgDeleteVideo.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));
            imgShareWhatsappListItem.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(context));

            // The delete and share buttons are shown and the title is hidden on every bind, even
            // though the title text is still set below.
            imgDeleteVideo.setVisibility(View.VISIBLE);
            imgShareWhatsappListItem.setVisibility(View.VISIBLE);
            txtVideoTitle.setVisibility(View.GONE);

            // Loads the thumbnail from the local path, decoded at 370 x 200 and centre-cropped to
            // fill the view.
            Glide.with(context)
                    .load(path)
                    .override(370, 200)
                    .centerCrop()
                    .into(imgThumbVideo);
            // The title comes from the path itself, shortened by Utility.getThreeWordTitle.
            txtVideoTitle.setText(Utility.getThreeWordTitle(path));

            // The handlers capture the position and path passed to this bind; the next bind
            // replaces them.
            layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListenerItem != null)
                        onClickListenerItem.onClickedItem(position);
                    Utility.showInterstitialIfNeed(context);
                }
            });

            imgDeleteVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListenerItem != null) {
                        onClickListenerItem.onDeleteButtonClicked(position, imgDeleteVideo);
                    }
                    Utility.showInterstitialIfNeed(context);
                }
            });

            imgShareWhatsappListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing happens only when Utility.checkIfAppInstallForAction returns true
                    // for code 1 and Utility.createFile returns an existing file. The interstitial
                    // check runs whether or not anything was shared.
                    if (Utility.checkIfAppInstallForAction((Activity) context, 1)) {
                        Log.e("path:", "" + path);
                        File file = Utility.createFile(path);
                        if (file != null && file.exists())
                            Utility.shareVideo((Activity) context, 1, path);
                    }
                    Utility.showInterstitialIfNeed(context);
                }
            });
        }
    }

    /**
     * Callbacks for a row tap and the delete button. The delete callback also gets the button
     * view.
     */
    public interface OnClickListenerItem {
        void onClickedItem(int position);

        void onDeleteButtonClicked(int position, ImageView imgDeleteVideo);

    }
}
