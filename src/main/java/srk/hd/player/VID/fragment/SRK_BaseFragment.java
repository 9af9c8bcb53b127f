/*
 * Gives fragments two shortcuts that use the host activity as context: a short toast, and a colour
 * resolved from a resource id.
 */
package srk.hd.player.VID.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

@SuppressLint("WrongConstant")
public class SRK_BaseFragment extends Fragment {

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT ).show();
    }

    protected int getColorWrapper(int id) {
        return ContextCompat.getColor(getActivity(), id);
    }

}
