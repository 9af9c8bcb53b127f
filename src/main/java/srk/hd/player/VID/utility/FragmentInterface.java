/*
 * Two callbacks an implementer receives: becoming visible, and a go-to-top click.
 */
package srk.hd.player.VID.utility;

public interface FragmentInterface {

    void fragmentBecameVisible();

    void onFabGoToTopClicked();
}
