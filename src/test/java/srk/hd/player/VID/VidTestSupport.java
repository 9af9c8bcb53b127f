package srk.hd.player.VID;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.server.StatusServer;
import srk.hd.player.VID.UI.MyApplication;
import srk.hd.player.VID.UI.SRK_BaseActivity;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.DatabaseHandler;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the status-video tests: the server stand-in on the port of server_url, and the
 * app's static state made fresh for each test's application.
 */
public abstract class VidTestSupport {
    static final String KEY = "test-device";
    static StatusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StatusServer.start(StatusServer.DEFAULT_PORT, new File("stubs/server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshStatics() {
        // These statics outlive one test's application in Robolectric's shared class loader.
        ReflectionHelpers.setStaticField(MyApplication.class, "context", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(SRK_BaseActivity.class, "prefManager", null);
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "db", null);
        Utility.ADS_COUNTER = 0;
    }

    /** Runs the main looper until cond holds; the server answers on loopj's own threads. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Registers KEY with the server and stores it, as SRK_Vid_Main does on success. */
    static void register() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams("UniqueKey", KEY);
        final boolean[] done = {false};
        Utility.post("registerUser", params, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onFailure(int s, cz.msebera.android.httpclient.Header[] h, String r, Throwable t) {
            }

            @Override
            public void onSuccess(int s, cz.msebera.android.httpclient.Header[] h, String r) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        new PrefManager(RuntimeEnvironment.getApplication()).setUserInfo(KEY);
    }

    /** The fragment of the pager's page pos, by the tag its FragmentPagerAdapter gives it. */
    static android.support.v4.app.Fragment page(srk.hd.player.VID.UI.SRK_Vid_Main activity, int pos) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + srk.hd.player.R.id.pagerHome + ":" + pos);
    }

    /** A catalogue video as the server sends it. */
    static ModelVideo video(String id, String title, String file) {
        return new ModelVideo.Builder().withVideoID(id).withTitle(title).withFileSize(1646)
                .withVideoPath(server.baseUrl() + "media/" + id + "_" + file)
                .withThumbImage(server.baseUrl() + "media/" + id + "_sunrise.jpg").build();
    }
}
