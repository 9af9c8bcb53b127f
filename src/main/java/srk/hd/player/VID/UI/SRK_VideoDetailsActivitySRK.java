/*
 * Shows one video's details screen: a thumbnail that turns into an in-place player when tapped, a
 * download button with a live progress bar, share buttons and a list of related videos fetched
 * from the server. The current ModelVideo in the model field drives everything. initData reads it
 * to fill the header, title, download state and related list, and tapping a related item swaps the
 * model and runs initData again. Download, share and permission handling all go through
 * downloadFile, which takes an integer action that is also used as the permission request code.
 * Downloader holds the download tasks, and this screen attaches progress callbacks to them.
 * Orientation changes switch the header between an inline size and fullscreen.
 */
package srk.hd.player.VID.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import srk.hd.player.CommonDataUtils.NumberProgressBar;
import srk.hd.player.R;
import srk.hd.player.VID.Download.Downloader;
import srk.hd.player.VID.Download.OnProgressDownloadInterface;
import srk.hd.player.VID.adapter.SRK_AdapterRelated;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

/**
 * Expects the video as a Serializable ModelVideo under EXTRA_MODEL_VIDEO, either in the launching
 * intent or in the saved state.
 */
public class SRK_VideoDetailsActivitySRK extends SRK_BaseActivity {
    public static final String EXTRA_MODEL_VIDEO = "video_id";
    /**
     * The video being shown; RelatedItemClickListener replaces it, so nothing here caches values
     * derived from it across calls to initData.
     */
    private ModelVideo model;
    private ImageView imgPlayIco;
    private View layoutProgress;
    private NumberProgressBar progressBarDownloadNumber;
    private View layoutHeaderContainer;
    private ImageView imageViewThumbDetails;
    private LinearLayout layoutShare;
    private VideoView video_view;
    private ImageView imgIsFavUnFavDetails;
    private ImageView imgDownloadVideoDetails;
    private ImageView imgShareWhatsapp;
    private TextView txtVideoTitleDetails;
    private ProgressBar progressBarRelated;
    private ImageView imgCancelDownload;
    private Toolbar toolbar;
    private RecyclerView recyclerViewRelated;
    private View layoutScrollContainer;
    /**
     * Debounce flag shared by every download and share button: a click is ignored while it is
     * true, and startDownloadActionHandler clears it after a delay.
     */
    private boolean isDownloadActionClicked = false;
    private View imgShareAction;
    private PrefManager prefManager;
    /**
     * Backing list of adapterRelated; getVideoDetails appends to it, and it is cleared before a
     * new video is loaded so related items from different videos never mix.
     */
    private ArrayList<ModelVideo> list = new ArrayList<>();


    private SRK_AdapterRelated adapterRelated;
    /**
     * Last orientation bucket seen by the orientation listener, 1 for portrait and 0 otherwise;
     * starts at 0 as an int default, so the first portrait reading counts as a change.
     */
    private int savedOrientation;
    private OrientationEventListener mOrientationListener;
    private com.google.android.gms.ads.AdView mAdView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    //Facebook Ads
    AdView adView;
    LinearLayout adContainer;
    ProgressBar progressBar1;
    private LinearLayout banner_container;
    private InterstitialAd interstitialAdFB;


