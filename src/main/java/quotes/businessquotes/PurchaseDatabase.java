package quotes.businessquotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items that the store reported as purchased, one row each with the product id as its _id.
 * Keeps a single writable connection, opened in the constructor; call close() when done.
 */
public class PurchaseDatabase {

    private static final String DATABASE_NAME = "purchase.db";
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    private static final int DATABASE_VERSION = 1;

    /**
     * This is the primary key, so a product id is held in at most one row.
     */
    static final String PRODUCT_ID_COL = "_id";

    private SQLiteDatabase mDb;
    private DatabaseHelper mDatabaseHelper;

    public PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // Opening the connection runs DatabaseHelper.onCreate the first time, which creates the
        // table.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper ends mDb as well, so this object cannot be used afterwards.
        mDatabaseHelper.close();
    }

    /**
     * Records the product as owned; an item that is already recorded stays one row.
     */
    public void insertPurchasedItem(String productId) {
        ContentValues values = new ContentValues();
        values.put(PRODUCT_ID_COL, productId);
        // Because of the primary key, CONFLICT_IGNORE leaves an existing row for the product
        // unchanged instead of failing.
        mDb.insertWithOnConflict(PURCHASED_ITEMS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryAllPurchasedItems() {
        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, new String[] { PRODUCT_ID_COL },
                null, null, null, null, null);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + " (" + PRODUCT_ID_COL
                    + " TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only one: nothing to migrate.
        }
    }
}
