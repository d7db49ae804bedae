/*
 * Keeps coupon activation dates in their own SQLite file, "coupon", in one table of rows that pair
 * an item id with a date string. CouponBook writes through setActivationDate and reads through
 * getActivationDate. Both go through the protected insert and select helpers, which open the
 * database on demand.
 */
package com.galviza.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CouponBookDatabaseHelper extends SQLiteOpenHelper {
	private static abstract class CouponActivation implements BaseColumns {
		public static final String TABLE_NAME = "coupon_activation";
		public static final String COLUMN_NAME_DATE = "date";
		public static final String COLUMN_NAME_ITEM_ID = "item_id";
	}

	public static final String DATABASE_NAME = "coupon";
	public static final int DATABASE_VERSION = 1;

	/**
	 * The date and item_id columns have no declared type, so SQLite stores whatever value type
	 * each insert supplies.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ CouponActivation.TABLE_NAME + " (" + CouponActivation._ID
			+ " INTEGER PRIMARY KEY,"
			+ CouponActivation.COLUMN_NAME_DATE + ","
			+ CouponActivation.COLUMN_NAME_ITEM_ID + ")";

	private final Context mContext;

	public CouponBookDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		mContext = context;
	}

	public String getActivationDate(String itemId) {
		String date = null;

		Cursor cursor = selectActivation(itemId);

		// Only the first row the query yields is read, so null means no row exists for the item.
		if (cursor.moveToFirst()) {
			date = cursor.getString(cursor
					.getColumnIndex(CouponActivation.COLUMN_NAME_DATE));
		}

		cursor.close();

		return date;
	}

	protected Context getContext() {
		return mContext;
	}

	/**
	 * Each call adds a new row even if the item already has one, so an item can collect several
	 * activation rows.
	 */
	protected void insertActivation(String itemId, String date) {
		ContentValues values = new ContentValues();
		values.put(CouponActivation.COLUMN_NAME_ITEM_ID, itemId);
		values.put(CouponActivation.COLUMN_NAME_DATE, date);

		SQLiteDatabase db = getWritableDatabase();

		db.insert(CouponActivation.TABLE_NAME, null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The returned cursor is open; the caller must close it, as getActivationDate does.
	 */
	protected Cursor selectActivation(String itemId) {
		String query = "SELECT * FROM " + CouponActivation.TABLE_NAME
				+ " WHERE " + CouponActivation.COLUMN_NAME_ITEM_ID + " = ?";
		String[] selectionArgs = { itemId };

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(query, selectionArgs);

		return cursor;
	}

	public void setActivationDate(String itemId, String date) {
		insertActivation(itemId, date);
	}
}
