/*
 * Plain mutable holder for an integer width and height, both starting at 0.
 */
package srk.hd.player.VideoDetail;

public class Size {
    public int width;
    public int height;
}
