package srk.hd.player.VID.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id the device registers with the server.
 */
public class AndroidDeviceIdentifier {
    private static final String PREF_NAME = "srk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The system's ANDROID_ID; where it is missing, a random id made once and kept, so the same
     * device always sends the same key.
     */
    public static String getUniqueDeviceIdentifier(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty())
            return id;
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        id = pref.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
