package srk.hd.player.CommonDataUtils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import srk.hd.player.ModalBean.Folder;
import srk.hd.player.ModalBean.Video;

/**
 * Reads the phone's videos from the media library (MediaStore) and deletes them: the file on
 * storage and its MediaStore row both go, so the lists reloaded afterwards no longer show them.
 * The dashboard and the delete tasks call it off the main thread.
 */
public class GetDatUtility {
    private static final Uri VIDEOS_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE};
    private Context context;

    public GetDatUtility(Context context) {
        this.context = context;
    }

    public List<Video> fetchAllVideos() {
        return queryVideos(null, null);
    }

    // The videos list adapter takes a List<Object>.
    public List<Object> fetchAllVideosObject() {
        return new ArrayList<Object>(fetchAllVideos());
    }

    /**
     * One folder per directory that holds videos, in the order the videos come; the dashboard
     * sorts them by name.
     */
    public List<Folder> fetchAllFolders() {
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (Video video : fetchAllVideos()) {
            File dir = new File(video.getData()).getParentFile();
            Folder folder = folders.get(dir.getPath());
            if (folder == null) {
                folder = new Folder(dir.getName(), dir.getPath());
                folders.put(dir.getPath(), folder);
            }
            folder.addVideo(video.getSize());
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The videos right in this folder. LIKE also matches subfolders (and treats _ in names as a
     * wildcard), so only files whose parent is the folder itself are kept.
     */
    public List<Object> fetchVideosByFolder(String path) {
        List<Object> videos = new ArrayList<>();
        for (Video video : queryVideos(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"}))
            if (path.equals(new File(video.getData()).getParent()))
                videos.add(video);
        return videos;
    }

    // The folder's videos go one by one; the directory itself goes only if nothing else is left in it.
    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            List<Long> ids = new ArrayList<>();
            for (Object video : fetchVideosByFolder(path))
                ids.add(((Video) video).get_ID());
            deleteVideos(ids);
            new File(path).delete();
        }
    }

    public void deleteVideos(List<Long> ids) {
        for (Long id : ids) {
            String[] args = {String.valueOf(id)};
            for (Video video : queryVideos(MediaStore.Video.Media._ID + "=?", args))
                new File(video.getData()).delete();
            context.getContentResolver().delete(VIDEOS_URI, MediaStore.Video.Media._ID + "=?", args);
        }
    }

    private List<Video> queryVideos(String selection, String[] args) {
        List<Video> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VIDEOS_URI, PROJECTION, selection, args,
                MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        if (cursor == null)
            return videos;
        while (cursor.moveToNext())
            videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
        cursor.close();
        return videos;
    }

    /**
     * The content Uri of the MediaStore row of this file, or null when the library does not
     * know the file.
     */
    public static Uri getVideoContentUri(Context context, File file) {
        Cursor cursor = context.getContentResolver().query(VIDEOS_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                uri = ContentUris.withAppendedId(VIDEOS_URI, cursor.getLong(0));
            cursor.close();
        }
        return uri;
    }

    /**
     * The path of the thumbnail the media library keeps for this video, or null when it has
     * none; the list then shows its placeholder.
     */
    public static String getThumbnailPathForLocalFile(Context context, Uri uri) {
        if (uri == null)
            return null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                new String[]{uri.getLastPathSegment()}, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
