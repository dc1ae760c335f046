/*
 * Turns each XDetailData into a two-line row. The title marks expired or soon-expiring
 * certificates by field 0, and the second line pairs the labels of fields 4 and 3 with their
 * values.
 */
package com.nortevia.xecure.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Certificate list rows: status mark and subject CN, then issuer and expiry. */
public class XDetailDataRowAdapter extends BaseAdapter {
    private final Context context;
    private final List<XDetailData> items;

    /**
     * Elements must be XDetailData; any other type fails with ClassCastException in getView.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public XDetailDataRowAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override public int getCount() { return items.size(); }

    @Override public Object getItem(int position) { return items.get(position); }

    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XDetailData d = items.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 16, 24, 16);
        TextView title = new TextView(context);
        String status = d.getValue(0);
        // Status "2" adds the expired tag and "1" the renewal tag; any other value, such as "0",
        // gets no tag.
        title.setText(("2".equals(status) ? "[만료] " : "1".equals(status) ? "[갱신] " : "") + XUtil.getCNFromRDN(d.getValue(2)));
        title.setTextSize(17);
        // Only expired rows turn red; soon-expiring ones stay black.
        title.setTextColor("2".equals(status) ? Color.rgb(170, 40, 40) : Color.BLACK);
        TextView info = new TextView(context);
        // The issuer is shown by its CN only, and the expiry date as stored.
        info.setText(d.getKeyText(4) + " : " + XUtil.getCNFromRDN(d.getValue(4)) + "   " + d.getKeyText(3) + " : " + d.getValue(3));
        info.setTextColor(Color.DKGRAY);
        row.addView(title);
        row.addView(info);
        return row;
    }
}
