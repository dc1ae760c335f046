/*
 * Called by XKNumberKeypad's complete key before its window finishes.
 */
package com.nortevia.xecurekeypad;

/** Told when the keypad's complete key is pressed. */
public interface XKKeypadActionListener {
	void onCompletePressed();
}
