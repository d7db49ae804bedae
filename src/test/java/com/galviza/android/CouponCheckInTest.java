/*
 * Tests coupon redemption and Facebook check-in. Each test runs against a local ChannelServer over
 * the built database, with the system property channel.url pointing the app at it. The server's
 * request log and activations show what the app sent. @Before sets the simulated clock to the real
 * date so that redemption dates are today's, and @After stops the server and clears the property.
 */
package com.galviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import channelserver.ChannelServer;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponCheckInTest extends Fixture {
    private ChannelServer mServer;

    @Before
    public void serve() throws Exception {
        build(CHANNEL);
        // Robolectric's clock starts in 1970: set it to the date, as a device's is.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        mServer = new ChannelServer("demo", database(), null);
        // Set before any screen starts, so the app's requests reach this server.
        System.setProperty("channel.url", mServer.getUrl());
    }

    @After
    public void stop() {
        mServer.stop();
        System.clearProperty("channel.url");
    }

    private static Button couponButton(ItemActivity item) {
        return (Button) item.findViewById(R.id.item_activity_coupon_button);
    }

    private static void redeemAnswering(Button button, int answer) {
        button.performClick();
        ItemTest.click(ShadowAlertDialog.getLatestAlertDialog(), answer);
    }

    @Test
    public void redeemRecordsDateLocallyAndOnServerAndStaysRedeemed() throws Exception {
        final ItemActivity item = start(ItemActivity.class, "id", "10");
        Button button = couponButton(item);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Opening a coupon item registers a book, and the test waits until book id 1 lands in the
        // activity's preferences.
        await(() -> item.getPreferences(Context.MODE_PRIVATE).getInt(CouponBook.PREFERENCES_KEY_BOOK_ID, 0) == 1);
        assertEquals("GET /book/register/ 200", mServer.getLog().get(0));

        // Declining the confirmation leaves the coupon unredeemed and the button enabled.
        redeemAnswering(button, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(button.isEnabled());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem coupon?", org.robolectric.Shadows.shadowOf(ask).getTitle().toString());

        redeemAnswering(button, DialogInterface.BUTTON_POSITIVE);
        // The button shows the date as MM/dd/yy, matching the value stored locally.
        String today = new SimpleDateFormat("MM/dd/yy").format(new Date());
        assertFalse(button.isEnabled());
        assertEquals("Redeemed on " + today + " (Book #8001)", button.getText().toString());
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertEquals(today, new CouponBookDatabaseHelper(item).getActivationDate("10"));
        // The server records the activation as book 1 and item 10.
        await(() -> mServer.getActivations().equals(Collections.singletonList("1/10")));

        // A reopened item reads the stored redemption and shows the same disabled button.
        Button reopened = couponButton(start(ItemActivity.class, "id", "10"));
        assertFalse(reopened.isEnabled());
        assertEquals(button.getText().toString(), reopened.getText().toString());
        // Item 1 is not in the coupon category, so it has no coupon button.
        assertEquals(View.GONE, couponButton(start(ItemActivity.class, "id", "1")).getVisibility());
    }

    @Test
    public void registrationAnsweredWithNoNumberLeavesNoBook() throws Exception {
        // A complete six-byte body that holds no book number.
        HttpServer server = serve("<html>", 6);
        ItemActivity item = start(ItemActivity.class, "id", "10");
        // Idles for a full second so the answer can arrive and be handled.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        server.stop(0);
        // 0 is the preferences default, meaning no book was stored.
        assertEquals(0, item.getPreferences(Context.MODE_PRIVATE).getInt(CouponBook.PREFERENCES_KEY_BOOK_ID, 0));
    }

    @Test
    @Config(qualifiers = "de")
    public void checkInPostsThenOpensCheckinItemAndAsksPermissionWhenSessionLacksIt() {
        // Item 1 has a Facebook place and a check-in item, 2.
        ItemActivity item = start(ItemActivity.class, "id", "1");
        press(item, R.id.action_checkin);
        Request posted = Request.getLastExecuted();
        assertEquals("me/checkins", posted.getGraphPath());
        assertEquals(HttpMethod.POST, posted.getHttpMethod());
        assertEquals("place-1", posted.getParameters().getString("place"));
        assertEquals("Checking in", posted.getParameters().getString("message"));
        // Under the German locale the coordinates still use points, not decimal commas.
        assertEquals("{\"longitude\":-75.000000,\"latitude\":40.000000}",
                posted.getParameters().getString("coordinates"));
        assertEquals("Checked into Cafe", ShadowToast.getTextOfLatestToast());
        assertStarted(item, ItemActivity.class, "2");

        // The second press posts nothing and leaves the session holding publish_checkins; the
        // third then posts anew and opens item 2 again.
        press(item, R.id.action_checkin);
        assertSame(posted, Request.getLastExecuted());
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_checkins"));
        press(item, R.id.action_checkin);
        assertNotSame(posted, Request.getLastExecuted());
        assertStarted(item, ItemActivity.class, "2");

        // A failed post shows the error in a toast and opens no item.
        Request.failNext("Permissions error");
        press(item, R.id.action_checkin);
        assertEquals("Couldn't check in: Permissions error", ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(item).getNextStartedActivity());
    }
}
