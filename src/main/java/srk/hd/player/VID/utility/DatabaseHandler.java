/*
 * Stores favourite videos in a one-table SQLite database and answers favourite lookups. The
 * constructor opens the database once into a static handle shared by every instance, and the add,
 * check, delete and list methods all go through that handle. SQLiteOpenHelper calls onCreate to
 * build the fav_video table on first open and onUpgrade when the version rises. getAllFav turns
 * rows back into ModelVideo objects flagged as favourites.
 */
package srk.hd.player.VID.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import srk.hd.player.VID.model.ModelVideo;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "videos";
    private static final String TABLE_FAV_VIDEO = "fav_video";

    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO_ID = "video_id";
    private static final String KEY_VIDEO_TITLE = "video_title";
    private static final String KEY_VIDEO_THUMB_IMAGE = "thumb_image";
    private static final String KEY_VIDEO_PATH = "video_path";
    /**
     * Static, so the first handler constructed opens it and every later instance reuses it, even
     * though a later helper never opens a connection of its own.
     */
    private static SQLiteDatabase db;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (db == null) {
            db = this.getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the only key column and is filled by AUTOINCREMENT; video_id has INTEGER affinity,
        // so numeric text ids are stored as integers while other text stays text.
        String CREATE_TABLE_VIDEO_FAV = "CREATE TABLE " + TABLE_FAV_VIDEO + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , " +
                KEY_VIDEO_ID + " INTEGER , " +
                KEY_VIDEO_TITLE + " TEXT , " +
                KEY_VIDEO_THUMB_IMAGE + " TEXT , " +
                KEY_VIDEO_PATH + " TEXT " + ")";
        db.execSQL(CREATE_TABLE_VIDEO_FAV);
    }

    public void addToFav(ModelVideo model) {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, model.getVideoID());
        values.put(KEY_VIDEO_TITLE, model.getTitle());
        values.put(KEY_VIDEO_THUMB_IMAGE, model.getThumbImage());
        values.put(KEY_VIDEO_PATH, model.getVideoPath());
        // No column other than id is unique, so the ignore flag does not stop a second row for the
        // same video id; the returned row id, or -1 on failure, is only logged.
        long insertId = db.insertWithOnConflict(TABLE_FAV_VIDEO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Log.d("myInsertId", insertId + "");
    }

    public boolean checkIsFav(String videoId) {
        boolean isFav;
        String selectQuery = "Select * from " + TABLE_FAV_VIDEO + " where " + KEY_VIDEO_ID + " = ?";
        // String.valueOf on a null id yields the text "null", which is then matched as a literal
        // value.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(videoId)});
        // One or more matching rows, duplicates included, count as a favourite; the cursor is
        // closed on both branches before the result is returned.
        if (cursor.getCount() <= 0) {
            cursor.close();
            isFav = false;
        } else {
            cursor.close();
            isFav = true;
        }
        return isFav;
    }

    public void deleteFav(String videoId) {
        // Removes every row with this video id, so any duplicates added earlier are deleted as
        // well.
        db.delete(TABLE_FAV_VIDEO, KEY_VIDEO_ID + " = ?",
                new String[]{String.valueOf(videoId)});
    }


    public ArrayList<String> getAllFavVideoIds() {
        ArrayList<String> videoIds = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_FAV_VIDEO;

        // Without ORDER BY, ids come back in whatever order SQLite scans the table, and rows
        // without a thumbnail are included, unlike in getAllFav.
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                videoIds.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoIds;
    }

    public ArrayList<ModelVideo> getAllFav() {
        ArrayList<ModelVideo> favList = new ArrayList<ModelVideo>();
        // Ordering by id descending lists the most recently added favourites first, because
        // AUTOINCREMENT ids only grow.
        String selectQuery = "SELECT  * FROM " + TABLE_FAV_VIDEO + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String videoId = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_ID));
                String videoTitle = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_TITLE));
                String videoThumbImage = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_THUMB_IMAGE));
                String videoPath = cursor.getString(cursor.getColumnIndex(KEY_VIDEO_PATH));
                // Rows with an empty or null thumbnail are skipped.
                if (videoThumbImage != null && !videoThumbImage.equals("")) {
                    ModelVideo modelVideo = new ModelVideo();
                    modelVideo.setVideoID(videoId);
                    modelVideo.setTitle(videoTitle);
                    modelVideo.setThumbImage(videoThumbImage);
                    modelVideo.setVideoPath(videoPath);
                    modelVideo.setFav(true);
                    favList.add(modelVideo);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return favList;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping the table discards every stored favourite before onCreate rebuilds it empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV_VIDEO);
        onCreate(sqLiteDatabase);
    }

}
