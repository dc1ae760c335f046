/*
 * Three callbacks naming the field; the last one carries a result code for the inline keypad's
 * creation.
 */
package com.nortevia.xecurekeypad;

/** The host's side of view type 3: it shows an inline XKKeypad itself. */
public interface XKKeypadNormalCustomListener {
	void keypadShouldShow(XKEditText edit, XKParcelableParams params);

	void keypadCreateStart(XKEditText edit);

	void keypadCreateCompleted(XKEditText edit, int result);
}
