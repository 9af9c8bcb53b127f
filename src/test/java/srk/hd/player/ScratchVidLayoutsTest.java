package srk.hd.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import srk.hd.player.VID.UI.*;
import srk.hd.player.VID.adapter.*;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.model.videoBean;
import srk.hd.player.VID.utility.PrefManager;
import srk.hd.player.VID.utility.Utility;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchVidLayoutsTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/vidcheck/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    static ModelVideo model(String id) {
        return new ModelVideo.Builder().withVideoID(id).withTitle("Sunset over the sea " + id).withVideoPath("http://127.0.0.1:1/v/" + id + ".mp4")
                .withThumbImage("http://127.0.0.1:1/t/" + id + ".jpg").withFileSize(1536000).withLikes("3").withTags("sea").build();
    }

    @Test
    public void screens() throws Exception {
        new PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setUserInfo("key1");
        File dir = new File(Environment.getExternalStorageDirectory(), Utility.DIRECTORY_DOWNLOAD);
        dir.mkdirs();
        new FileOutputStream(new File(dir, "a.mp4")).close();
        new FileOutputStream(new File(dir, "b.mp4")).close();

        Activity main = Robolectric.buildActivity(SRK_Vid_Main.class).setup().get();
        shot(main, "main");
        shot(Robolectric.buildActivity(SRK_SearchResult.class, new Intent().putExtra("search_string", "sea")).setup().get(), "search");
        shot(Robolectric.buildActivity(SRK_VideoDetailsActivitySRK.class, new Intent().putExtra("video_id", model("1"))).setup().get(), "details");
        shot(Robolectric.buildActivity(SRK_VideoShowPlay.class, new Intent().putExtra("video_id", new File(dir, "a.mp4").getPath())).setup().get(), "showplay");
        shot(Robolectric.buildActivity(SRK_Album.class).setup().get(), "album");

        // adapters inside a host activity
        SRK_Album host = Robolectric.buildActivity(SRK_Album.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        ArrayList<ModelVideo> l = new ArrayList<>();
        l.add(null); l.add(model("2")); l.add(model("3")); l.add(new ModelVideo());
        rv.setAdapter(new SRK_AdapterVideo(host, l));
        host.setContentView(rv);
        shot(host, "adapterVideo");
        SRK_AdapterVideo grid = new SRK_AdapterVideo(host, l); grid.setMode(SRK_AdapterVideo.MODE_GRID);
        rv.setAdapter(grid); shot(host, "adapterGrid");
        ArrayList<String> f = new ArrayList<>(); f.add(null); f.add(new File(dir, "a.mp4").getPath());
        rv.setAdapter(new SRK_AdapterVideoFav(host, f)); shot(host, "adapterFav");
        ArrayList<ModelVideo> r = new ArrayList<>(); r.add(model("4")); r.add(null);
        rv.setAdapter(new SRK_AdapterRelated(host, r)); shot(host, "adapterRelated");
    }
}
