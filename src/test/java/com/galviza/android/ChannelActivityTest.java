/*
 * Checks the home screen on a three-category channel: its title, a list holding only the visible
 * categories, and an action bar gradient made from the navigation colour.
 */
package com.galviza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ChannelActivityTest extends Fixture {
    @Test
    public void homeScreenShowsTitleVisibleCategoriesAndChannelColour() throws Exception {
        build("INSERT INTO channel (title, navigation_background) VALUES ('Home', 'C86428');"
                + "INSERT INTO category (_id, slug, name, is_visible) VALUES (1, 'a', 'A', 1),"
                + " (2, 'b', 'B', 0), (3, 'c', 'C', 1);");
        ChannelActivity activity = start(ChannelActivity.class);

        assertEquals("Home", activity.getTitle().toString());
        // Category 2 is hidden, leaving two of three.
        assertEquals(2, list(activity).getAdapter().getCount());
        GradientDrawable bar = ReflectionHelpers.getField(activity.findViewById(
                android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
        // 'C86428' is rgb(200, 100, 40), and the gradient ends at three quarters of each
        // component: 150, 75, 30.
        assertArrayEquals(new int[] { Color.rgb(200, 100, 40), Color.rgb(150, 75, 30) }, bar.getColors());
    }
}
