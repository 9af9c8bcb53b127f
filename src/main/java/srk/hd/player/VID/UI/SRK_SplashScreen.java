package srk.hd.player.VID.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import srk.hd.player.R;

/**
 * Entry of the status videos part: shows the splash for a moment, then opens SRK_Vid_Main and
 * closes, so back from there returns to the dashboard.
 */
public class SRK_SplashScreen extends AppCompatActivity {
    private static final int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_activity_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SRK_SplashScreen.this, SRK_Vid_Main.class));
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
