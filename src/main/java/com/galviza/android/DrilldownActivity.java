/*
 * Lists the distinct tags of the items in one category, passed as the "id" extra, sorted by tag
 * name. It joins the tag table to the item table in one raw query, binds the cursor to a themed
 * list, and keeps the cursor so onDestroy can close it. Tapping a row opens CategoryActivity with
 * the category, that row's subcategory and its tag.
 */
package com.galviza.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galviza.android.ChannelDatabase.ItemColumns;
import com.galviza.android.ChannelDatabase.Tables;
import com.galviza.android.ChannelDatabase.TagColumns;

public class DrilldownActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public static final String EXTRA_CATEGORY = "id";

	private String mCategory;
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		mCategory = intent.getStringExtra(EXTRA_CATEGORY);

		ListView list = new ListView(this);

		setContentView(list);

		Theme.setListViewBackground(list);

		// The constant 0 is aliased to _id because a cursor adapter needs an _id column. DISTINCT
		// then folds rows that share the same tag and subcategory pair.
		final String query = "SELECT DISTINCT 0 as _id, " + Tables.TAG + "."
				+ TagColumns.TAG + ", " + Tables.TAG + "."
				+ TagColumns.SUBCATEGORY + " FROM " + Tables.TAG + " JOIN "
				+ Tables.ITEM + " WHERE " + Tables.TAG + "."
				+ "item = " + Tables.ITEM + "." + ItemColumns._ID
				+ " AND " + Tables.ITEM + "."
				+ ItemColumns.CATEGORY + " = ?" + " ORDER BY "
				+ Tables.TAG + "." + TagColumns.TAG;

		final Cursor cursor = getDatabase().rawQuery(query,
				new String[] { mCategory });
		mCursor = cursor;
		// With no rows the cursor is closed at once, and the list gets no adapter and no click
		// listener.
		if (cursor.moveToFirst()) {
			ListAdapter adapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_list_item_1, cursor,
					new String[] { TagColumns.TAG },
					new int[] { android.R.id.text1 }) {
				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					super.bindView(view, context, cursor);

					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					Theme.setTableTextColor(textView);
					
					view.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.list_item_background));
				}
			};

			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		} else {
			cursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cursor is moved to the tapped position, so the extras come from the row the user
		// saw.
		Cursor cursor = ((SimpleCursorAdapter) parent.getAdapter()).getCursor();
		if (cursor != null) {
			if (cursor.moveToPosition(position)) {
				Intent intent = new Intent(this, CategoryActivity.class);
				intent.putExtra("id", mCategory);
				intent.putExtra("subcategory",
						cursor.getString(cursor
								.getColumnIndex(TagColumns.SUBCATEGORY)));
				intent.putExtra("tag", cursor
						.getString(cursor.getColumnIndex(TagColumns.TAG)));
				startActivity(intent);
			}
		}
	}
}
