package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.ListView;

import channelserver.AppHost;
import channelserver.ChannelServer;

import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Builds the app's gla.db and starts its screens; the app's statics start afresh each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    /**
     * Categories: 1 plain (subcategory area), 2 event, 3 hidden, 4 mapping, 5 drilldown, 6 one
     * item, 7 coupon. An item's id is its _id plus 100.
     */
    static final String CHANNEL = "INSERT INTO channel VALUES ('Guide', 'All about us', NULL, NULL,"
            + " '<style>p{}</style>', '336699', '11223380', 'AABBCC');"
            + "INSERT INTO category (_id, slug, name, is_visible, category_type) VALUES"
            + " (1, 'places', 'Places', 1, NULL), (2, 'events', 'Events', 1, 'event'),"
            + " (3, 'hidden', 'Hidden', 0, NULL), (4, 'mapping', 'Map', 1, NULL),"
            + " (5, 'shops', 'Shops', 1, NULL), (6, 'single', 'Single', 1, NULL),"
            + " (7, 'coupons', 'Coupons', 1, 'coupon');"
            + "UPDATE category SET default_subcategory = 'alpha' WHERE _id = 7;"
            + "INSERT INTO subcategory VALUES (1, 1, 'Area', 'area', 0), (2, 5, 'Kind', 'kind', 1);"
            + "INSERT INTO item (_id, id, name, teaser, detail, link, phone, content_url, latitude,"
            + " longitude, category, checkin_facebook_place, checkin_item) VALUES"
            + " (1, 101, 'Cafe', 'Coffee', '<p>Cafe</p>', 'http://cafe.example/', '555-0100', NULL,"
            + "  40.0, -75.0, 1, 'place-1', 2),"
            + " (2, 102, 'Bar', NULL, NULL, NULL, NULL, NULL, 40.02, -75.0, 1, NULL, NULL),"
            + " (3, 103, 'Attic', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 1, NULL, NULL),"
            + " (4, 104, 'Concert', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 2, NULL, NULL),"
            + " (5, 105, 'Fair', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 2, NULL, NULL),"
            + " (6, 106, 'Pier', NULL, NULL, NULL, NULL, NULL, 41.0, -74.0, 4, NULL, NULL),"
            + " (12, 112, 'Dock', NULL, NULL, NULL, NULL, NULL, 43.0, -76.0, 4, NULL, NULL),"
            + " (7, 107, 'Boots', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 5, NULL, NULL),"
            + " (8, 108, 'Hats', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 5, NULL, NULL),"
            + " (9, 109, 'Only', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 6, NULL, NULL),"
            + " (10, 110, 'Deal', NULL, '<p>Deal</p>', NULL, NULL, NULL, NULL, NULL, 7, NULL, NULL),"
            + " (11, 111, 'Clip', NULL, NULL, NULL, NULL, 'http://clip.example/a.mp4', NULL, NULL, 3,"
            + "  NULL, NULL);"
            + "INSERT INTO tag (tag, subcategory, item) VALUES ('North', 'area', 1), ('North', 'area', 2),"
            + " ('South', 'area', 3), ('Shoes', 'kind', 7), ('Caps', 'kind', 8);"
            + "INSERT INTO date (item, category, date) VALUES (4, 2, date('now', '+2 days')),"
            + " (5, 2, date('now', '+1 day')), (5, 2, date('now', '-3 days'));";

    @Before
    public void resetStatics() {
        // The app leaves cursors to the garbage collector: no leak reports in the test output.
        dalvik.system.CloseGuard.setEnabled(false);
        ReflectionHelpers.setStaticField(BaseActivity.class, "sDatabase", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "sLocation", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "sLocationManager", null);
        ReflectionHelpers.setStaticField(Session.class, "sActiveSession", null);
    }

    static File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath(ChannelDatabase.DATABASE_NAME);
    }

    static void build(String sql) throws Exception {
        ChannelServer.buildDatabase(database(), sql);
    }

    /** Starts the activity as Android would, with string extras given as name, value pairs. */
    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Idles the main looper until the condition holds, 20 seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000;
                !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Points the app at a loopback server that answers every request 200 with the body, told as
     * length bytes long: the body breaks off when that is more.
     */
    static HttpServer serve(String body, int length) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, length);
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("channel.url", "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/");
        return server;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's list. */
    static ListView list(Activity activity) {
        return AppHost.findList(activity.findViewById(android.R.id.content));
    }

    /** The screen's options menu, made as its action bar makes it. */
    static Menu menu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Presses the screen's menu entry. */
    static void press(Activity activity, int id) {
        activity.onOptionsItemSelected(menu(activity).findItem(id));
        idle();
    }

    /** The next activity that the app started; fails when it started none. */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return intent;
    }

    /** Checks that the next activity started is of the type, with the "id" extra. */
    static Intent assertStarted(Activity activity, Class<? extends Activity> type, String id) {
        Intent intent = next(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        return intent;
    }

    /** Starts the activity of an intent that the app started. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return activity;
    }

    static List<String> rows(Activity activity) {
        return AppHost.rows(list(activity));
    }

    /** Taps the row of the screen's list. */
    static void tap(Activity activity, int position) {
        ListView list = list(activity);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }
}
