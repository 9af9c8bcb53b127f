/*
 * Builds the album rows once in onCreate: the download directory under external storage is listed,
 * each .mp4 file in it becomes a videoBean of its absolute path and file Uri, and the filled list
 * is handed to the adapter.
 */
package srk.hd.player.VID.UI;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import srk.hd.player.R;
import srk.hd.player.VID.adapter.SRK_AlbumAdapter;
import srk.hd.player.VID.model.videoBean;
import srk.hd.player.VID.utility.Utility;

/**
 * Lists the .mp4 files of the download folder; each row plays, shares or deletes its file through
 * SRK_AlbumAdapter.
 */
public class SRK_Album extends SRK_BaseActivity {
    private ArrayList<videoBean> albumList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srk_vid_activity_album);
        setToolbar("My Album");

        File[] files = new File(Environment.getExternalStorageDirectory() + File.separator + Utility.DIRECTORY_DOWNLOAD).listFiles();
        // listFiles gives null when the directory is missing or cannot be read, and the album then
        // opens empty; the .mp4 match is case-sensitive, so a file ending in .MP4 is left out.
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp4"))
                    albumList.add(new videoBean(file.getAbsolutePath(), Uri.fromFile(file).toString()));
            }
        }
        RecyclerView recyclerViewAlbum = findViewById(R.id.recyclerViewAlbum);
        recyclerViewAlbum.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAlbum.setAdapter(new SRK_AlbumAdapter(this, albumList));
    }
}
