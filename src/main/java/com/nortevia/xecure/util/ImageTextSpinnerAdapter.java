/*
 * Wraps the caller's list of maps. Every getView call builds a new horizontal row with an optional
 * icon and a label, without reusing convertView.
 */
package com.nortevia.xecure.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/** Spinner entries from maps with "image" (drawable id) and "text". */
public class ImageTextSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> items;

    /**
     * The raw list is taken as maps of String to Object; an element of another type fails with
     * ClassCastException when its row is built, not here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ImageTextSpinnerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override public int getCount() { return items.size(); }

    @Override public Object getItem(int position) { return items.get(position); }

    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> item = items.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(12, 8, 12, 8);
        Object image = item.get("image");
        // Only an Integer image adds an icon, fixed at 48 by 48 pixels; any other value leaves the
        // row text-only.
        if (image instanceof Integer) {
            ImageView icon = new ImageView(context);
            icon.setImageResource((Integer) image);
            row.addView(icon, new LinearLayout.LayoutParams(48, 48));
        }
        TextView text = new TextView(context);
        // String.valueOf shows a missing text as "null".
        text.setText(String.valueOf(item.get("text")));
        text.setPadding(12, 0, 0, 0);
        row.addView(text);
        return row;
    }
}
