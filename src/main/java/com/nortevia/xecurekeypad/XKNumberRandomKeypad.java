package com.nortevia.xecurekeypad;

import android.content.Context;

/** Number keypad (keypad type 2) whose digits, not only its blanks, take random cells. */
public class XKNumberRandomKeypad extends XKNumberKeypad {
	public XKNumberRandomKeypad(Context context) {
		super(context, 2);
	}
}
