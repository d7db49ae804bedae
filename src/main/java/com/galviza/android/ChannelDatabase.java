/*
 * Holds the names of the channel database's tables and columns as string constants, and opens the
 * SQLite file "gla.db" at schema version 1. Activities build their SQL from these constants
 * instead of writing the names inline. The nested column interfaces extend BaseColumns, so each of
 * them also carries the "_id" key column.
 */
package com.galviza.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ChannelDatabase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "gla.db";

	/**
	 * Channel-wide fields; CSS holds text that ItemActivity puts in front of an item's detail HTML
	 * before showing it.
	 */
	interface ChannelColumns extends BaseColumns {
		public static final String TITLE = "title";
		public static final String SHORT_DESCRIPTION = "short_description";
		public static final String BACKGROUND_URL = "body_image";
		public static final String HEADER_URL = "header_image";
		public static final String CSS = "css";
	}

	interface CategoryColumns extends BaseColumns {
		public static final String SLUG = "slug";
		public static final String NAME = "name";
		public static final String ICON_URL = "icondata_android";
		public static final String DEFAULT_SUBCATEGORY = "default_subcategory";
		public static final String IS_VISIBLE = "is_visible";
		public static final String CATEGORY_TYPE = "category_type";
		/**
		 * TYPE and CATEGORY_TYPE hold the same column name, so either one reaches the same column.
		 */
		public static final String TYPE = "category_type";
	}

	/**
	 * ItemActivity reads these columns for one row; a LATITUDE or LONGITUDE of 0 hides its map
	 * action.
	 */
	interface ItemColumns extends BaseColumns {
		public static final String NAME = "name";
		public static final String DETAIL = "detail";
		public static final String LINK = "link";
		public static final String CHECKIN_FACEBOOK_PLACE = "checkin_facebook_place";
		public static final String CATEGORY = "category";
		public static final String CONTENT_URL = "content_url";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String PHONE = "phone";
	}

	interface SubcategoryColumns extends BaseColumns {
		public static final String NAME = "name";
		public static final String SLUG = "slug";
		public static final String CATEGORY = "category";
	}

	/**
	 * Tag rows also carry an "item" column, which DrilldownActivity joins on by its literal name.
	 */
	interface TagColumns extends BaseColumns {
		public static final String TAG = "tag";
		public static final String SUBCATEGORY = "subcategory";
	}

	/**
	 * The "favorite" table used by ItemActivity and FavoriteActivity has no constant here; those
	 * queries name it literally.
	 */
	interface Tables {
		public static final String CHANNELS = "channel";
		public static final String ITEM = "item";
		public static final String CATEGORIES = "category";
		public static final String SUBCATEGORY = "subcategory";
		public static final String TAG = "tag";
	}

	public ChannelDatabase(Context context) {
		// SQLiteOpenHelper calls onCreate only when the file is first made, and onUpgrade only
		// when this version number rises.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
