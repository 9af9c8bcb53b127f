// Stand-in for the SpotsDialog library (own replacement, not the library): a plain AlertDialog
// that shows its message while it is up.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog extends AlertDialog {
    public SpotsDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
