package srk.hd.player.ModalBean;

/**
 * One folder of the folders list: a directory that holds at least one video, with the count and
 * the summed size of the videos in it.
 */
public class Folder {
    private String name;
    private String path;
    private int totalVideos;
    private long totalSize;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    // Counts one more video of this folder and adds its size to the total.
    public void addVideo(long size) {
        totalVideos++;
        totalSize += size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
