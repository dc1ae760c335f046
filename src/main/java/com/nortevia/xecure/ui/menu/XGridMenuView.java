/*
 * setMenuItems rebuilds the view: it drops every row, works out how many fixed-size cells fit the
 * screen width, and fills the rows in list order.
 */
package com.nortevia.xecure.ui.menu;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** Menu buttons laid out in rows of equal cells, as many per row as the screen width holds. */
public class XGridMenuView extends LinearLayout {
	private final int mItemWidth;
	private final int mItemHeight;
	private List<ImageButton> mItems = new ArrayList<>();

	public XGridMenuView(Context context, int itemWidth, int itemHeight) {
		super(context);
		setOrientation(VERTICAL);
		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
	}

	public void setMenuItems(ArrayList<ImageButton> items) {
		// A null list is treated as empty; otherwise the caller's own list is kept as given.
		mItems = items == null ? new ArrayList<>() : items;
		removeAllViews();
		int width = getResources().getDisplayMetrics().widthPixels;
		// Both max calls keep at least one cell per row and avoid a zero divisor; a width of 1080
		// with items 300 wide gives 3 per row, so 7 items make rows of 3, 3 and 1.
		int perRow = Math.max(1, width / Math.max(1, mItemWidth));
		LinearLayout row = null;
		for (int i = 0; i < mItems.size(); i++) {
			if (i % perRow == 0) {
				row = new LinearLayout(getContext());
				addView(row);
			}
			row.addView(mItems.get(i), new LayoutParams(mItemWidth, mItemHeight));
		}
	}

	public List<ImageButton> getMenuItems() {
		return mItems;
	}
}
