package srk.hd.player.VID.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import dmax.dialog.SpotsDialog;
import srk.hd.player.CommonDataUtils.NetworkStatus;
import srk.hd.player.R;
import srk.hd.player.VID.UI.MyApplication;
import srk.hd.player.VID.UI.SRK_AppRaterBottomSheet;
import srk.hd.player.VID.model.ModelVideo;

/**
 * Static helpers of the status-video screens: server calls, the download folder, sharing to apps,
 * the app rater, ads, the shared progress dialog and view sizes.
 */
public class Utility {
    /**
     * Taps counted by showInterstitialIfNeed and interstitials it asked for; SRK_Vid_Main resets
     * both when it is destroyed.
     */
    public static int ADS_COUNTER = 0;
    public static int ADS_SHOW_COUNTER = 0;
    /**
     * Folder under the external storage root that holds the downloaded videos.
     */
    public static final String DIRECTORY_DOWNLOAD = "VideoStatus";
    /**
     * Every fourth tap on a list row asks for an interstitial.
     */
    private static final int ADS_TAPS = 4;
    /**
     * Share targets indexed by action, as the details screen numbers its buttons: 0 is download
     * only and 6 is any app, so neither has a package.
     */
    private static final String[] ACTION_PACKAGES = {null, "com.whatsapp", "com.instagram.android", "com.facebook.katana", "com.bsb.hike", "com.facebook.orca"};
    private static final String[] ACTION_APP_NAMES = {null, "WhatsApp", "Instagram", "Facebook", "Hike", "Messenger"};
    /**
     * One client for every server call, so requests share its connection pool.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static AlertDialog progressDialog;

    /**
     * Posts form parameters to the server, whose address is the server_url setting, e.g. path
     * "getLatestVideos/2". The handler's callbacks run on the thread that made it.
     */
    public static void post(String path, RequestParams params, TextHttpResponseHandler handler) {
        client.post(MyApplication.getContext().getString(R.string.server_url) + path, params, handler);
    }

    /**
     * Every server reply is Base64 of JSON text.
     */
    public static String getJsonStringFromBase64(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static ArrayList<ModelVideo> parseVideos(JSONArray array) {
        return new GsonBuilder().create().fromJson(array.toString(), new TypeToken<ArrayList<ModelVideo>>() {
        }.getType());
    }

    /**
     * Tells the server the user downloaded the video; the reply is not needed.
     */
    public static void postLike(String videoId, String uniqueKey) {
        RequestParams params = new RequestParams();
        params.put("UniqueKey", uniqueKey);
        params.put("VideoID", videoId);
        post("likeVideo", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }
        });
    }

    /**
     * The download folder's File for a file name, or the given path itself when it already lies in
     * that folder. Only the folder is made here, never the file, because callers use exists() to
     * tell a finished download. Null when there is no name or the folder cannot be made.
     */
    public static File createFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + DIRECTORY_DOWNLOAD);
        if (name == null || (!dir.isDirectory() && !dir.mkdirs()))
            return null;
        return name.startsWith(dir.getAbsolutePath()) ? new File(name) : new File(dir, name);
    }

    /**
     * Sends the downloaded file to the app of the action (6 lets the user pick one, 0 shares
     * nothing). Callers check the app with checkIfAppInstallForAction first.
     */
    public static void shareVideo(Activity activity, int action, String name) {
        if (action == 0)
            return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        // A file:// Uri is allowed because MyApplication turns off the file-exposure check.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(createFile(name)));
        if (action == 6) {
            activity.startActivity(Intent.createChooser(share, "Share video"));
        } else {
            share.setPackage(ACTION_PACKAGES[action]);
            activity.startActivity(share);
        }
    }

    /**
     * False, with a toast naming the app, when the app of the action is not installed.
     */
    public static boolean checkIfAppInstallForAction(Activity activity, int action) {
        if (action == 0 || action == 6 || isAppInstalled(activity, ACTION_PACKAGES[action]))
            return true;
        Toast.makeText(activity, ACTION_APP_NAMES[action] + " is not installed", Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Narrows the intent to the first app that handles it and whose package starts with
     * packageName; with no such app the intent stays open to all.
     */
    public static void filterByPackageName(Context context, Intent intent, String packageName) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.startsWith(packageName)) {
                intent.setPackage(info.activityInfo.packageName);
                return;
            }
        }
    }

    /**
     * Opens the store page of the package, on the web when no store app is there.
     */
    public static void rateAppStatusDownloader(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void showAppRaterIfNeeded(Activity activity) {
        showAppRater(activity, false);
    }

    /**
     * On download the rater counts its displays toward the threshold after which it says Never.
     */
    public static void showAppRaterOnDownload(Activity activity) {
        showAppRater(activity, true);
    }

    /**
     * Nothing is shown once the user rated or the rater reached Never.
     */
    private static void showAppRater(Activity activity, boolean isForDownload) {
        if (!new PrefManager(activity).isAppRaterClicked()) {
            activity.startActivity(new Intent(activity, SRK_AppRaterBottomSheet.class)
                    .putExtra(SRK_AppRaterBottomSheet.EXTRA_IS_FOR_DOWNLOAD, isForDownload));
        }
    }

    /**
     * Counts taps and every ADS_TAPS-th one asks for an interstitial, shown once it loads. No
     * progress dialog here: the tap usually opens another screen at the same time.
     */
    public static void showInterstitialIfNeed(Context context) {
        ADS_COUNTER++;
        if (ADS_COUNTER % ADS_TAPS != 0)
            return;
        ADS_SHOW_COUNTER++;
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.Admob_Interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * One dialog is shared by every caller; a new one replaces one still up, so none is left
     * without a dismiss.
     */
    public static void progressDialog(Context context) {
        progressDialogDismiss();
        progressDialog = new SpotsDialog(context, "Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void progressDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    public static boolean isInternetConnected(Context context) {
        return NetworkStatus.getConnectivityStatus(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkStatus.getConnectivityStatus(context);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertPixelsToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getClickableBG(Context context) {
        return getAttrResource(context, R.attr.selectableItemBackground);
    }

    /**
     * The borderless ripple exists from API 21; older versions get the plain background.
     */
    public static int getClickableBGBorderLessIfGreaterThen21(Context context) {
        return getAttrResource(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.attr.selectableItemBackgroundBorderless : R.attr.selectableItemBackground);
    }

    /**
     * The theme's drawable resource id for attr, or 0 if the theme lacks it.
     */
    private static int getAttrResource(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        int resource = ta.getResourceId(0, 0);
        ta.recycle();
        return resource;
    }

    /**
     * Keeps list titles short: "Happy new year to all" gives "Happy new year".
     */
    public static String getThreeWordTitle(String title) {
        String[] words = title.trim().split("\\s+");
        if (words.length <= 3)
            return title;
        return words[0] + " " + words[1] + " " + words[2];
    }
}
