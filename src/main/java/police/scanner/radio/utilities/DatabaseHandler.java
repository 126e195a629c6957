/*
 * Wraps one SQLite table through SQLiteOpenHelper. onCreate builds the table on first open, and
 * onUpgrade drops it and builds it again, so every stored row is lost. Writes use REPLACE on the
 * UNIQUE id column. All reads go through the private query helper, which turns each row into a
 * Station with the seven-argument constructor, so every loaded station has layoutType2 set to 1. A
 * database handle is fetched from the helper on each call rather than kept in a field.
 */
package police.scanner.radio.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import police.scanner.radio.models.Station;

/**
 * Local store of favourite stations, one row per station id. Rows are returned in the order they
 * were stored; storing an id again replaces its row and moves it to the end.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops every stored
     * favourite.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FAVORITES = "favorites";
    private static final String KEY_ID = "id";
    private static final String KEY_LISTENERS = "listeners";
    private static final String KEY_DESCR = "descr";
    private static final String KEY_GENRE = "genre";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_URL = "url";
    private static final String KEY_SOURCE = "source";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is UNIQUE rather than INTEGER PRIMARY KEY, so the rowid keeps the insertion order.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ("
                + KEY_ID + " INTEGER NOT NULL UNIQUE, "
                + KEY_LISTENERS + " INTEGER, "
                + KEY_DESCR + " TEXT, "
                + KEY_GENRE + " TEXT, "
                + KEY_LOCATION + " TEXT, "
                + KEY_URL + " TEXT, "
                + KEY_SOURCE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    /**
     * On an id clash, REPLACE deletes the old row and inserts a new one with a fresh rowid; for
     * example, storing 7, then 9, then 7 again lists 9 before 7.
     */
    public void AddtoFavorite(Station station) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, station.getId());
        values.put(KEY_LISTENERS, station.getListeners());
        values.put(KEY_DESCR, station.getDescr());
        values.put(KEY_GENRE, station.getGenre());
        values.put(KEY_LOCATION, station.getLocation());
        values.put(KEY_URL, station.getUrl());
        values.put(KEY_SOURCE, station.getSource());
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Matches on the id alone and ignores every other field; an id that is not stored deletes
     * nothing.
     */
    public void RemoveFav(Station station) {
        getWritableDatabase().delete(TABLE_FAVORITES, KEY_ID + " = ?",
                new String[]{String.valueOf(station.getId())});
    }

    /**
     * The id is passed as a bound argument, and UNIQUE limits the result to zero or one station;
     * an id that is not stored, such as "5", gives an empty list.
     */
    public List<Station> getFavRow(String id) {
        return query(KEY_ID + " = ?", new String[]{id});
    }

    public ArrayList<Station> getAllData() {
        return query(null, null);
    }

    private ArrayList<Station> query(String selection, String[] selectionArgs) {
        ArrayList<Station> stations = new ArrayList<>();
        // A null column list selects every column, and ordering by rowid gives the insertion order
        // described above.
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES, null, selection, selectionArgs,
                null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the order of columns in the table does not
                // matter.
                stations.add(new Station(
                        cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LISTENERS)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCR)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENRE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCATION)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOURCE))));
            }
        } finally {
            // In finally, so the cursor is closed even if a column lookup throws.
            cursor.close();
        }
        return stations;
    }
}
