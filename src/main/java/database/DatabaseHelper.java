/*
 * SQLite storage in smartx2.db, version 1, for resume points, watched movies, episodes and packs,
 * selected movies, favourite and locked channels, and home and locked packs. onCreate builds the
 * tables, most through createTable, which makes the first column a TEXT primary key. The private
 * helpers replace, contains and delete give the public per-table methods one insert-or-replace
 * path and id lookups. Because ids are stored as text, int ids are converted with String.valueOf
 * before matching.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The app's local store: resume points and watch history of the VOD screens, and the live-TV
 * favourites, home packs and parental locks. Values are stored as text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each array gives both the column order of its table and the positional order of the values
     * passed to replace; callers must line values up by position.
     */
    private static final String[] MOVIE_COLUMNS = {"id", "name", "parent", "ch", "genre", "description", "actors",
            "date", "datea", "logo", "thumb", "trailer", "rate", "lang", "sub"};
    private static final String[] EPISODE_COLUMNS = {"id", "name", "logo", "ch", "genre", "description", "actors",
            "date", "datea", "lang", "thumb", "trailer", "rate", "x1", "x2"};
    private static final String[] PACK_HISTORY_COLUMNS = {"id", "name", "logo", "thumb", "type", "parent", "main",
            "affich", "rate", "description", "actors"};
    // argument order of addChannelTo*; getAllChannels reads them back in CHANNEL_READ_COLUMNS order
    private static final String[] CHANNEL_COLUMNS = {"id", "name", "parent", "ch", "logo", "epgid", "vbb", "kids",
            "sport", "locked"};
    /**
     * The same names as CHANNEL_COLUMNS with parent and logo swapped, so channel cursors return
     * logo at index 2 and parent at index 4.
     */
    private static final String[] CHANNEL_READ_COLUMNS = {"id", "name", "logo", "ch", "parent", "epgid", "vbb", "kids",
            "sport", "locked"};
    /**
     * home_packs and locked_packs are created by the loop in onCreate, not by createTable, but
     * their inserts use these names.
     */
    private static final String[] PACK_COLUMNS = {"id", "name", "logo", "type", "parent", "kids", "sport", "locked"};
    /**
     * The tables emptied by clearHistory; channel and pack tables are kept.
     */
    private static final String[] HISTORY_TABLES = {"progress", "still_watching", "episode_history", "pack_history",
            "selected_movies"};

    public DatabaseHelper(Context context) {
        // Version 1, with an empty onUpgrade.
        super(context, "smartx2.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // item_id is not unique here, so insertResumePoint itself keeps one row per item. All
        // values are TEXT, and readers parse them.
        db.execSQL("CREATE TABLE progress (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, point_ms TEXT, duration_ms TEXT)");
        db.execSQL(createTable("still_watching", MOVIE_COLUMNS));
        db.execSQL(createTable("episode_history", EPISODE_COLUMNS));
        db.execSQL(createTable("pack_history", PACK_HISTORY_COLUMNS));
        db.execSQL("CREATE TABLE selected_movies (id TEXT PRIMARY KEY)");
        db.execSQL(createTable("fav_channels", CHANNEL_COLUMNS));
        db.execSQL(createTable("locked_channels", CHANNEL_COLUMNS));
        for (String table : new String[]{"home_packs", "locked_packs"}) {
            // id is UNIQUE beside the autoincrement _id, so replacing a duplicate id deletes the
            // old row and inserts one with a new _id.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, name TEXT, logo TEXT,"
                    + " type TEXT, parent TEXT, kids TEXT, sport TEXT, locked TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String createTable(String table, String[] columns) {
        // For columns {"id","name","ch"} the join gives "id TEXT, name TEXT, ch", the first "
        // TEXT" becomes " TEXT PRIMARY KEY", and the suffix gives "(id TEXT PRIMARY KEY, name
        // TEXT, ch TEXT)".
        return "CREATE TABLE " + table + " (" + TextUtils.join(" TEXT, ", columns).replaceFirst(" TEXT", " TEXT PRIMARY KEY") + " TEXT)";
    }

    /** Inserts the row, replacing any row with the same id; true if it was stored. */
    private boolean replace(String table, String[] columns, String... values) {
        // values needs at least columns.length entries, and any extras are ignored; a null value
        // is stored as SQL NULL.
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        // With CONFLICT_REPLACE, a row with the same primary or unique key is deleted before the
        // insert; -1 signals failure.
        return getWritableDatabase().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private boolean contains(String table, int id) {
        // Matches the id as text: 42 matches "42" but not "042".
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    private boolean delete(String table, int id) {
        // True when at least one row was removed.
        return getWritableDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    // VOD and history

    public int countProgress(String id) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "progress", "item_id = ?", new String[]{id});
    }

    public Cursor getProgress(String id) {
        // Returns every column (_id, item_id, point_ms, duration_ms at indexes 0 to 3); the caller
        // must close the cursor.
        return getReadableDatabase().query("progress", null, "item_id = ?", new String[]{id}, null, null, null);
    }

    /** Keeps one resume point per id; a duration of 1 ms or less (not known yet) is ignored. */
    public void insertResumePoint(int id, int pointMs, int durationMs) {
        // For example, a duration of 0 or 1 writes nothing, and any older point stays.
        if (durationMs <= 1) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps one row per id, because item_id has no unique constraint.
        db.delete("progress", "item_id = ?", new String[]{String.valueOf(id)});
        ContentValues row = new ContentValues();
        row.put("item_id", String.valueOf(id));
        row.put("point_ms", String.valueOf(pointMs));
        row.put("duration_ms", String.valueOf(durationMs));
        db.insert("progress", null, row);
    }

    public void insertEpisode(String id, String name, String logo, String ch, String genre, String desc, String actors,
                              String date, String datea, String lang, String thumb, String trailer, String rate, String x1, String x2) {
        replace("episode_history", EPISODE_COLUMNS, id, name, logo, ch, genre, desc, actors, date, datea, lang, thumb, trailer, rate, x1, x2);
    }

    public void insertPack(String id, String name, String logo, String thumb, String type, String parent, String main,
                           String affich, String rate, String description, String actors) {
        replace("pack_history", PACK_HISTORY_COLUMNS, id, name, logo, thumb, type, parent, main, affich, rate, description, actors);
    }

    public void insertMovie(String id, String name, String parent, String ch, String genre, String description, String actors,
                            String date, String datea, String logo, String thumb, String trailer, String rate, String lang, String sub) {
        replace("still_watching", MOVIE_COLUMNS, id, name, parent, ch, genre, description, actors, date, datea, logo, thumb, trailer, rate, lang, sub);
    }

    /** The movies of pack packId being watched, newest first, columns in MOVIE_COLUMNS order. */
    public Cursor getStillWatching(int packId) {
        // A replaced row gets a new rowid, so a movie watched again moves to the top of this
        // order.
        return getReadableDatabase().query("still_watching", MOVIE_COLUMNS, "parent = ?", new String[]{String.valueOf(packId)},
                null, null, "rowid DESC");
    }

    public void deleteAllSelectedMovies() {
        getWritableDatabase().delete("selected_movies", null, null);
    }

    public void clearHistory() {
        // Each table is emptied with its own delete call.
        for (String table : HISTORY_TABLES) {
            getWritableDatabase().delete(table, null, null);
        }
    }

    // Live TV

    public boolean isChannelFavorite(int id) {
        return contains("fav_channels", id);
    }

    public boolean isChannelLocked(int id) {
        return contains("locked_channels", id);
    }

    public boolean isPackInHome(int id) {
        return contains("home_packs", id);
    }

    public boolean isPackLocked(int id) {
        return contains("locked_packs", id);
    }

    public boolean addChannelToFavorites(String id, String name, String parent, String ch, String logo, String epgid,
                                         String vbb, String kids, String sport, String locked) {
        // The argument order follows CHANNEL_COLUMNS, with parent before ch and logo.
        return replace("fav_channels", CHANNEL_COLUMNS, id, name, parent, ch, logo, epgid, vbb, kids, sport, locked);
    }

    public boolean addChannelToLock(String id, String name, String parent, String ch, String logo, String epgid,
                                    String vbb, String kids, String sport, String locked) {
        return replace("locked_channels", CHANNEL_COLUMNS, id, name, parent, ch, logo, epgid, vbb, kids, sport, locked);
    }

    public boolean addPackToHome(String id, String name, String logo, String type, String parent, String kids,
                                 String sport, String locked) {
        return replace("home_packs", PACK_COLUMNS, id, name, logo, type, parent, kids, sport, locked);
    }

    public boolean addPackToLock(String id, String name, String logo, String type, String parent, String kids,
                                 String sport, String locked) {
        return replace("locked_packs", PACK_COLUMNS, id, name, logo, type, parent, kids, sport, locked);
    }

    public boolean deleteChannelFromFavorites(int id) {
        return delete("fav_channels", id);
    }

    public boolean deleteChannelFromLock(int id) {
        return delete("locked_channels", id);
    }

    public boolean deletePackFromHome(int id) {
        return delete("home_packs", id);
    }

    public boolean deletePackFromLock(int id) {
        return delete("locked_packs", id);
    }

    /** True if a pack was added to the home list. */
    public boolean hasFavorites() {
        // Counts every row of home_packs, whatever its values.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "home_packs") > 0;
    }

    public Cursor getAllChannels() {
        return getReadableDatabase().query("fav_channels", CHANNEL_READ_COLUMNS, null, null, null, null, null);
    }

    public Cursor getKidsChannels() {
        // Only rows whose kids column is exactly the text "1" match; getSportChannels uses the
        // same rule on sport.
        return getReadableDatabase().query("fav_channels", CHANNEL_READ_COLUMNS, "kids = ?", new String[]{"1"}, null, null, null);
    }

    public Cursor getSportChannels() {
        return getReadableDatabase().query("fav_channels", CHANNEL_READ_COLUMNS, "sport = ?", new String[]{"1"}, null, null, null);
    }

    public Cursor getChannelCursor() {
        // Returns every column of home_packs, with _id first and then the PACK_COLUMNS names.
        return getReadableDatabase().query("home_packs", null, null, null, null, null, null);
    }
}
