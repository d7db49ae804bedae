/*
 * Flattens several adapters into one list by giving each section one extra position for its title.
 * Every lookup walks the sections, adding each adapter's count plus one. Item ids, view types and
 * views are then forwarded to the section's own adapter at the translated row, while title rows
 * are answered here as bold text views.
 */
package com.galviza.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of sections: each shows a title row, then the rows of its own adapter. Title rows are
 * disabled, and a position on one maps to row -1 of the section that it heads.
 */
public class SectionListAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;

    private final Context mContext;
    private final ArrayList<String> mTitles = new ArrayList<String>();
    private final ArrayList<Adapter> mAdapters = new ArrayList<Adapter>();

    public SectionListAdapter(Context context) {
        mContext = context;
    }

    public void addSection(String title, Adapter adapter) {
        mTitles.add(title);
        mAdapters.add(adapter);
        notifyDataSetChanged();
    }

    /**
     * The index of the section that holds the list position, or -1 past the end.
     */
    private int getSection(int position) {
        for (int section = 0; section < mAdapters.size(); section++) {
            // The plus one is the title row: with sections of 2 and 3 rows, positions 0 to 2 fall
            // in section 0 and 3 to 6 in section 1.
            int size = mAdapters.get(section).getCount() + 1;
            if (position < size) {
                return section;
            }
            position -= size;
        }
        return -1;
    }

    private int getSectionStart(int section) {
        int start = 0;
        for (int i = 0; i < section; i++) {
            start += mAdapters.get(i).getCount() + 1;
        }
        return start;
    }

    /**
     * The adapter of the section under the list position.
     */
    public Adapter getAdapter(int position) {
        // Past the end getSection gives -1, and this lookup then throws.
        return mAdapters.get(getSection(position));
    }

    /**
     * The row inside the section's adapter, or -1 for the section's title row.
     */
    public int getAdapterPosition(int position) {
        // In the 2-and-3 example, position 4 lies in section 1, which starts at 3, so the row is 4
        // - 3 - 1 = 0; position 3 gives -1, the title.
        return position - getSectionStart(getSection(position)) - 1;
    }

    @Override
    public int getCount() {
        // The start of the section one past the last is the total of all rows and titles: 3 + 4 =
        // 7 in the example.
        return getSectionStart(mAdapters.size());
    }

    @Override
    public Object getItem(int position) {
        int row = getAdapterPosition(position);
        return row < 0 ? mTitles.get(getSection(position)) : getAdapter(position).getItem(row);
    }

    @Override
    public long getItemId(int position) {
        int row = getAdapterPosition(position);
        return row < 0 ? -1 : getAdapter(position).getItemId(row);
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is reserved for titles, and each section then takes a block as wide as its
        // adapter's type count.
        int count = 1;
        for (Adapter adapter : mAdapters) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSection(position);
        int row = getAdapterPosition(position);
        if (row < 0) {
            return TYPE_TITLE;
        }
        // Skips the title type and earlier sections' blocks: if section 0 has 1 type, section 1's
        // type 1 becomes 1 + 1 + 1 = 3.
        int type = 1;
        for (int i = 0; i < section; i++) {
            type += mAdapters.get(i).getViewTypeCount();
        }
        return type + mAdapters.get(section).getItemViewType(row);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getAdapterPosition(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = getAdapterPosition(position);
        if (row >= 0) {
            return getAdapter(position).getView(row, convertView, parent);
        }
        // ListView recycles a view only into a position of the same view type, so here it is a
        // title view or null.
        TextView title = (TextView) convertView;
        if (title == null) {
            title = new TextView(mContext);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(16, 8, 16, 8);
            Theme.setTableTextColor(title);
        }
        title.setText(mTitles.get(getSection(position)));
        return title;
    }
}
