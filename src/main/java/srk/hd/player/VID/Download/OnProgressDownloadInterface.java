/*
 * Callbacks for a download's percentage and for its end.
 */
package srk.hd.player.VID.Download;

public interface OnProgressDownloadInterface {
    void onProgress(int progress);

    void onFinish();
}
