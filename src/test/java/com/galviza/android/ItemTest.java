/*
 * Tests the item screen over the CHANNEL data: its detail page and link handling, hand-off of
 * content URLs, the options menu and its intents, and the favorite toggle. It also tests the
 * single-item map with its marker dialog, and the map of every located item. Fixture starts each
 * screen and reads back the intents it started, and click is shared with the coupon tests.
 */
package com.galviza.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ItemTest extends Fixture {
    @Before
    public void channel() throws Exception {
        build(CHANNEL);
    }

    private static void assertIntent(Intent intent, String action, String data) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void itemScreenShowsDetailWithCssAndFollowsItsLinks() {
        ItemActivity item = start(ItemActivity.class, "id", "1");
        assertEquals("Cafe", item.getTitle().toString());
        WebView web = (WebView) item.findViewById(R.id.item_activity_webview);
        // The detail is loaded as a base64 data URL, with the channel's stylesheet placed before
        // the item's HTML.
        assertEquals("data:text/html;base64," + Base64.encodeToString(
                "<style>p{}</style><p>Cafe</p>".getBytes(), Base64.NO_WRAP), shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The app handles item:, geo:, mailto: and tel: links itself with an activity and returns
        // true.
        assertTrue(client.shouldOverrideUrlLoading(web, "item:2"));
        assertStarted(item, ItemActivity.class, "2");
        assertTrue(client.shouldOverrideUrlLoading(web, "geo:1,2"));
        assertIntent(next(item), Intent.ACTION_VIEW, "geo:1,2");
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.example"));
        assertIntent(next(item), Intent.ACTION_SENDTO, "mailto:a@b.example");
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertIntent(next(item), Intent.ACTION_DIAL, "tel:123");
        // Returning false leaves an http link for the web view to load.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/"));
    }

    @Test
    public void contentUrlHandsOffToViewerAndFinishes() {
        // Item 11 has a content URL, so the screen passes it to a viewer and closes.
        ItemActivity item = start(ItemActivity.class, "id", "11");
        assertIntent(next(item), Intent.ACTION_VIEW, "http://clip.example/a.mp4");
        assertTrue(item.isFinishing());
    }

    private static List<String> visibleEntries(ItemActivity item) {
        List<String> titles = new ArrayList<String>();
        Menu menu = menu(item);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    @Test
    public void menuHidesEntriesWithoutDataAndStartsEachAction() {
        // Item 2 has coordinates but no phone or link; item 3 has neither, so its Map entry is
        // hidden too.
        assertEquals(asList("Favorite", "Map", "Share"), visibleEntries(start(ItemActivity.class, "id", "2")));
        assertEquals(asList("Favorite", "Share"), visibleEntries(start(ItemActivity.class, "id", "3")));

        ItemActivity item = start(ItemActivity.class, "id", "1");
        // Check in appears only for item 1, the one with a Facebook place.
        assertEquals(asList("Favorite", "Map", "Call", "Web", "Share", "Check in"), visibleEntries(item));
        press(item, R.id.action_map);
        assertStarted(item, ItemMapActivity.class, "1");
        press(item, R.id.action_tel);
        // The menu's Call places the call, while a tel: link in the detail only opens the dialer.
        assertIntent(next(item), Intent.ACTION_CALL, "tel:555-0100");
        press(item, R.id.action_web);
        assertIntent(next(item), Intent.ACTION_VIEW, "http://cafe.example/");
        press(item, R.id.action_share);
        Intent share = next(item);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Cafe", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Cafe\nhttp://cafe.example/", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favoriteToggleAddsThenRemovesAndSwapsIcon() {
        ItemActivity item = start(ItemActivity.class, "id", "2");
        MenuItem favorite = menu(item).findItem(R.id.action_favorite);
        item.onOptionsItemSelected(favorite);
        // The icon shows whether the item is now a favorite: remove after adding, favorite after
        // removing.
        assertEquals(R.drawable.ic_action_remove, shadowOf(favorite.getIcon()).getCreatedFromResId());
        assertEquals(asList("Bar"), rows(start(FavoriteActivity.class)));
        item.onOptionsItemSelected(favorite);
        assertEquals(R.drawable.ic_action_favorite, shadowOf(favorite.getIcon()).getCreatedFromResId());
        assertEquals(null, list(start(FavoriteActivity.class)).getAdapter());
    }

    private static AlertDialog tapMarker(MapView map) {
        // The single marker sits at the map centre, so tapping there must be handled and must open
        // its dialog.
        assertTrue(map.tap(map.getMapCenter()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        // Idles after the click so the work it posts has run before the checks.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void itemMapCentresOneMarkerWhoseDialogOffersDetailsAndDirections() {
        ItemMapActivity screen = start(ItemMapActivity.class, "id", "1");
        MapView map = (MapView) screen.findViewById(R.id.item_map);
        // GeoPoint takes microdegrees: 40.0 becomes 40000000.
        assertEquals(new GeoPoint(40000000, -75000000), map.getMapCenter());
        assertEquals(15, map.getZoomLevel());
        assertEquals(1, ((ItemMapItemizedOverlay) map.getOverlays().get(0)).size());

        AlertDialog dialog = tapMarker(map);
        assertEquals("Cafe", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Directions open the maps site with the item as destination.
        assertIntent(next(screen), Intent.ACTION_VIEW, "http://maps.google.com/maps?daddr=40.0,-75.0");
        click(tapMarker(map), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        click(tapMarker(map), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        // An item that does not exist gets no overlay.
        MapView empty = (MapView) start(ItemMapActivity.class, "id", "99").findViewById(R.id.item_map);
        assertEquals(0, empty.getOverlays().size());
    }

    @Test
    public void allItemsMapHasAMarkerPerItemWithLatitudeCentredOnAverage() {
        MapView map = (MapView) start(MappingActivity.class).findViewById(R.id.item_map);
        // The four items with coordinates are Cafe, Bar, Pier and Dock.
        assertEquals(4, ((ItemMapItemizedOverlay) map.getOverlays().get(0)).size());
        // Latitudes average (40 + 40.02 + 41 + 43) / 4 = 41.005, and longitudes (-75 - 75 - 74 -
        // 76) / 4 = -75; the delta of 10 microdegrees allows for rounding.
        assertEquals(41005000, map.getMapCenter().getLatitudeE6(), 10);
        assertEquals(-75000000, map.getMapCenter().getLongitudeE6(), 10);
        assertEquals(10, map.getZoomLevel());
    }
}
