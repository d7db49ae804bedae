/*
 * Builds the screen in code rather than from a layout: a text view padded 16 pixels on each side
 * inside a scroll view, so long text can scroll, with the table text colour and the title About.
 */
package com.galviza.android;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the text passed as the "text" extra: the channel's short description.
 */
public class AboutActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(16, 16, 16, 16);
        textView.setText(getIntent().getStringExtra("text"));
        Theme.setTableTextColor(textView);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        setTitle("About");
    }
}
