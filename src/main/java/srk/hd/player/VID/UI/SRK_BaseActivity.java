/*
 * Base activity offering toolbar, toast, color and ad helpers to the app's screens. While resumed,
 * it listens for a download-complete broadcast and passes the action code and file name it carries
 * to Utility.shareVideo. The receiver is registered in onResume and unregistered in onPause, which
 * keeps each pair balanced. A banner made by loadAds is paused, resumed and destroyed with the
 * activity. One PrefManager is created on the first onCreate and shared by all subclasses through
 * a static field.
 */
package srk.hd.player.VID.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import srk.hd.player.R;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

public class SRK_BaseActivity extends AppCompatActivity {
    /**
     * Action string that senders must put on the broadcast for it to reach
     * receiverDownloadComplete.
     */
    public static final String INTENT_FILTER_DOWNLOAD_COMPLETE = "srk.hd.player.VID.UI.SRK_VideoDetailsActivitySRK";
    public static final String EXTRA_FILE_NAME = "file_name";
    public static final String EXTRA_ACTION = "action";
    protected static PrefManager prefManager;
    private AdView mAdView;

    /**
     * Missing extras arrive as action 0 and a null file name. The receiver runs on the main thread
     * and uses this activity as the Context for sharing.
     */
    private BroadcastReceiver receiverDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("myReceiver", "myreceivercalled");
            Utility.shareVideo(SRK_BaseActivity.this, intent.getIntExtra(EXTRA_ACTION, 0), intent.getStringExtra(EXTRA_FILE_NAME));
        }
    };
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it is built once with the application context and then reused by every later
        // activity.
        if (prefManager == null)
            prefManager = new PrefManager(getApplicationContext());
    }

    protected void setTitleToolBar(String title) {
        // Applies the bundled RobotoCondensed-Regular.ttf over the whole title; a span takes a font
        // file only from API 28, so older systems get its family by name. An action bar must
        // already be set, for example by setToolbar, because getSupportActionBar returns null
        // otherwise.
        SpannableString s = new SpannableString(title);
        s.setSpan(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new TypefaceSpan(Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf"))
                : new TypefaceSpan("sans-serif-condensed"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void setToolbar() {
        setToolbar("");
    }

    /**
     * Needs a view with id toolbar in the current layout, so call it after setContentView.
     */
    protected void setToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    protected void setToolbar(String title, boolean homeUpEnable) {
        setToolbar(title);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(homeUpEnable);
    }

    /**
     * Sends every setTitle call to the support action bar, so it has the same precondition as
     * setTitleToolBar.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    protected void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    protected int getColorWrapper(int colorId) {
        return ContextCompat.getColor(getApplicationContext(), colorId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
        IntentFilter filterDownloadComplete = new IntentFilter(INTENT_FILTER_DOWNLOAD_COMPLETE);
        // On API 33 and later the flag form is used, which marks the receiver as not exported, so
        // broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiverDownloadComplete, filterDownloadComplete, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiverDownloadComplete, filterDownloadComplete);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
        // Must match the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiverDownloadComplete);
    }

    /**
     * Builds a smart banner for the given unit and adds it to the layout only after an ad has
     * loaded, replacing whatever the layout held. On failure the layout is left as it was. Keeping
     * the banner in mAdView ties it to this activity's pause, resume and destroy.
     */
    public void loadAds(final FrameLayout layout, String unitID) {
        mAdView = new AdView(getApplicationContext());
        mAdView.removeAllViews();
        mAdView.setAdUnitId(unitID);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .addTestDevice("")
                .addTestDevice("")
                .addTestDevice("")
                .addTestDevice("")
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.removeAllViews();
                layout.addView(mAdView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        mAdView.loadAd(adRequest);
    }

    protected int getClickableBG() {
        // Resolves the theme's selectableItemBackground to a drawable resource id, or 0 if the
        // theme lacks it. The TypedArray is recycled because it is a pooled object.
        TypedArray ta = obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resource = ta.getResourceId(0, 0);
        ta.recycle();
        return resource;
    }
}
