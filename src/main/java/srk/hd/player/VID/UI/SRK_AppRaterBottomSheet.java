/*
 * Shows a rating prompt with two buttons and records the outcome in PrefManager. When started with
 * EXTRA_IS_FOR_DOWNLOAD set to true, each display raises a stored counter. Once that counter is
 * above 2, the dismiss button reads "Never" and the prompt is marked as handled through
 * setAppRaterClicked. Tapping rate opens the store listing and also marks the prompt as handled.
 * Either button then closes the screen through onBackPressed.
 */
package srk.hd.player.VID.UI;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import srk.hd.player.R;
import srk.hd.player.VID.utility.PrefManager;

public class SRK_AppRaterBottomSheet extends AppCompatActivity {
    public static final String EXTRA_IS_FOR_DOWNLOAD = "is_for_download";
    private View rootLayoutAppRater;
    private TextView txtLaterOrNever, txtRate;
    private boolean isForDownload = false;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
        }
        setContentView(R.layout.srk_vid_activity_app_rater_bottom_sheet);

        prefManager = new PrefManager(this);

        isForDownload = getIntent().getBooleanExtra(EXTRA_IS_FOR_DOWNLOAD, false);
        txtLaterOrNever = findViewById(R.id.txtLaterOrNever);
        txtRate = findViewById(R.id.txtRate);
        rootLayoutAppRater = findViewById(R.id.rootLayoutAppRater);

        // Only displays started for a download count toward the threshold, once each (not again
        // when the screen is recreated); other launches leave the stored value unchanged.
        if (isForDownload) {
            txtLaterOrNever.setText("Later");
            if (savedInstanceState == null)
                prefManager.setAppRateThreshold(prefManager.getAppRateThreshold() + 1);
        }

        // Checked after the increment above, so with a stored value of 2 this display raises it to
        // 3 and already shows "Never".
        if (prefManager.getAppRateThreshold() > 2) {
            txtLaterOrNever.setText("Never");
            prefManager.setAppRaterClicked();
        }

        txtLaterOrNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
                prefManager.setAppRaterClicked();
                onBackPressed();
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    private void rateApp() {
        // Prefers the store app's market: URI. NO_HISTORY keeps the store screen out of the back
        // stack, and MULTIPLE_TASK with NEW_DOCUMENT (NEW_TASK before Lollipop) opens it in a
        // separate task.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        // If no app handles market: links, startActivity throws ActivityNotFoundException and the
        // web listing is opened instead, with default flags.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

}
