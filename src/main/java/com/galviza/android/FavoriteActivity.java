/*
 * Shows the user's favourite items as a themed list titled "Favorites", built from a join of the
 * item table with the favorite table. Tapping a row opens that item through startItemActivity.
 * When there are no favourites the cursor is closed and the list stays empty, with no click
 * listener.
 */
package com.galviza.android;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galviza.android.ChannelDatabase.Tables;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		ListView list = new ListView(this);
		
		Theme.setListViewBackground(list);

		setContentView(list);
		setTitle("Favorites");
		
		// Lists each item whose "_id" column appears in favorite.item, once.
		String query = "SELECT DISTINCT " + Tables.ITEM + ".* FROM " + Tables.ITEM
				+ " JOIN favorite WHERE " + Tables.ITEM + "._id = favorite.item";
		
		Cursor cursor = getDatabase().rawQuery(query, null);
		if (cursor.moveToFirst()) {
			// ItemListAdapter receives the full item rows, because the query selects every item
			// column.
			list.setAdapter(new ItemListAdapter(this, cursor));
			list.setOnItemClickListener(this);
		} else {
			cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemListAdapter adapter = (ItemListAdapter) parent.getAdapter();
		Cursor cursor = adapter.getCursor();
		
		if (cursor != null) {
			if (cursor.moveToPosition(position)) {				
				// Uses the "_id" column, the same one the join matched on.
				startItemActivity(cursor.getString(cursor.getColumnIndex("_id")));
			}
		}
	}
}
