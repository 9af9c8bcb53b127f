package srk.hd.player.VideoDetail;

import java.util.Locale;

/**
 * Formats sizes and durations for the lists and the details dialogs.
 */
public class utility {

    /**
     * si true counts in 1000s (kB, MB), false in 1024s (KiB, MiB). Below one unit the bytes are
     * shown as they are; above it one decimal is kept.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        double value = bytes;
        int exp = 0;
        // Moves up a unit also when one decimal would round the value up to a whole unit, so
        // 1048575 bytes reads 1.0 MiB and not 1024.0 KiB.
        while (value >= unit - 0.05 && exp < 6) {
            value /= unit;
            exp++;
        }
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }

    /**
     * Milliseconds as mm:ss, or hh:mm:ss from one hour on; 75000 gives 01:15.
     */
    public static String toFormattedTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
