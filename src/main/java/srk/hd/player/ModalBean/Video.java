package srk.hd.player.ModalBean;

import srk.hd.player.VideoDetail.utility;

/**
 * One video of the media library: its MediaStore id, title, file path and size in bytes.
 */
public class Video {
    private long _ID;
    private String title;
    private String data;
    private long size;

    public Video(long _ID, String title, String data, long size) {
        this._ID = _ID;
        this.title = title;
        this.data = data;
        this.size = size;
    }

    public long get_ID() {
        return _ID;
    }

    public String getTitle() {
        return title;
    }

    // The path of the video file on storage (MediaStore's DATA column).
    public String getData() {
        return data;
    }

    public long getSize() {
        return size;
    }

    // Binary units, as the folder details show sizes.
    public String getSizeReadable() {
        return utility.humanReadableByteCount(size, false);
    }
}
