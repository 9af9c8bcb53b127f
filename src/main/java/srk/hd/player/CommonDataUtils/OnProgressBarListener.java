/*
 * Callback that reports a primary and secondary progress value pair.
 */
package srk.hd.player.CommonDataUtils;

/**
 * ProgressBar event listener
 **/

public interface OnProgressBarListener {
    public void onProgressChange(int progress, int secondaryProgress);
}
