/*
 * Holds process-wide colours read from the first row of the channel table. init loads three
 * colours into static fields. Each setter applies its colour only when it is non-zero, so a
 * missing or empty column leaves the view's own styling. Setters called before init take effect
 * only if the values were loaded earlier in the process.
 */
package com.galviza.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class Theme  {
    private static boolean initialized = false;
    private static int navigationBackground = 0;
    private static int tableCellBackground  = 0;
    private static int tableTextColor       = 0;

    /**
     * Null or empty input yields 0, which callers treat as "unset". An 8-digit value is rotated
     * from RRGGBBAA to AARRGGBB, so "FF000080" becomes "80FF0000", half-transparent red. Any other
     * length goes to Color.parseColor unchanged, and that call throws IllegalArgumentException for
     * formats it does not recognise.
     */
    private static int parseColor(String colour) {
        int result = 0;
        if(colour != null && !colour.isEmpty()) {
            // move the trailing alpha byte of an 8-digit colour to the front
            if(colour.length() == 8) {
                colour = colour.substring(6) + colour.substring(0, 6);
            }
            result = Color.parseColor('#' + colour);
        }
        return result;
    }

    public static void init(SQLiteDatabase db) {
        if (!initialized) {
            // An empty argument array, since the query has no parameters.
            Cursor c = db.rawQuery("SELECT * FROM channel", new String[0]);
            
            // Only the first row is used; an empty table leaves every colour at 0.
            if (c.moveToFirst()) {
                navigationBackground = parseColor(c.getString(c.getColumnIndex("navigation_background")));
                tableCellBackground  = parseColor(c.getString(c.getColumnIndex("tablecell_background")));
                tableTextColor       = parseColor(c.getString(c.getColumnIndex("table_textcolor")));
            }
            c.close();
        }
    }
    
    public static void setTableTextColor(TextView tv){
        if (tableTextColor != 0) {
            tv.setTextColor(tableTextColor);
        }
    }
    public static void setBannerBackground(View actionBar) {
        if (navigationBackground != 0) {
            actionBar.setBackgroundColor(navigationBackground);
        }
    }

    public static void setListViewBackground(ListView lv) {
        if (tableCellBackground != 0) {
            lv.setBackgroundColor(tableCellBackground);
            // Setting the cache colour hint to the background keeps the list from showing a
            // different colour while it scrolls.
            lv.setCacheColorHint(tableCellBackground);
        }
    }
    
    /**
     * Returns 0 when no navigation colour was loaded.
     */
    public static int getNavigationBackground() {
        return navigationBackground;
    }
}
