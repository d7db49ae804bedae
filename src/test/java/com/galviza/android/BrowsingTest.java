/*
 * Robolectric tests that browse the channel built from Fixture's CHANNEL data. Fixture's own
 * @Before clears the app's statics before this class builds the database, so each test starts from
 * a fresh screen state. Each test starts screens through Fixture, taps rows or presses menu
 * entries, and then checks the rows shown or the intent the app started next. The cases cover the
 * home routing, category groupings with and without a location fix, the group-by dialog,
 * drilldown, search, favorites and the home menu.
 */
package com.galviza.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.TextView;

import channelserver.AppHost;

import com.android.volley.NetworkDispatcher;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowsingTest extends Fixture {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Formats with the environment's long date format, so the expected rows match whatever locale
     * the app formats with.
     */
    private static String longDate(long time) {
        return android.text.format.DateFormat.getLongDateFormat(RuntimeEnvironment.getApplication())
                .format(new Date(time));
    }

    @Before
    public void channel() throws Exception {
        build(CHANNEL);
    }

    @Test
    public void homeRowTapRoutesByItemCountSlugAndDrilldown() {
        ChannelActivity home = start(ChannelActivity.class);
        // Visible categories: 1 plain, 2 event, 4 mapping, 5 drilldown, 6 one item, 7 one item.
        tap(home, 0);
        assertStarted(home, CategoryActivity.class, "1");
        tap(home, 2);
        // The mapping screen is started with no id extra.
        assertStarted(home, MappingActivity.class, null);
        tap(home, 3);
        assertStarted(home, DrilldownActivity.class, "5");
        tap(home, 4);
        // Category 6 holds only the item with _id 9, so the tap skips the list and opens that item
        // by its _id, not by its id column, 109.
        assertStarted(home, ItemActivity.class, "9");
    }

    @Test
    public void distanceWithFixListsNearestFirstThenUnknownAndTapOpensItem() {
        ChannelActivity home = start(ChannelActivity.class);
        Location fix = new Location("gps");
        // This fix sits exactly on the Cafe, giving 0.0 miles. The Bar lies 0.02 degrees north,
        // about 69 × 0.02 = 1.38 miles, shown as 1.4. The Attic has no coordinates, so it falls
        // under Unknown Distance.
        fix.setLatitude(40.0);
        fix.setLongitude(-75.0);
        // Four days back places Fair's past date, three days before now, one day after the fix.
        long fourDaysAgo = System.currentTimeMillis() - 4 * DAY;
        fix.setTime(fourDaysAgo);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        CategoryActivity places = start(CategoryActivity.class, "id", "1");
        assertEquals("Places", places.getTitle().toString());
        assertEquals(asList("By Distance", "Cafe | Coffee | 0.0 miles", "Bar | 1.4 miles",
                "Unknown Distance", "Attic"), rows(places));
        // Position 0 is the By Distance title, so 2 is the Bar.
        tap(places, 2);
        assertStarted(places, ItemActivity.class, "2");
        // Position 3 is the Unknown Distance title, and tapping it starts nothing.
        tap(places, 3);
        assertNull(shadowOf(places).getNextStartedActivity());
        // The fix's time is the event list's today.
        assertEquals("Fair | " + longDate(fourDaysAgo + DAY),
                rows(start(CategoryActivity.class, "id", "2")).get(1));
    }

    @Test
    public void groupingsWithoutFixByDefaultByDateAndByTag() {
        // Counts Volley's network threads before the lists are opened, for the bound checked at
        // the end.
        long dispatchers = dispatchers();
        // With no fix, every place is listed under Unknown Distance in name order.
        assertEquals(asList("Unknown Distance", "Attic", "Bar", "Cafe | Coffee"),
                rows(start(CategoryActivity.class, "id", "1")));
        // The coupon category's default subcategory, alpha, groups it alphabetically.
        assertEquals(asList("Alphabetical", "Deal"), rows(start(CategoryActivity.class, "id", "7")));
        // Fair's date three days ago is left out, and the two upcoming dates are listed in order.
        assertEquals(asList("By Date", "Fair | " + longDate(System.currentTimeMillis() + DAY),
                "Concert | " + longDate(System.currentTimeMillis() + 2 * DAY)),
                rows(start(CategoryActivity.class, "id", "2")));
        // Rows follow the area tags, with North's items sorted by name.
        assertEquals(asList("North", "Bar", "Cafe | Coffee", "South", "Attic"),
                rows(start(CategoryActivity.class, "id", "1", "subcategory", "area")));
        // The lists' image loading shares one queue: its four network threads at most.
        assertTrue(dispatchers() <= dispatchers + 4);
    }

    private static long dispatchers() {
        // Counts the live threads that are Volley network dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void groupByDialogReopensListGroupedByChoiceKeepingCategoryNotTag() {
        start(CategoryActivity.class, "id", "2");
        press(start(CategoryActivity.class, "id", "2"), R.id.action_filter);
        // An event category offers Event Date as its first grouping.
        assertEquals("Event Date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);

        CategoryActivity places = start(CategoryActivity.class, "id", "1", "subcategory", "area", "tag", "North");
        assertEquals(asList("North", "Bar", "Cafe | Coffee"), rows(places));
        press(places, R.id.action_filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Group items by...", shadowOf(dialog).getTitle().toString());
        assertEquals(asList("Distance", "Alphabetical", "Area"), asList(shadowOf(dialog).getItems()));
        // The checked choice, Area, is the grouping the screen was opened with.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // Choosing Alphabetical closes this screen and reopens the same category grouped by alpha,
        // with the tag filter dropped.
        shadowOf(dialog).clickOnItem(1);
        assertTrue(places.isFinishing());
        Intent regrouped = assertStarted(places, CategoryActivity.class, "1");
        assertEquals("alpha", regrouped.getStringExtra("subcategory"));
        assertNull(regrouped.getStringExtra("tag"));
    }

    @Test
    public void drilldownListsTagsInChannelColoursAndOpensTheTag() throws Exception {
        DrilldownActivity shops = start(DrilldownActivity.class, "id", "5");
        assertEquals(asList("Caps", "Shoes"), rows(shops));
        // The channel stores the colour as '11223380', and the list shows it with the last byte as
        // alpha: 0x80112233.
        assertEquals(0x80112233, ((ColorDrawable) list(shops).getBackground()).getColor());
        TextView row = (TextView) list(shops).getAdapter().getView(0, null, list(shops))
                .findViewById(android.R.id.text1);
        assertEquals(0xFFAABBCC, row.getCurrentTextColor());
        // Position 1 is Shoes, and the started list holds just its item, Boots.
        tap(shops, 1);
        Intent intent = assertStarted(shops, CategoryActivity.class, "5");
        assertEquals("kind", intent.getStringExtra("subcategory"));
        assertEquals(asList("Shoes", "Boots"), rows(start(intent)));
    }

    @Test
    public void searchListsMatchingNamesClearsOnEmptyAndOpensItem() {
        SearchActivity search = start(SearchActivity.class);
        SearchView view = (SearchView) MenuItemCompat.getActionView(menu(search).findItem(R.id.menu_search));
        // Matching is by part of the name, so "af" finds only the Cafe.
        view.setQuery("af", false);
        assertEquals(asList("Cafe | Coffee"), rows(search));
        tap(search, 0);
        assertStarted(search, ItemActivity.class, "1");
        view.setQuery("", false);
        assertEquals(0, rows(search).size());
        // Submitting a query that matches nothing shows a toast instead of a list.
        view.setQuery("xyzzy", true);
        assertEquals("Nothing happens", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritesListTheToggledItemsAndOpenThem() {
        // With no favorites, the list gets no adapter at all rather than an empty one.
        assertNull(list(start(FavoriteActivity.class)).getAdapter());
        start(ItemActivity.class, "id", "2").toggleFavorite();
        FavoriteActivity favorites = start(FavoriteActivity.class);
        assertEquals(asList("Bar"), rows(favorites));
        tap(favorites, 0);
        assertStarted(favorites, ItemActivity.class, "2");
    }

    @Test
    public void homeMenuOpensAboutMessagesFavoritesAndSearch() throws Exception {
        ChannelActivity home = start(ChannelActivity.class);
        press(home, R.id.action_about);
        // The About screen shows the channel's description, the second column of the channel row.
        assertEquals(asList("All about us"), AppHost.texts(start(next(home)).findViewById(android.R.id.content)));
        press(home, R.id.action_messages);
        assertEquals("No messages.", ShadowToast.getTextOfLatestToast());
        press(home, R.id.action_favorites);
        assertStarted(home, FavoriteActivity.class, null);
        press(home, R.id.action_search);
        assertStarted(home, SearchActivity.class, null);

        // Clears the app's cached database and location so the rebuilt file is the one read.
        resetStatics();
        // Hidden categories with the slugs about and messages take over those two menu entries.
        build(CHANNEL + "INSERT INTO category (_id, slug, is_visible) VALUES (8, 'about', 0), (9, 'messages', 0);");
        home = start(ChannelActivity.class);
        press(home, R.id.action_about);
        assertStarted(home, CategoryActivity.class, "8");
        press(home, R.id.action_messages);
        assertStarted(home, CategoryActivity.class, "9");
    }
}
