package srk.hd.player.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import srk.hd.player.R;

/**
 * Wraps a list adapter and adds a native ad row after its fifth and after its tenth item, so
 * adapter positions 5 and 11 are ads (SRK_FoldersFragment maps positions back the same way).
 * An ad row stays empty, and takes no height, until its ad has loaded.
 */
public class FBNativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_AD = 900;
    private final String placementId;
    private final RecyclerView.Adapter wrapped;

    private FBNativeAdAdapter(String placementId, RecyclerView.Adapter wrapped) {
        this.placementId = placementId;
        this.wrapped = wrapped;
        // The wrapped adapter notifies in its own positions: a changed row is passed on at its
        // position here, anything that moves rows redraws the whole list since the ads move too.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                for (int i = positionStart; i < positionStart + itemCount; i++)
                    notifyItemChanged(i + adsBefore(i));
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    // Number of ad rows before the wrapped item at this index.
    private static int adsBefore(int index) {
        return index >= 10 ? 2 : index >= 5 ? 1 : 0;
    }

    private static boolean isAd(int position) {
        return position == 5 || position == 11;
    }

    private static int toWrappedPosition(int position) {
        return position > 11 ? position - 2 : position > 5 ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        int count = wrapped.getItemCount();
        return count + adsBefore(count);
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? TYPE_AD : wrapped.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD)
            return new AdViewHolder(parent);
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An ad row loads its ad once, when its holder is made, so there is nothing to bind.
        if (!(holder instanceof AdViewHolder))
            wrapped.onBindViewHolder(holder, toWrappedPosition(position));
    }

    /**
     * An empty row that asks for one native ad and fills itself with native_ad_layout when the
     * ad arrives. On an error, "no fill" among them, it stays empty.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private final NativeAd nativeAd;

        AdViewHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            nativeAd = new NativeAd(parent.getContext(), placementId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("fb", "Fb Native row error:" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    showAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            nativeAd.loadAd();
        }

        private void showAd() {
            LinearLayout row = (LinearLayout) itemView;
            row.removeAllViews();
            View adView = LayoutInflater.from(row.getContext()).inflate(R.layout.native_ad_layout, row, false);
            row.addView(adView);
            ((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdTitle());
            ((TextView) adView.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBody());
            ((Button) adView.findViewById(R.id.native_ad_call_to_action)).setText(nativeAd.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), (ImageView) adView.findViewById(R.id.native_ad_icon));
            ((MediaView) adView.findViewById(R.id.native_ad_media)).setNativeAd(nativeAd);
            nativeAd.registerViewForInteraction(adView);
        }
    }

    public static class Builder {
        private String placementId;
        private RecyclerView.Adapter wrapped;

        public static Builder with(String placementId, RecyclerView.Adapter wrapped) {
            Builder builder = new Builder();
            builder.placementId = placementId;
            builder.wrapped = wrapped;
            return builder;
        }

        public FBNativeAdAdapter build() {
            return new FBNativeAdAdapter(placementId, wrapped);
        }
    }
}
