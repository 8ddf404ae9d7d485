package com.common.android.iap_googleplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.android.utils.TLog;

/**
 * The bought items on this device, one row per purchase token: the product id, the purchase as
 * Gson JSON (column "json") and its product details as Gson JSON (column "details"). The local
 * restore reads it.
 */
public class PurchaseDatabase extends SQLiteOpenHelper {
    private static final String TAG = "PurchaseDatabase";
    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PURCHASED = "purchased";

    public interface SQLiteQueryListener {
        void onQueryFailed();

        void onQuerySuccess(Cursor cursor);
    }

    public PurchaseDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PURCHASED + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "product_id TEXT, token TEXT UNIQUE, json TEXT, details TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASED);
        onCreate(db);
    }

    public void savePurchase(String productId, String token, String json, String details) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("token", token);
        values.put("json", json);
        values.put("details", details);
        getWritableDatabase().insertWithOnConflict(TABLE_PURCHASED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Hands every row, oldest first, to the listener, which closes the cursor.
     */
    public void queryPurchasedItems(SQLiteQueryListener listener) {
        Cursor cursor;
        try {
            cursor = getReadableDatabase().query(TABLE_PURCHASED, null, null, null, null, null, "_id");
        } catch (SQLException e) {
            TLog.e(TAG, "queryPurchasedItems: ", e);
            listener.onQueryFailed();
            return;
        }
        listener.onQuerySuccess(cursor);
    }
}
