/*
 * Stores favorite entries in a single-table SQLite database, where each row holds an auto-assigned
 * _id and an indeks string. The constructor opens a writable handle through the inner helper, and
 * the helper creates the table on first open. The insert, query and delete methods all share that
 * handle until close is called.
 */
package quotes.businessquotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoriteDatabase { 

    private static final String TAG = "FavoriteDatabase";

    private static final String DATABASE_NAME = "favorite.db";
    private static final String FAVORITE_TABLE_NAME = "favorite";
    private static final int DATABASE_VERSION = 1;

    /**
     * _id is declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid and equals the id that
     * createFavorite returns.
     */
    static final String ROW_ID = "_id";
    static final String FAVORITE_INDEKS_COL = "indeks";

    private static final String[] FAVORITE_COLUMNS = {
            ROW_ID,
            FAVORITE_INDEKS_COL
    };

    private SQLiteDatabase mDb;
    private DatabaseHelper mDatabaseHelper;

    public FavoriteDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper (context);
        // Opening here creates the file and table on first use, so every later method can use mDb
        // directly.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
    }

    public long createFavorite(String indeks) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAVORITE_INDEKS_COL, indeks);
        // Returns the new row's _id, or -1 if the insert fails.
        return mDb.insert(FAVORITE_TABLE_NAME, null, initialValues);
    }

    public Cursor getAllFavorites() {
        return mDb.query(FAVORITE_TABLE_NAME, FAVORITE_COLUMNS,
                null, null, null, null, null);
    }

    public boolean removeFavoriteRow(long rowIndex) {
        // True when a row with that _id existed and was removed.
        return mDb.delete(FAVORITE_TABLE_NAME, ROW_ID + "=" + rowIndex, null) > 0;
    }

    public boolean removeFavorite(String indeks) {
        // Deletes every row with that indeks, so duplicates added by createFavorite all go at
        // once; the value is bound through the ? placeholder.
        return mDb.delete(FAVORITE_TABLE_NAME, FAVORITE_INDEKS_COL + "=?",
                new String[]{indeks}) > 0;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper (Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createFavoriteTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs; the existing table and its rows are kept as they are.
            if (newVersion != 1)
                Log.w(TAG,"Database upgrade from old: " + oldVersion + " to: " + newVersion);
        }

        private void createFavoriteTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + FAVORITE_TABLE_NAME + " (" + ROW_ID +
                    " INTEGER PRIMARY KEY, " + FAVORITE_INDEKS_COL + " STRING)");
        }
    }
}
