package srk.hd.player.VID.model;

/**
 * One downloaded video of SRK_Album: name is the file's path, which the album deletes, and path is
 * its file:// Uri, which the album plays, shares and shows.
 */
public class videoBean {
    private final String name;
    private final String path;

    public videoBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
