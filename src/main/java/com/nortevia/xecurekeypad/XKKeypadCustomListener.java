/*
 * One callback with the field whose keypad was touched.
 */
package com.nortevia.xecurekeypad;

/** Told when the overlay keypad is touched above the keypad area. */
public interface XKKeypadCustomListener {
	void onTouch(XKEditText edit);
}
