package srk.hd.player.VID.utility;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list manager for the paged lists. Their loading row is added to the list before the
 * insert is notified (the notify is posted), so predictive animations, which would lay out against
 * the old count, are turned off.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
