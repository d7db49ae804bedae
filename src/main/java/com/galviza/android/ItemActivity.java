/*
 * Shows one item row. If the item has a content URL, the screen hands it to a viewer and closes.
 * Otherwise it shows the name as the title and the detail HTML, with the channel CSS in front, in
 * a WebView whose custom-scheme links it handles itself. Items in a "coupon" category get a redeem
 * button. Menu actions, shown only when their data exists, cover map, call, web, share, favourite
 * and a Facebook check-in. Every item read goes through one cached cursor keyed by mItemId from
 * the intent; onStop closes it and the next read queries again.
 */
package com.galviza.android;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.galviza.android.ChannelDatabase.CategoryColumns;
import com.galviza.android.ChannelDatabase.ChannelColumns;
import com.galviza.android.ChannelDatabase.ItemColumns;
import com.galviza.android.ChannelDatabase.Tables;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ItemActivity extends BaseActivity implements View.OnClickListener {
	private Cursor mItemCursor = null;
	
	public static final String EXTRA_ITEM = "id";
	private String mItemId = null;
	
	/**
	 * Only this state gets the click listener; the redeemed state disables the button instead.
	 */
	private void activateCouponButton() {
		Button button = (Button) findViewById(R.id.item_activity_coupon_button);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
	}
	
	// Toggles the favorite: inserts it, or removes it if it already exists.
	public boolean toggleFavorite() {
		boolean added = true;
		String itemId = getItemString(ItemColumns._ID);
		
		// Insertion failure with an SQLException is taken to mean the item is already a favourite,
		// and every favorite row for the item is then deleted. The method returns true only when a
		// row was added.
		try {
			ContentValues content = new ContentValues();
			content.put("item", itemId);
			getDatabase().insertOrThrow("favorite", null, content);
		} catch (SQLException e) {
			getDatabase().delete("favorite", "item = ?", new String[] {itemId});
			added = false;
		}

		return added;
	}
	
	private void deactivateCouponButton() {
		CouponBook couponBook = new CouponBook(this);
		Button button = (Button) findViewById(R.id.item_activity_coupon_button);
		button.setEnabled(false);
		// The book number shown is the stored id plus 8000; for example, id 12 shows "Book #8012".
		button.setText(
			"Redeemed on " + couponBook.getActivationDate(getItemString(ItemColumns._ID)) + " (Book #" + (couponBook.getBookId() + 8000) + ")"
		);
		
		button.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns mItemCursor when set; otherwise it queries the item row by mItemId and keeps it
	 * there. mItemId must therefore be assigned before any read.
	 */
	private Cursor getItemCursor() {
		return (mItemCursor == null) ? mItemCursor = getDatabase().query(
				Tables.ITEM,
				new String[] {
					ItemColumns._ID, 
					ItemColumns.CATEGORY, 
					ItemColumns.CHECKIN_FACEBOOK_PLACE, 
					"checkin_item",
					ItemColumns.CONTENT_URL,
					ItemColumns.DETAIL, 
					ItemColumns.LATITUDE, 
					ItemColumns.LINK, 
					ItemColumns.LONGITUDE,
					ItemColumns.NAME,
					ItemColumns.PHONE}, 
				ItemColumns._ID + " = ?",
				new String[] {mItemId}, null, null, null
			) : mItemCursor;
	}
	
	/**
	 * Returns 0.0f when the row is missing, and onCreateOptionsMenu treats 0 as a missing
	 * coordinate.
	 */
	private float getItemFloat(String column) {
		float value = 0.0f;
		
		Cursor cursor = getItemCursor();
		// The cursor is shared by every read, so it is moved back to the first row each time.
		if (cursor.moveToFirst()) {
			value = cursor.getFloat(cursor.getColumnIndex(column));
		}
		
		return value;
	}
	
	/**
	 * Returns null when there is no row or the column holds SQL NULL.
	 */
	private String getItemString(String column) {
		String value = null;

		Cursor cursor = getItemCursor();
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex(column));
		}
		
		return value;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);		 
		// Passing the result on lets Facebook login or permission screens, started by
		// publishCheckIn, finish their work.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data); 
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.item_activity_coupon_button:
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			
			dialogBuilder.setTitle("Redeem coupon?");
			dialogBuilder.setMessage("Are you sure you want to redeem this coupon now?");
			dialogBuilder.setNegativeButton("Cancel", null);
			dialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming stores today's date, sends the activation request, and then
					// switches the button to its redeemed text.
					CouponBook couponBook = new CouponBook(ItemActivity.this);
					couponBook.setActivationDateToNow(getItemString(ItemColumns._ID));
					deactivateCouponButton();
					Toast.makeText(ItemActivity.this, "Thank you!", Toast.LENGTH_SHORT).show();
				}
			});
			
			dialogBuilder.show();
			
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.item_activity);

		Intent intent = getIntent();
		// This must be set before the first getItemString call, because the cached query binds
		// mItemId.
		mItemId = intent.getStringExtra(EXTRA_ITEM);

		String name = getItemString(ItemColumns.NAME);
		String contentUrl = getItemString(ItemColumns.CONTENT_URL);
		String detail = getItemString(ItemColumns.DETAIL);

		// A non-empty content URL wins: it is opened in a viewer and the activity finishes, so
		// nothing else on this screen is set up.
		if (!TextUtils.isEmpty(contentUrl)) {
			Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(contentUrl));
			startActivity(intentWeb);
			finish();
		} else {
			if (!TextUtils.isEmpty(name)) {
				setTitle(name);
			}
	
			if (!TextUtils.isEmpty(detail)) {
				String css = getChannelString(ChannelColumns.CSS);
				if (!TextUtils.isEmpty(css)) {
					// The CSS text is placed as is in front of the detail markup, so it must be
					// valid HTML on its own, such as a style element.
					detail = css + detail;
				}
	
				WebView webView = (WebView) findViewById(R.id.item_activity_webview);
	
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean overriding = true;
	
						if (url.startsWith("item:")) {
							// The part after the first colon is the item id; for example,
							// "item:42" opens item "42".
							startItemActivity(url.split(":")[1]);
						} else if (url.startsWith("geo:")) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} else if (url.startsWith("mailto:")) {
							startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
						} else if (url.startsWith("tel:")) {
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
						} else {
							// Returning false lets the WebView load every other URL itself.
							overriding = false;
						}
	
						return overriding;
					}
				});
				
				// The detail is sent base64-encoded from UTF-8 bytes, so characters outside ASCII
				// reach the page unchanged.
				String dataUrl = String.format(
					"data:text/html;base64,%s",
					Base64.encodeToString(detail.getBytes(Charset.forName("UTF8")), Base64.NO_WRAP)
				);
				
				webView.loadUrl(dataUrl);
				webView.getSettings().setBuiltInZoomControls(true);
			}

			// An item of a coupon category shows the coupon button, ready or already redeemed.
			String category = getItemString(ItemColumns.CATEGORY);
			// Counts category rows whose id is the item's category and whose type is "coupon"; one
			// or more shows the button.
			if (category != null && DatabaseUtils.queryNumEntries(getDatabase(), Tables.CATEGORIES,
					CategoryColumns._ID + " = ? AND " + CategoryColumns.CATEGORY_TYPE + " = ?",
					new String[] { category, "coupon" }) > 0) {
				if (new CouponBook(this).isActivated(mItemId)) {
					deactivateCouponButton();
				} else {
					activateCouponButton();
				}
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.item, menu);

		// A white multiplier keeps each colour channel and a white addition saturates it, so every
		// menu icon is drawn white.
		LightingColorFilter lcf = new LightingColorFilter(Color.WHITE, Color.WHITE);

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
			case R.id.action_map:
				// Either coordinate being exactly 0 hides the map action.
				if (getItemFloat(ItemColumns.LATITUDE) == 0.0f
						|| getItemFloat(ItemColumns.LONGITUDE) == 0.0f) {
					item.setVisible(false);
				}

				break;
			case R.id.action_tel:
				// The call and web actions hide only on null; an empty string still shows them.
				if (getItemString(ItemColumns.PHONE) == null) {
					item.setVisible(false);
				}

				break;
			case R.id.action_web:
				if (getItemString(ItemColumns.LINK) == null) {
					item.setVisible(false);
				}

				break;
			case R.id.action_checkin:
					String checkin = getItemString(ItemColumns.CHECKIN_FACEBOOK_PLACE);
					if (checkin == null || checkin.isEmpty()) {
						item.setVisible(false);
					}
					break;
			}

			Drawable drawable = item.getIcon();
			if (drawable != null) {
				drawable.setColorFilter(lcf);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		Intent intent = null;

		switch (item.getItemId()) {
		case R.id.action_map:
			intent = new Intent(this, ItemMapActivity.class);

			intent.putExtra("id", getItemString(ItemColumns._ID));
			startActivity(intent);
			break;
		case R.id.action_tel:
			// ACTION_CALL places the call directly, while a "tel:" link in the detail uses
			// ACTION_DIAL, which only fills in the dialer.
			intent = new Intent(Intent.ACTION_CALL);

			intent.setData(Uri.parse("tel:" + getItemString(ItemColumns.PHONE)));

			startActivity(intent);
			break;
		case R.id.action_web:
			intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(getItemString(ItemColumns.LINK)));

			startActivity(intent);
			break;
		case R.id.action_share:
			String name = getItemString(ItemColumns.NAME);

			intent = new Intent(Intent.ACTION_SEND);

			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			intent.putExtra(Intent.EXTRA_TEXT,
					name + "\n" + getItemString(ItemColumns.LINK));

			startActivity(intent);
			break;
		case R.id.action_favorite:
			// The new icon shows the next action: a remove icon after adding, a favourite icon
			// after removing.
			if (toggleFavorite()) {
				item.setIcon(R.drawable.ic_action_remove);
			} else {
				item.setIcon(R.drawable.ic_action_favorite);				
			}
			break;
		case R.id.action_checkin:
			publishCheckIn();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (mItemCursor != null) {
			// Setting the field to null makes getItemCursor query again on the next read, for
			// example after the user returns to the screen.
			mItemCursor.close();
			mItemCursor = null;
		}
	}
	
	private void publishCheckIn() {
		Session session = Session.getActiveSession();
		  
		// Make sure request publish permission for the current session
		if (session == null || session.getPermissions().contains("publish_checkins")) {
			// Opening the session with the login UI allowed means the post runs only once the
			// callback sees an opened session. The other branch asks for the permission and posts
			// nothing, so the user must choose check-in again.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						final float latitude = getItemFloat(ItemColumns.LATITUDE);
						final float longitude = getItemFloat(ItemColumns.LONGITUDE);
						
						// Build the request and set the callback
						Bundle params = new Bundle();
				 
						String place = getItemString(ItemColumns.CHECKIN_FACEBOOK_PLACE);
						
						params.putString("place", place);
						params.putString("message", "Checking in");
						
						// Locale.US keeps a decimal point in the numbers, and %f writes six
						// decimals; for example, longitude 2.5 becomes 2.500000.
						String coordinates = String.format(Locale.US, "{\"longitude\":%f,\"latitude\":%f}", longitude, latitude);
						params.putString("coordinates", coordinates);
						Request.Callback callback = new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								// A failed request is told as such, and opens nothing.
								if (response.getError() != null) {
									makeToast(String.format("Couldn't check in: %s", response.getError().getErrorMessage()));
									return;
								}
								makeToast(String.format("Checked into %s", getItemString(ItemColumns.NAME)));
								
								// After a successful check-in, the item named in the
								// "checkin_item" column, if any, is opened next.
								String itemId = getItemString("checkin_item");
								if (!TextUtils.isEmpty(itemId)) {
									startItemActivity(itemId);
								}
							}
						};
						
						// The check-in is posted to the "me/checkins" path on a background task,
						// and the callback runs when it completes.
						Request request = new Request(session, "me/checkins", params, HttpMethod.POST, callback);
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				}
			});
		} else {
			final List<String> PERMISSIONS = Arrays.asList("publish_checkins");
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}
}
