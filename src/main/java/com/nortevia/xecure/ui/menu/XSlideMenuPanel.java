/*
 * A sliding panel that holds a grid of image-button menu items and slides itself up into place or
 * down out of view. The constructor reads item size, slide speed and slide mode from raw layout
 * attributes and converts the item sizes from dp to pixels. setMenuItems must run before the panel
 * is first opened, because the open animation's end listener focuses the first grid item. toggle
 * flips the open flag and slides in or out, untoggle only slides out, and a touch on the panel
 * itself closes it. Both animated closes end in the collapse listener, which sets the view to
 * GONE.
 */
package com.nortevia.xecure.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.or.alvivik.openauth.R;

public class XSlideMenuPanel extends LinearLayout {

	private Context mContext;
	private int mSlideSpeed = 300;	// default 300ms
	private boolean mIsOpen = false;
	private String mSlidingMode;

	/**
	 * Compared against the sliding_mode attribute in toggle; any other value leaves the animation
	 * with its default interpolator.
	 */
	private final String mMODE_BOUNCE = "bounce";
	private final String mMODE_NORMAL = "normal";

	/**
	 * Item size in pixels, converted from dp in the constructor, and passed to each new grid view.
	 */
	private int mMenuItemWidth;
	private int mMenuItemHeight;

	private XGridMenuView mGridView;

	public XSlideMenuPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read by name with a null namespace, so the layout must write these attributes without a
		// prefix; a value like "80dp" has its unit stripped, and a remainder that is not a number
		// makes parseInt throw.
		String width = attrs.getAttributeValue(null, "item_width");
		String height = attrs.getAttributeValue(null, "item_height");

		int menuItemWidth = 76;  // default 76
		int menuItemHeight = 70; // default 70

		if(width != null) {
			if(width.endsWith("dp")) {
				width = width.substring(0, width.length() - 2);
			}
			menuItemWidth = Integer.parseInt(width);
		}

		if(height  != null) {
			if(height.endsWith("dp")) {
				height = height.substring(0, height.length() - 2);
			}
			menuItemHeight = Integer.parseInt(height);
		}

		// The layout is inflated with attachToRoot false and then added explicitly, so its root
		// becomes a child of this panel.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.x_slide_menu_panel, this, false));

		mContext = context;
		// Slide duration in milliseconds, 300 when the attribute is absent.
		mSlideSpeed = attrs.getAttributeIntValue(null, "sliding_speed", 300);

		mSlidingMode = attrs.getAttributeValue(null, "sliding_mode");

		if(mSlidingMode == null) {
			mSlidingMode = new String(mMODE_NORMAL);
		}

		// Example: 76 dp at a display density of 2.0 gives 152 pixels; the cast truncates any
		// fraction.
		mMenuItemWidth = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				menuItemWidth,
				getResources().getDisplayMetrics()
				);

		mMenuItemHeight = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				menuItemHeight,
				getResources().getDisplayMetrics()
				);
	}

	/**
	 * Hides at once with no animation and clears the flag, so the next toggle opens the panel.
	 */
	public void hide() {
		mIsOpen = false;
		this.setVisibility(View.GONE);
	}

	public boolean isHide() {
		return !mIsOpen;
	}

	/**
	 * A touch that reaches the panel itself starts the close slide before normal handling;
	 * untoggle does nothing when the panel is already closed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		untoggle();
		return super.onTouchEvent(event);
	}

	public void setMenuItems(ArrayList<ImageButton> arrMenuItems) {
		// A new grid is built on each call and replaces whatever box_grid held, so the latest list
		// wins.
		mGridView = new XGridMenuView(this.getContext(), mMenuItemWidth, mMenuItemHeight);
		mGridView.setMenuItems(arrMenuItems);
		LinearLayout layoutGrid = (LinearLayout)findViewById(R.id.box_grid);
		layoutGrid.removeAllViews();
		layoutGrid.addView(mGridView);
	}

	public void toggle() {
		TranslateAnimation anim = null;
		Animation.AnimationListener aniListener = null;
		mIsOpen = !mIsOpen;

		if(mIsOpen) {
			this.setVisibility(View.VISIBLE);
			// The panel is made visible first and then slides up from one panel height below its
			// resting place; the close branch slides the same distance down.
			anim = new TranslateAnimation(0.0f, 0.0f, getHeight(), 0.0f);
			aniListener = mStartListener;
		} else {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight());
			aniListener = mCollapseListener;
		}

		anim.setAnimationListener(aniListener);

		anim.setDuration(mSlideSpeed);
		if(mMODE_NORMAL.equals(mSlidingMode)) {
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
		} else if(mMODE_BOUNCE.equals(mSlidingMode)) {
			anim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.bounce_interpolator));
		}

		startAnimation(anim);
	}

	/**
	 * Closes only when open, with a fixed 200 ms accelerating slide that ignores the configured
	 * speed and mode; the flag is cleared at once, though the view stays visible until the
	 * animation ends.
	 */
	public void untoggle() {
		TranslateAnimation anim = null;
		Animation.AnimationListener aniListener = null;

		if(mIsOpen) {
			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getHeight());
			aniListener = mCollapseListener;

			anim.setAnimationListener(aniListener);
			anim.setDuration(200);
			anim.setInterpolator(new AccelerateInterpolator(1.0f));
			startAnimation(anim);

			mIsOpen = false;
		}
	}

    /**
     * Focuses the first menu item when the open slide ends, which requires a grid with at least
     * one item.
     */
    Animation.AnimationListener mStartListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
	    	ImageButton btn = (ImageButton) mGridView.getMenuItems().get(0);
			btn.requestFocus();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

    };

    Animation.AnimationListener mCollapseListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

    };
}