    /**
     * Builds a 50dp-high Facebook banner from the fb_banner resource id, adds it to
     * banner_container and starts loading; every ad callback is empty, so a failed load just
     * leaves the container empty.
     */
    public void showBanner() {
        adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Add the ad listener
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        adView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Interstitial and banner loading start before the model is read, so they don't depend on
        // which video is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_vid_activity_video_details);
        showInterstitialGoogle();
        showBanner();

        // A saved state wins over the intent, so after recreation the screen shows the last video
        // chosen from the related list, not the one it was first opened with.
        if (savedInstanceState != null) {
            model = (ModelVideo) savedInstanceState.getSerializable(EXTRA_MODEL_VIDEO);
        } else {
            model = (ModelVideo) getIntent().getSerializableExtra(EXTRA_MODEL_VIDEO);
        }
        Log.d("myVid", model.toString());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Video Status");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefManager = new PrefManager(this);

        layoutHeaderContainer = findViewById(R.id.layoutHeaderContainer);
        layoutScrollContainer = findViewById(R.id.layoutScrollContainer);
        layoutShare = findViewById(R.id.layoutShare);
        recyclerViewRelated = findViewById(R.id.recyclerViewRelated);
        imageViewThumbDetails = findViewById(R.id.imageViewThumbDetails);
        video_view = findViewById(R.id.video_view);
        progressBar1 = findViewById(R.id.progressBar1);
        imgPlayIco = findViewById(R.id.imgPlayIco);
        txtVideoTitleDetails = findViewById(R.id.txtVideoTitleDetails);
        imgIsFavUnFavDetails = findViewById(R.id.imgIsFavUnFavDetails);
        progressBarRelated = findViewById(R.id.progressBarRelated);
        imgDownloadVideoDetails = findViewById(R.id.imgDownloadVideoDetails);
        imgShareWhatsapp = findViewById(R.id.imgShareWhatsapp);
        layoutProgress = findViewById(R.id.layoutProgress);
        progressBarDownloadNumber = findViewById(R.id.progressBarDownloadNumber);
        imgCancelDownload = findViewById(R.id.imgCancelDownload);
        imgShareAction = findViewById(R.id.imgShareAction);

        // The adapter wraps the same list instance that getVideoDetails fills, so
        // notifyDataSetChanged is enough to show new items.
        adapterRelated = new SRK_AdapterRelated(this, list);
        recyclerViewRelated.setAdapter(adapterRelated);
        recyclerViewRelated.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        initData();
        // Posted so it runs after the first layout pass, when the container's screen position is
        // known.
        layoutScrollContainer.post(new ScrollLocationRunnable());
        video_view.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // On a playback failure the user is told, onBackPressed is called (it rotates to
                // portrait in landscape and otherwise leaves the screen), and the thumbnail and
                // play icon are restored over a hidden player.
                Toast.makeText(getApplicationContext(),
                        "Failed to play video",
                        Toast.LENGTH_SHORT).show();
                onBackPressed();
                imageViewThumbDetails.setVisibility(View.VISIBLE);
                imgPlayIco.setVisibility(View.VISIBLE);
                video_view.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        video_view.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Putting the thumbnail back after playback ends lets a new tap on it start the
                // video again from the click handler below.
                imageViewThumbDetails.setVisibility(View.VISIBLE);
                imgPlayIco.setVisibility(View.VISIBLE);
                video_view.setVisibility(View.INVISIBLE);
            }
        });

        // Watches the raw device angle and re-requests SCREEN_ORIENTATION_USER only when the
        // bucket flips between portrait and not, so a portrait lock set by onBackPressed is
        // released once the device is turned the other way. onDestroy turns it off again.
        mOrientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            @SuppressLint("WrongConstant")
            public void onOrientationChanged(int orientation) {
                boolean isPortrait = isPortrait(orientation);
                if (!isPortrait && savedOrientation == 1) {
                    savedOrientation = 0;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else if (isPortrait && savedOrientation == 0) {
                    savedOrientation = 1;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        };
        // Some devices have no usable sensor; then the listener is never enabled and orientation
        // follows only the requested setting.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        findViewById(R.id.imageViewThumbDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting first clears any earlier source, so repeated taps or a switch to
                // another video always start from a fresh player.
                if (video_view.isPlaying()) {
                    video_view.pause();
                }
                video_view.reset();

                imageViewThumbDetails.setVisibility(View.GONE);
                imgPlayIco.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);

                video_view.setVisibility(View.VISIBLE);

                Uri uri = null;
                // A downloaded copy is looked up by the last path segment of the video path, and
                // it is used only if it exists and is not empty; a zero-length file falls through
                // to streaming.
                File file = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
                if (file != null && file.exists() && file.length() > 0) {
                    uri = Uri.fromFile(file);
                } else {
                    String urlMain = model.getVideoPath();
                    try {
                        // Only the file name is URL-encoded and the directory part is kept as is,
                        // e.g. ".../dir/my clip.mp4" becomes ".../dir/my%20clip.mp4": URLEncoder
                        // turns a space into '+', which a path keeps literally, so it becomes %20
                        // (a real '+' is already %2B). If encoding fails, the raw path is parsed
                        // unchanged.
                        urlMain = model.getVideoPath().substring(0, model.getVideoPath().lastIndexOf("/"))
                                + "/" + URLEncoder.encode(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1), "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    uri = Uri.parse(urlMain);
                    Log.d("myVideoPathDecoded", urlMain);
                }

                System.out.println("myVideoPathDecoded.................................." + uri);
                video_view.setVideoURI(uri);
                video_view.setMeasureBasedOnAspectRatioEnabled(true);
                video_view.setScaleType(ScaleType.FIT_CENTER);
                // Playback begins only once the player reports it is prepared, so start is never
                // called on a source that is still loading.
                video_view.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        video_view.start();
                    }
                });
            }
        });
    }

    /**
     * Resets the whole screen for the current model. It runs from onCreate and again each time a
     * related video is picked, so every step here must put the views back into the idle state, not
     * assume a fresh layout.
     */
    private void initData() {
        video_view.setVisibility(View.INVISIBLE);
        imageViewThumbDetails.setVisibility(View.VISIBLE);
        imgPlayIco.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);

        progressBarDownloadNumber.setMax(100);
        progressBarDownloadNumber.setProgress(0);

        // Refreshes the adapter straight away so a list cleared by RelatedItemClickListener
        // empties on screen before the new request comes back.
        adapterRelated.notifyDataSetChanged();

        txtVideoTitleDetails.setText(model.getTitle());

        setHeaderImage();
        setFavUnFavView();
        setDownload();
        setAction();

        // Trimming share icons needs the measured child count after layout, so it is posted, not
        // called directly.
        layoutShare.post(new ShareViewRunnable());
        // A download for this video that is still running from earlier keeps its progress bar
        // visible when the screen is opened again.
        if (Downloader.isDownloadRunning(model.getVideoID())) {
            layoutProgress.setVisibility(View.VISIBLE);
        }
        getVideoDetails();


        adapterRelated.setOnClickListenerItem(new RelatedItemClickListener());
    }

    /**
     * Sets the header height from the screen width, e.g. 1080 / 1.78 = 606.7, which the int cast
     * turns into 606 pixels. The layout params object is changed in place without a requestLayout
     * call, so the new height is picked up on the next layout pass.
     */
    private void setHeaderImage() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams();
        layoutParams.height = (int) (dm.widthPixels / 1.78);

        Glide.with(getApplicationContext()).load(model.getThumbImage()).centerCrop().fitCenter().into(imageViewThumbDetails);
    }

    /**
     * Picks the download icon by whether the local file exists (its length is not checked here)
     * and wires the download, share and cancel buttons. It runs again after a cancel or a finished
     * download, so the icon always matches the disk.
     */
    private void setDownload() {
        File file = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
        if (file != null && file.exists()) {
            imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_complete);
        } else {
            imgDownloadVideoDetails.setImageResource(R.drawable.ic_download_1);
        }
        imgDownloadVideoDetails.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        imgDownloadVideoDetails.setOnClickListener(new DownloadClickListener());

        imgShareWhatsapp.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        imgShareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes action 1, the same value the imgWhtasAppAction button sends, with a 2000
                // ms debounce.
                if (!isDownloadActionClicked) {
                    isDownloadActionClicked = true;
                    downloadFile(1);
                    startDownloadActionHandler(2000);
                }
            }
        });

        imgCancelDownload.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        imgCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel works only while Downloader reports a running task for this video. Any
                // partial file with the expected name is deleted, so setDownload shows the
                // not-downloaded icon again.
                if (Downloader.isDownloadRunning(model.getVideoID())) {
                    Downloader.cancelTask(model.getVideoID());
                    layoutProgress.setVisibility(View.GONE);

                    progressBarDownloadNumber.setProgress(0);
                    File file = Utility.createFile(model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1));
                    System.out.println("VideoDetail..................CAF..." + file);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    setDownload();
                }
            }
        });

        // This listener is registered on Downloader itself, and it is registered again on every
        // setDownload call. When any download starts, initProgressDownload checks whether the task
        // belongs to the current model.
        Downloader.setOnDownloadingStartListener(new Downloader.OnDownloadingStartListener() {
            @Override
            public void onDownloadStart(ModelVideo modelVideo) {
                initProgressDownload();
            }
        });
        // Also attaches straight away, for a task that was already running before this screen
        // registered its listener.
        initProgressDownload();
    }

    /**
     * Single entry point for download and share: it checks permission first, then that the app for
     * the action is installed, then whether this video is already downloading. A missing file
     * starts a download, and an existing file is shared from the download directory. A call that
     * stops at the permission check is retried from onRequestPermissionsResult with the same
     * action.
     */
    private void downloadFile(final int action) {
        if (checkPermission(SRK_VideoDetailsActivitySRK.this, action)) {
            if (Utility.checkIfAppInstallForAction(SRK_VideoDetailsActivitySRK.this, action)) {
                if (Downloader.isDownloadRunning(model.getVideoID())) {
                    showToast("Please wait until video download");
                } else {
                    String fileName = model.getVideoPath().substring(model.getVideoPath().lastIndexOf('/') + 1);
                    File file = Utility.createFile(fileName);
                    if (file == null || !file.exists()) {
                        // The like post and the rater prompt happen only when a new download is
                        // started, not when an existing file is shared again.
                        Utility.postLike(model.getVideoID(), prefManager.getUniqueKey());
                        Utility.showAppRaterOnDownload(this);

                        Downloader.startAction(model, action);
                        layoutProgress.setVisibility(View.VISIBLE);
                        progressBarDownloadNumber.setProgress(0);

                    } else {
                        // The share path is built from the external storage root plus
                        // Utility.DIRECTORY_DOWNLOAD and the file name, separately from
                        // Utility.createFile, so both need to point to the same folder for sharing
                        // to find the downloaded file.
                        File downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator + Utility.DIRECTORY_DOWNLOAD);
                        String sharePath = downloadDir.getAbsolutePath() + "/" + fileName;
                        Log.e("Share:", "" + sharePath);
                        Utility.shareVideo(SRK_VideoDetailsActivitySRK.this, action, sharePath);
                    }
                }
            }
        }
    }

    /**
     * Returns true only below API 23 or when write access is already granted. In every other case
     * it starts a request flow and returns false, and the caller stops. The action is reused as
     * the request code, so the result callback knows which action to retry.
     */
    private boolean checkPermission(final Activity activity, final int action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale case first explains the need in a dialog, then asks again through the
            // system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain the need for the permission before requesting it again
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                action);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (prefManager.getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                        showToast("Go to Permissions to Grant Storage");
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        action);
            }
            // Marked as asked after any branch, so the next refused attempt with no rationale goes
            // to the settings dialog.
            prefManager.setPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are not read: the permission is checked again directly and, if it is
        // granted, the action from requestCode is run again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            downloadFile(requestCode);
        }
    }

    /**
     * The main download icon passes action 0 and uses a shorter 500 ms debounce than the share
     * buttons.
     */
    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!isDownloadActionClicked) {
                isDownloadActionClicked = true;
                downloadFile(0);
                startDownloadActionHandler(500);
            }
        }
    }

    /**
     * Attaches the progress bar only when Downloader's task map holds a task for this video's id.
     * Tasks for other videos are ignored, which matters when the screen has switched to a related
     * video while another download runs.
     */
    private void initProgressDownload() {
        // to check if downloader is open with same model or not
        System.out.println("VideoDetail....................ini." + model.getVideoID());
        System.out.println("VideoDetail....................ini." + Downloader.getDownloadingTasksMap());

        if (Downloader.getDownloadingTasksMap().containsKey(model.getVideoID())) {
            System.out.println("VideoDetail....................ini." + model.getVideoID());

            layoutProgress.setVisibility(View.VISIBLE);
            Downloader.getDownloadingTask(model.getVideoID()).setOnProgressDownloadInterface(new OnProgressDownloadInterface() {
                @Override
                public void onProgress(int progress) {
                    // Progress is applied only while the bar is shown, so updates that come after
                    // a cancel hides it don't change the reset value.
                    if (layoutProgress.getVisibility() == View.VISIBLE) {
                        progressBarDownloadNumber.setProgress(progress);
                        System.out.println("VideoDetail....progress..." + progress);

                    }
                }

                @Override
                public void onFinish() {
                    // On finish the bar is hidden and setDownload runs again, which turns the icon
                    // to the completed state once the file is on disk.
                    layoutProgress.setVisibility(View.GONE);
                    setDownload();
                }
            });
        }
    }

    /**
     * Wires every share button to downloadFile with its own action value and a 2000 ms debounce.
     * The try block means a button id missing from the layout stops the wiring of the buttons
     * after it without crashing the screen.
     */
    private void setAction() {
        try {
            imgShareAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(6);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgWhtasAppAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(1);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgInstragramAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(2);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgFacebookAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(3);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgMessengerAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(5);
                        startDownloadActionHandler(2000);
                    }
                }
            });
            findViewById(R.id.imgHikeAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloadActionClicked) {
                        isDownloadActionClicked = true;
                        downloadFile(4);
                        startDownloadActionHandler(2000);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is created on the UI thread and uses its looper, so the flag is cleared on the
     * same thread that reads it; e.g. a 2000 ms delay blocks repeat taps on every action button
     * for two seconds.
     */
    private void startDownloadActionHandler(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownloadActionClicked = false;
            }
        }, delay);
    }

    /**
     * Chooses the filled or outline heart from model.isFav().
     */
    private void setFavUnFavView() {
        imgIsFavUnFavDetails.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        if (model.isFav()) {
            imgIsFavUnFavDetails.setImageResource(R.drawable.ic_fave_active);
        } else {
            imgIsFavUnFavDetails.setImageResource(R.drawable.ic_fave);

        }

        imgIsFavUnFavDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In landscape, back first forces portrait and keeps the screen open; only a back press in
     * portrait leaves the activity.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Measures how much of the screen lies below the top of the scroll container and logs it in
     * dp, e.g. a 1920 px screen with the container at 700 px gives 1220 px before conversion.
     */
    class ScrollLocationRunnable implements Runnable {
        @Override
        public void run() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int[] loc = new int[2];
            layoutScrollContainer.getLocationOnScreen(loc);

            Log.d("myDp", "" + Utility.convertPixelsToDp(dm.heightPixels - loc[1], getApplicationContext()));
        }
    }

    /**
     * Asks the server for this video's details and related videos with the user's unique key and
     * the video id. The response body is decoded with Utility.getJsonStringFromBase64 before it is
     * parsed as JSON.
     */
    private void getVideoDetails() {
        progressBarRelated.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("UniqueKey", prefManager.getUniqueKey());
        params.put("VideoID", model.getVideoID());
        Utility.post("getVideoById/1", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed To load Related videos.");
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject objRoot = new JSONObject(Utility.getJsonStringFromBase64(responseString));
                    // "success" is compared as the string "true", so a JSON boolean true is
                    // accepted too, because getString turns it into "true".
                    if (objRoot.getString("success").equals("true")) {
                        // Results are appended, not replaced; the list is emptied only when a
                        // related video is picked, before initData calls here again.
                        list.addAll(Utility.parseVideos(objRoot.getJSONArray("related")));
                    } else {
                        showToast("Done");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Failed To load Related videos.");
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the spinner always goes away and the
                // adapter shows whatever the list now holds.
                super.onFinish();
                progressBarRelated.setVisibility(View.GONE);
                adapterRelated.notifyDataSetChanged();
            }
        });
    }

    /**
     * Switches the screen to the tapped related video in place, without starting a new activity.
     * Tapping the video already shown does nothing, because the ids are compared first.
     */
    class RelatedItemClickListener implements SRK_AdapterRelated.OnClickListenerItem {
        @Override
        public void onClickedItem(int position) {
            try {
                ModelVideo model = list.get(position);
                if (model != null && model.getVideoID() != null && !model.getVideoID().equals(SRK_VideoDetailsActivitySRK.this.model.getVideoID())) {
                    if (SRK_VideoDetailsActivitySRK.this.video_view.isPlaying()) {
                        SRK_VideoDetailsActivitySRK.this.video_view.pause();
                    }
                    // The player is reset before the model is swapped, so the old video can't keep
                    // playing under the new title.
                    SRK_VideoDetailsActivitySRK.this.video_view.reset();
                    SRK_VideoDetailsActivitySRK.this.model = model;
                    SRK_VideoDetailsActivitySRK.this.list.clear();
                    SRK_VideoDetailsActivitySRK.this.initData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ShareViewRunnable implements Runnable {
        @Override
        public void run() {
            manageShareView(layoutShare.getChildCount());
        }
    }

    /**
     * Drops share icons until they fit the screen width minus 16dp. Each icon is counted as 40dp
     * plus a 16dp gap. The child at index count-2 is the one removed, so the last child always
     * stays. Example at density 2: a 720 px screen leaves 688 px, and 7 children need 7 × 112 =
     * 784 px, so one is removed and 6 × 112 = 672 px fits.
     */
    private void manageShareView(int currentItem) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int availableWidthPx = size.x - Utility.convertDpToPixel(16, getApplicationContext());
        int layoutWidth = getLayoutWidth(currentItem);
        Log.d("width", "Screen : " + availableWidthPx + "   Layout : " + layoutWidth);
        if (layoutWidth > availableWidthPx) {
            // The recursion ends once the width fits; at zero children the width is 0, which
            // always fits.
            layoutShare.removeViewAt(layoutShare.getChildCount() - 2);
            manageShareView(currentItem - 1);
        } else {
            Log.d("width", "complete");
        }
    }

    private int getLayoutWidth(int child) {
        return ((Utility.convertDpToPixel(40, getApplicationContext()) * child) + (Utility.convertDpToPixel(16, getApplicationContext()) * child));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves under the same key that onCreate restores from, so recreation keeps the video
        // currently shown.
        outState.putSerializable(EXTRA_MODEL_VIDEO, model);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        // The player is only paused, not reset, so returning to the screen does not start playback
        // again by itself.
        if (video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        video_view.stopPlayback();
        mOrientationListener.disable();
        // The static downloader must not keep calling into this closed screen.
        Downloader.setOnDownloadingStartListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("myOri", "" + newConfig.orientation);
        // Portrait brings back the action bar, leaves fullscreen and sets the header height again
        // from the new screen width. The width is left as it was, since only landscape sets it to
        // MATCH_PARENT.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams();
            layoutParams.height = (int) (dm.widthPixels / 1.78);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutHeaderContainer.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Angles are in degrees from OrientationEventListener: 350 and 20 count as portrait, 90 and
     * 270 do not. The listener's unknown value of -1, when the device lies flat, also counts as
     * portrait because it is below 45.
     */
    private boolean isPortrait(int orientation) {
        return orientation < 45 || orientation > 315;
    }


    /**
     * Shows the shared progress dialog, loads the fb_full_screen interstitial and shows it as soon
     * as it loads; an error only dismisses the dialog.
     */
    private void loadFBInterstitial() {

        Utility.progressDialog(SRK_VideoDetailsActivitySRK.this);
        interstitialAdFB = new InterstitialAd(this, getString(R.string.fb_full_screen));

        // Set listeners for the Interstitial Ad
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }


            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Utility.progressDialogDismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Utility.progressDialogDismiss();
                if (interstitialAdFB.isAdLoaded()) {
                    interstitialAdFB.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
        interstitialAdFB.loadAd();
    }


    /**
     * Shows a progress dialog while the AdMob interstitial loads. The dialog is dismissed when the
     * ad opens, fails to load, or is shown through showInterstitial.
     */
    private void showInterstitialGoogle() {
        Utility.progressDialog(SRK_VideoDetailsActivitySRK.this);

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Admob_Interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // The listener is set after loadAd, but load callbacks are delivered later on the main
        // thread, so onAdLoaded still reaches it.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }

            public void onAdFailedToLoad(int errorCode) {
                Log.e("go", "Google Full Fail :" + errorCode);
                Utility.progressDialogDismiss();
            }

            public void onAdOpened() {
                Log.e("go", "Google Full onAdOpened::::::L");
                Utility.progressDialogDismiss();
            }

            public void onAdClicked() {
                Log.e("go", "Google Full onAdClicked::::::L");
            }

            public void onAdLeftApplication() {
                Log.e("go", "Google Full onAdLeftApplication");
            }

            public void onAdClosed() {
                Log.e("go", "Google Full onAdClosed");
            }
        });
    }

    /**
     * Shows the ad only if it has finished loading, and then dismisses the progress dialog started
     * by showInterstitialGoogle.
     */
    public void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Utility.progressDialogDismiss();
        }
    }

}
