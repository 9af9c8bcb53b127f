/*
 * Acts as a permission gate in front of the dashboard. If read access to external storage is
 * already granted, it opens SRK_DashboardActivity and finishes at once. Otherwise it asks for the
 * permission and opens the dashboard only when the grant arrives. A denial shows a toast and
 * leaves this screen open. It also lets the layout draw behind the system bars, and returns a
 * successful media pick result to its own caller.
 */
package srk.hd.player.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import srk.hd.player.R;

public class SRK_SplashActivity extends AppCompatActivity {

    //VARIABLE DECLARATION

    private static final int PICK_MEDIA_REQUEST = 44;
    /**
     * Identifies the storage permission request when its result comes back in
     * onRequestPermissionsResult.
     */
    private final int READ_EXTERNAL_STORAGE_ID = 12;


    /** OVERRIDDEN METHODS **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_activity_splash);
        // Either branch leads to the dashboard: at once if access is already granted, otherwise
        // from onRequestPermissionsResult once the user allows it.
        if (isStorageAccessGranted(this)) {
            Intent i = new Intent(this, SRK_DashboardActivity.class);
            startActivity(i);
            finish();
        } else {
            String[] permissionsArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(this, READ_EXTERNAL_STORAGE_ID, permissionsArray);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for this code passes the data back and finishes; a cancelled pick
        // leaves this activity open.
        if (requestCode == PICK_MEDIA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (code) {
            case READ_EXTERNAL_STORAGE_ID:
                // Only one permission is requested, so only the first result is read; an empty
                // array, as when the request is interrupted, counts as denied.
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    Intent i = new Intent(this, SRK_DashboardActivity.class);
                    startActivity(i);
                    finish();
                } else
                    Toast.makeText(this, getString(R.string.storage_permission_denied), Toast.LENGTH_LONG).show();
                break;
            default:
                // Results for other request codes are handed to the superclass.
                super.onRequestPermissionsResult(code, permissions, grantResults);
                break;
        }
    }

    /** CUSTOM METHODS **/

    private static boolean checkPermission(Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStorageAccessGranted(final Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * @param context     Object to request from; only an Activity is handled
     * @param requestCode The request code for identifying the concrete action
     * @param permissions The permissions to request
     */
    public static void requestPermissions(final Object context,
                                          final int requestCode,
                                          final String... permissions) {
        // Any object that is not an Activity is silently ignored, and no request is made.
        if (context instanceof Activity)
            ActivityCompat.requestPermissions((AppCompatActivity) context, permissions, requestCode);
    }
}
