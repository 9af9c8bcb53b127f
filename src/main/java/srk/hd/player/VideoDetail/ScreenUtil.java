/*
 * Reads the default display's metrics to report the screen height or width, either in pixels or as
 * the physical dots per inch along that axis.
 */
package srk.hd.player.VideoDetail;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

    public static final String PIXEL = "pixel";
    public static final String DPI = "dpi";

    public static float getDeviceHeight(Context context, String unit) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float height;
        // Switching on a null unit throws NullPointerException; any non-null value other than
        // PIXEL, not only DPI, returns ydpi.
        switch (unit) {
            case PIXEL:
                height = displayMetrics.heightPixels;
                break;
            default:
                height = displayMetrics.ydpi;
                break;
        }
        return height;
    }

    public static float getDeviceWidth(Context context, String unit) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Stays -1 when the unit matches neither constant; String switches compare
        // case-sensitively, so "Pixel" gives -1.
        float width = -1;
        switch (unit) {
            case PIXEL:
                width = displayMetrics.widthPixels;
                break;
            case DPI:
                width = displayMetrics.xdpi;
                break;
        }
        return width;
    }
}
