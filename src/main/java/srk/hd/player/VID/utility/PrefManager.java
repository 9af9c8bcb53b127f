package srk.hd.player.VID.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The status-video part's stored settings. Every instance reads the same preferences file, so
 * values written through one are seen by all.
 */
public class PrefManager {
    private static final String PREF_NAME = "srk_vid_prefs";
    private static final String KEY_AFTER_HEADER_APP_COUNT = "after_header_app_count";
    private static final String KEY_DATE_FIRST_LOADED_APP = "date_first_loaded_app";
    private static final String KEY_UNIQUE_KEY = "unique_key";
    private static final String KEY_APP_RATE_THRESHOLD = "app_rate_threshold";
    private static final String KEY_APP_RATER_CLICKED = "app_rater_clicked";
    private static final String KEY_PERMISSION_PREFIX = "permission_";
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * How many times SRK_Vid_Main was opened, up to 12; the list header shows at 5 and 11.
     */
    public int getAfterHeaderAppCount() {
        return pref.getInt(KEY_AFTER_HEADER_APP_COUNT, 0);
    }

    public void setAfterHeaderAppCount(int count) {
        pref.edit().putInt(KEY_AFTER_HEADER_APP_COUNT, count).apply();
    }

    /**
     * 0 until the first launch stores its time.
     */
    public long getDateFirstLoadedApp() {
        return pref.getLong(KEY_DATE_FIRST_LOADED_APP, 0);
    }

    public void setDateFirstLoadedApp(long time) {
        pref.edit().putLong(KEY_DATE_FIRST_LOADED_APP, time).apply();
    }

    /**
     * The key the server registered this device with; "" until registration succeeds.
     */
    public String getUniqueKey() {
        return pref.getString(KEY_UNIQUE_KEY, "");
    }

    public void setUserInfo(String uniqueKey) {
        pref.edit().putString(KEY_UNIQUE_KEY, uniqueKey).apply();
    }

    /**
     * How many times the rater was shown for a download.
     */
    public int getAppRateThreshold() {
        return pref.getInt(KEY_APP_RATE_THRESHOLD, 0);
    }

    public void setAppRateThreshold(int threshold) {
        pref.edit().putInt(KEY_APP_RATE_THRESHOLD, threshold).apply();
    }

    /**
     * Set once the user rated or the rater reached Never; the rater is not shown again.
     */
    public boolean isAppRaterClicked() {
        return pref.getBoolean(KEY_APP_RATER_CLICKED, false);
    }

    public void setAppRaterClicked() {
        pref.edit().putBoolean(KEY_APP_RATER_CLICKED, true).apply();
    }

    /**
     * Whether the permission was asked for before.
     */
    public boolean getPermissionStatus(String permission) {
        return pref.getBoolean(KEY_PERMISSION_PREFIX + permission, false);
    }

    public void setPermissionStatus(String permission, boolean asked) {
        pref.edit().putBoolean(KEY_PERMISSION_PREFIX + permission, asked).apply();
    }
}
