/*
 * Home screen of the channel. It sets the title from the channel row, shows an optional header
 * image above a list of visible categories drawn as network-loaded icons, and fetches an optional
 * background image for the list through Volley. onCreate creates the request queue and image
 * loader before the list and header are built, because both load their images through
 * mImageLoader. Tapping a row opens that category through startCategoryActivity, and the menu
 * opens the about, favourites, messages and search screens. The categories cursor and the queue
 * are released in onDestroy.
 */
package com.galviza.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Cursor adapter that shows the icon of each category.
     */
    private class ChannelCursorAdapter extends CursorAdapter {
        public ChannelCursorAdapter(Context context, Cursor cursor) {
            // The false flag turns off auto-requery; the cursor passed here is the one closed in
            // onDestroy.
            super(context, cursor, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            NetworkImageView imageView = (NetworkImageView)view;
            // Each row's icon URL comes from the icondata_android column and loads through the
            // activity's shared image loader and its cache.
            String iconUrl = cursor.getString(cursor.getColumnIndex("icondata_android"));
            imageView.setImageUrl(iconUrl, mImageLoader);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adjusting the bounds with full width and wrapped height lets each icon's height
            // follow its aspect ratio.
            ImageView imageView = new NetworkImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(params);
            return imageView;
        }
    }
    /**
     * Assigned in onCreate before any view that loads images is built.
     */
    private ImageLoader mImageLoader = null;
    private LinearLayout mLayout = null;
    private ListView mListView = null;

    private NetworkImageView mHeaderImageView = null;

    private RequestQueue mRequestQueue = null;

    private Cursor getCategoriesCursor() {
        // Selecting every column gives the adapter the _id column that CursorAdapter requires, and
        // that _id becomes the id passed to onItemClick.
        return getDatabase().query("category", null, "is_visible=?", new String[] { "1" }, null,
                null, null);
    }

    private NetworkImageView getHeaderImageView() {
        if (mHeaderImageView == null) {
            mHeaderImageView = new NetworkImageView(this);
            mHeaderImageView.setAdjustViewBounds(true);
        }
        return mHeaderImageView;
    }

    private LinearLayout getLayout() {
        if (mLayout == null) {
            mLayout = new LinearLayout(this);
            mLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLayout.setOrientation(LinearLayout.VERTICAL);
        }
        return mLayout;
    }

    private ListView getListView() {
        if (mListView == null) {
            mListView = new ListView(this);
            mListView.setAdapter(new ChannelCursorAdapter(this, getCategoriesCursor()));
            mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            // Transparent 40-pixel dividers leave a gap between icons.
            mListView.setDividerHeight(40);
            mListView.setOnItemClickListener(this);
            mListView.setPadding(0, 0, 0, 0);
        }
        return mListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize image loader
        mRequestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

        // Set the activity up using the channel data from the database
        setTitle(getChannelString("title"));
        setContentView(getLayout());

        final String backgroundUrl = getChannelString("body_image");
        final String headerUrl = getChannelString("header_image");

        // The header is added before the list, so in the vertical layout it sits on top; without a
        // header URL the list fills the screen.
        if (!TextUtils.isEmpty(headerUrl)) {
            getHeaderImageView().setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            getHeaderImageView().setImageUrl(headerUrl, mImageLoader);
            getLayout().addView(getHeaderImageView());
        }

        getListView().setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getLayout().addView(getListView());

        // If there is a background image, load the image in a background thread
        if (!TextUtils.isEmpty(backgroundUrl)) {
            // A failure only prints the stack trace, and the list keeps its default background.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            };
            Request<Drawable> request = new Request<Drawable>(Request.Method.GET, backgroundUrl, errorListener) {
                @Override
                protected void deliverResponse(Drawable drawable) {
                    // Volley calls deliverResponse on the main thread, so the view can be changed
                    // here.
                    getListView().setBackgroundDrawable(drawable);
                }
                @Override
                protected Response<Drawable> parseNetworkResponse(NetworkResponse response) {
                    byte[] bytes = response.data;
                    // parseNetworkResponse runs on a Volley worker thread, so the whole body is
                    // decoded off the main thread.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap) {
                        @Override
                        protected void onBoundsChange(Rect bounds) {
                            // The height follows the width of the bounds to keep the image's
                            // aspect ratio: a 400 by 200 image with bounds.right of 1080 gets
                            // bottom = 1080 * 200 / 400 = 540, with integer division truncating.
                            bounds.bottom = bounds.right * getIntrinsicHeight() / getIntrinsicWidth();
                            super.onBoundsChange(bounds);
                        }
                    };
                    // The cache entry is built from the response's HTTP headers, so Volley's cache
                    // follows what the server sent.
                    return Response.success(drawable, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            mRequestQueue.add(request);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.channel, menu);

        // Set a filter that tints the icons white
        LightingColorFilter lcf = new LightingColorFilter(Color.WHITE, Color.WHITE);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                drawable.setColorFilter(lcf);
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the _id of the tapped category row, passed on as text.
        startCategoryActivity(Long.toString(id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_about:
                // Start the about category from the database if possible, otherwise start
                // the activity manually
                Cursor cursor = getDatabase().query("category", new String[] {
                        "_id",
                }, "slug=?", new String[] { "about" }, null, null, null);
                // The about category is found by its slug; without one, AboutActivity shows the
                // channel's short description.
                if (cursor.moveToFirst()) {
                    startCategoryActivity(cursor.getString(cursor.getColumnIndex("_id")));
                } else {
                    Intent intent = new Intent(this, AboutActivity.class);
                    intent.putExtra("text", getChannelString("short_description"));
                    startActivity(intent);
                }
                cursor.close();
            return true;
        case R.id.action_favorites:
            Intent intent = new Intent(this, FavoriteActivity.class);
            startActivity(intent);
            return true;
        case R.id.action_messages:
            // cursor reuses the variable declared in the about case, since all cases share the
            // scope of the switch; the search case reuses intent the same way.
            cursor = getDatabase().query("category", new String[] {
                    "_id",
            }, "slug=?", new String[] { "messages" }, null, null, null);
            if (cursor.moveToFirst()) {
                startCategoryActivity(cursor.getString(cursor.getColumnIndex("_id")));
            } else {
                makeToast("No messages.");
            }
            cursor.close();
            return true;
        case R.id.action_search:
            intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The categories' cursor and the image queue's threads go with the screen.
        ((CursorAdapter) getListView().getAdapter()).getCursor().close();
        mRequestQueue.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancel all network calls for this object
        mRequestQueue.cancelAll(this);
    }
}
