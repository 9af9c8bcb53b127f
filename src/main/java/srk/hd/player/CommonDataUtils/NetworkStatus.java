package srk.hd.player.CommonDataUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and connection related information.
 **/

public class NetworkStatus {

    /**
     * *********************************************************
     * This is a static method to verify if the mobile is
     * connected to the internet using a WiFi or mobile service
     * ************************************************************
     */
    public static boolean getConnectivityStatus(Context context) {
        // Only the active network counts; false unless it is WiFi or mobile and connected or still
        // connecting.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo != null && ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting())
                || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnectedOrConnecting()))) {
            return true;
        }
        return false;
    }


    /**
     * **********
     * Format a number to one decimal place
     * ***********
     */
    public static String toOneDecimal(String input) {
        // Throws NumberFormatException on non-numeric input and NullPointerException on null.
        double inputDouble = Double
                .parseDouble(input);
        // Uses the default locale, so the decimal separator may be a comma; 3.46 gives "3.5".
        String output = String
                .format("%.1f",
                        inputDouble);
        return output;
    }
}
