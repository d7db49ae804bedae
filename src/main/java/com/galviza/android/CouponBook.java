/*
 * Ties coupon redemption to a book id kept in the calling activity's private preferences. When the
 * stored id reads 0, the constructor asks the server to register a book and saves the numeric
 * reply. Activation dates are stored locally through CouponBookDatabaseHelper, and each new
 * activation also sends the server a request naming the book and the item. The context must be an
 * Activity, because preferences are read through Activity.getPreferences.
 */
package com.galviza.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class CouponBook {
	public static final String PREFERENCES_KEY_BOOK_ID = "bookId";

	private final Context mContext;

	private final CouponBookDatabaseHelper mDatabaseHelper;

	public CouponBook(Context context) {
		mContext = context;
		mDatabaseHelper = new CouponBookDatabaseHelper(context);

		// Registration is asynchronous, so getBookId can still return 0 right after the
		// constructor returns.
		if (getBookId() == 0) {
			requestBookId();
		}
	}

	protected Activity getActivity() {
		return (Activity) getContext();
	}

	public String getActivationDate(String itemId) {
		return getDatabaseHelper().getActivationDate(itemId);
	}

	public int getBookId() {
		Activity a = getActivity();
		// Activity.getPreferences uses a file named after the activity class, so each activity
		// class keeps its own book id.
		SharedPreferences preferences = a.getPreferences(Context.MODE_PRIVATE);

		return preferences.getInt(PREFERENCES_KEY_BOOK_ID, 0);
	}

	protected Context getContext() {
		return mContext;
	}

	protected CouponBookDatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}

	public boolean isActivated(String itemId) {
		// Any stored row for the item counts as activated, whatever its date.
		return getActivationDate(itemId) != null;
	}

	private void requestActivation(String itemId) {
		// For example, book 5 and item "42" give "book/5/item/42/activate/".
		String url = "book/" + getBookId() + "/item/" + itemId + "/activate/";

		CouponBookClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
		});
	}

	private void requestBookId() {
		CouponBookClient.get("book/register/", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// A null, empty or non-numeric reply leaves the id at 0.
						if (response != null && !response.equals("")) {
							try {
								setBookId(Integer.parseInt(response));
							} catch (NumberFormatException e) {
								Log.w("GLA", "Book registration answered " + response, e);
							}
						}
					}
				});
	}

	public void setActivationDate(String itemId, String date) {
		// The local date is written whether or not the request succeeds; its reply is not read.
		requestActivation(itemId);

		getDatabaseHelper().setActivationDate(itemId, date);
	}

	public void setActivationDateToNow(String itemId) {
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		// strftime "%D" writes month/day/two-digit year, and that text is stored and later shown
		// as is.
		setActivationDate(itemId, now.format("%D"));
	}

	public void setBookId(int id) {
		Activity a = getActivity();
		SharedPreferences preferences = a.getPreferences(Context.MODE_PRIVATE);
		preferences.edit().putInt(PREFERENCES_KEY_BOOK_ID, id).commit();
	}
}
