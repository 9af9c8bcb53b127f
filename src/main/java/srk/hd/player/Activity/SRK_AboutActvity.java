/*
 * Shows a static about screen by setting the srk_activity_about_actvity layout when the activity
 * is created.
 */
package srk.hd.player.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import srk.hd.player.R;

public class SRK_AboutActvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_activity_about_actvity);
    }
}
