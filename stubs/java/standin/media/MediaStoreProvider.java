// Stand-in for the phone's media library (MediaStore's provider, authority "media"), not the
// real one: tests and the start register it with Robolectric. It keeps the rows of video files
// on the emulated external storage in an in-memory SQLite database and fills in what the media
// scanner would (size, file name, title) from the file when a row is inserted. It touches no file.
package standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final int VIDEOS = 1, VIDEO_ID = 2, THUMBNAILS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/thumbnails", THUMBNAILS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, _size INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " video_id INTEGER, kind INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case VIDEOS:
            case VIDEO_ID:
                return "video";
            case THUMBNAILS:
                return "thumbnails";
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    // A row Uri (.../video/media/<id>) narrows the selection to that row; its id goes first
    // among the arguments.
    private static String selection(Uri uri, String selection) {
        if (MATCHER.match(uri) != VIDEO_ID)
            return selection;
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        if (MATCHER.match(uri) != VIDEO_ID)
            return args;
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = uri.getLastPathSegment();
        if (args != null)
            System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        values = new ContentValues(values);
        if (table.equals("video")) {
            File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            String name = file.getName();
            if (!values.containsKey(MediaStore.MediaColumns.SIZE))
                values.put(MediaStore.MediaColumns.SIZE, file.length());
            if (!values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME))
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            if (!values.containsKey(MediaStore.MediaColumns.TITLE))
                values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
