/*
 * Shows one video, given as a path in the launching intent, on a screen with share buttons, a
 * Facebook native ad and an AdMob banner. onCreate reads the path from the extras or from saved
 * state, wires the back and share buttons, starts both ad loads and then hands the path to
 * playVideo. playVideo registers the activity as the player's prepared listener, and onPrepared
 * starts playback. The videoPath field is shared state: the share listeners read it at click time,
 * and onSaveInstanceState writes it back under the same "video_id" key that onCreate reads.
 */
package srk.hd.player.VID.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import srk.hd.player.R;
import srk.hd.player.VID.utility.Utility;

/**
 * Implements OnPreparedListener so that playVideo can register the activity itself as the callback
 * that starts playback.
 */
public class SRK_VideoShowPlay extends AppCompatActivity implements OnPreparedListener {
    private VideoView mVideoView;
    /**
     * Holds the current video path; it is null when the activity was started without extras, and
     * every share click reads it at the moment of the click.
     */
    String videoPath;
    /**
     * Assigned in showNativeAd before loadAd is called, so the listener callbacks always find it
     * set.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    /**
     * The inflated ad row; each successful native ad load replaces this reference with a newly
     * inflated row.
     */
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_vid_video_show_play);

        // A null bundle means a fresh launch, so the path comes from the intent; otherwise the
        // activity is being recreated and the intent is not consulted.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // With no extras the path stays null, and playVideo and every share button then
                // receive null; the share calls swallow the resulting exception and do nothing.
                videoPath = null;
            } else {
                videoPath = extras.getString("video_id");
            }
        } else {
            // On recreation the path is read back under the same "video_id" key, where
            // onSaveInstanceState stored the String.
            videoPath = (String) savedInstanceState.getSerializable("video_id");
        }
        // The "f" prefix keeps the message non-empty, so a missing path logs as "fnull".
        Log.e("video_id", "f" + videoPath);

        ImageView ic_back = (ImageView) findViewById(R.id.ic_back);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });


        // Both ad calls only start asynchronous loads, so they do not delay the video setup that
        // follows.
        showNativeAd();
        GoogleBanner();
        mVideoView = (VideoView) findViewById(R.id.mVideoView);
        ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        // Sends the share to one target package; any exception is dropped, so a
                        // failed share leaves the screen unchanged with no message.
                        shareVideoDialog(SRK_VideoShowPlay.this, videoPath, getString(R.string.app_name),  "com.facebook.katana");

                } catch (Exception e) {


                }
            }
        });


        ImageView share_whatup = (ImageView) findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("", "share_whatup" + videoPath);
                try {

                        shareVideoDialog(SRK_VideoShowPlay.this, videoPath, getString(R.string.app_name),  "com.whatsapp");

                } catch (Exception e) {


                }

            }
        });


        ImageView share_instagram = (ImageView) findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        shareVideoDialog(SRK_VideoShowPlay.this, videoPath, getString(R.string.app_name),  "com.instagram.android");

                } catch (Exception e) {


                }
            }
        });


        ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        shareVideoDialog(SRK_VideoShowPlay.this, videoPath, getString(R.string.app_name),  "com.google.android.apps.plus");

                } catch (Exception e) {


                }
            }
        });


        ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        shareVideoDialog(SRK_VideoShowPlay.this, videoPath, getString(R.string.app_name), "com.twitter.android");

                } catch (Exception e) {


                }
            }
        });


        ImageView share_other = (ImageView) findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No try block here, because this overload catches its own exceptions; it shows
                // the full chooser with no package filter.
                shareVideoDialog(SRK_VideoShowPlay.this, videoPath, getString(R.string.app_name));

            }
        });


        // Each target button is shown only if its package is installed. The check runs once per
        // onCreate, so installing or removing an app while this screen is open has no effect until
        // it is recreated.
        if (Utility.isAppInstalled(this, "com.facebook.katana")) {
            share_facebook.setVisibility(View.VISIBLE);
        } else {
            share_facebook.setVisibility(View.GONE);
        }

        if (Utility.isAppInstalled(this, "com.whatsapp")) {
            share_whatup.setVisibility(View.VISIBLE);
        } else {
            share_whatup.setVisibility(View.GONE);
        }

        if (Utility.isAppInstalled(this, "com.instagram.android")) {
            share_instagram.setVisibility(View.VISIBLE);
        } else {
            share_instagram.setVisibility(View.GONE);
        }

        if (Utility.isAppInstalled(this, "com.google.android.apps.plus")) {
            share_gplus.setVisibility(View.VISIBLE);
        } else {
            share_gplus.setVisibility(View.GONE);
        }

        if (Utility.isAppInstalled(this, "com.twitter.android")) {
            share_twitter.setVisibility(View.VISIBLE);
        } else {
            share_twitter.setVisibility(View.GONE);
        }

        // Called last, after every listener is wired, so playback setup does not depend on the ad
        // or share setup having finished.
        playVideo(videoPath);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the key that the savedInstanceState branch of onCreate reads, so the same
        // video survives rotation or process recreation.
        outState.putString("video_id", videoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * The path is handed directly to the player as a file path or URI; any exception from
     * setVideoPath is logged and the screen stays open without playback.
     */
    private void playVideo(String videopath) {
        try {
            // Registering the listener is what makes playback begin: nothing else calls start, so
            // the video only plays once the player reports it is prepared.
            mVideoView.setVideoPath(videopath);
            mVideoView.requestFocus();
            mVideoView.setOnPreparedListener(SRK_VideoShowPlay.this);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared() {
        // Runs on the player's callback once preparation completes; starting earlier could act on
        // a player that has no media ready.
        mVideoView.start();
    }

    private void showNativeAd() {
        // The placement id comes from the fb_native string resource.
        nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("videoplay", "Fb Native error:" + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any previous view registration before the new row is bound; nativeAd is
                // never null here because it is assigned before loadAd.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                // Add the Ad view into the ad container.
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(SRK_VideoShowPlay.this);
                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                // The row is appended rather than swapped in, so a second successful load adds a
                // second row to the container.
                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Display the cover media.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(SRK_VideoShowPlay.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // The whole container is passed as the ad view, but only the title and
                // call-to-action views are listed as clickable.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Returns at once; the result arrives later through onAdLoaded or onError on the listener
        // set above.
        nativeAd.loadAd();
    }


    public void shareVideoDialog(final Activity context,
                                 final String mediaPath, String photo_name) {

        try {


            String text =  context.getString(R.string.app_name);


            Intent share = new Intent(Intent.ACTION_SEND);
            // Uri.fromFile yields a file-scheme URI built directly from the absolute path.
            Uri uri = Uri.fromFile(new File(mediaPath));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, getShareText(context, text));
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "send"));

        } catch (Exception e) {

        }
    }

    /**
     * Same intent as the three-argument overload, but it is passed with the target package to
     * Utility.filterByPackageName before the chooser is created, so any change that call makes to
     * the intent applies to the share.
     */
    public void shareVideoDialog(final Activity context, final String mediaPath, String photo_name, String package_name) {

        try {


            String text = context.getString(R.string.app_name);


            Intent share = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(new File(mediaPath));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, getShareText(context, text));
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Must run before createChooser, because the chooser wraps the intent as it stands at
            // that point.
            Utility.filterByPackageName(context, share, package_name);
            startActivity(Intent.createChooser(share, "send"));

        } catch (Exception e) {

        }
    }

    /**
     * Joins the share_text resource and the app's store link with a colon and a newline; for
     * example, a share_text of "Watch this" gives "Watch this:", a line break, then the link.
     */
    public static String getShareText(Context context, String photo_name) {
        String text = context.getString(R.string.share_text);
        String link = "https://play.google.com/store/apps/details?id=srk.hd.player";

        return text + ":\n" + link;
    }



    // show banner
    private void GoogleBanner() {

        // The banner is requested only when a connection is reported; otherwise it is set to GONE
        // so it takes no layout space.
        if (Utility.isInternetConnected(SRK_VideoShowPlay.this)) {
            AdView mAdView = (AdView) findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Every callback only logs; a failed load logs the numeric error code appended to the
            // message, and nothing retries.
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("SRK_VideoShowPlay", "--Google banner  onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("SRK_VideoShowPlay", "--Google banner  onAdFailedToLoad" + i);
                }

                @Override
                public void onAdOpened() {
                    Log.e("SRK_VideoShowPlay", "--Google banner  onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.e("SRK_VideoShowPlay", "--Google banner  onAdLeftApplication");

                }

                @Override
                public void onAdClosed() {
                    Log.e("SRK_VideoShowPlay", "--Google banner  onAdClosed");


                }
            });
            // Asynchronous; the listener above reports the outcome.
            mAdView.loadAd(adRequest);
        } else {
            AdView mAdView = (AdView) findViewById(R.id.adView1);
            mAdView.setVisibility(View.GONE);
        }

    }

}
