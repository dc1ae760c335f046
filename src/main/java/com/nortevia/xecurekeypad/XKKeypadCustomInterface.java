/*
 * One callback, with the keypad's Context, when the E2E timer ends.
 */
package com.nortevia.xecurekeypad;

import android.content.Context;

/** Told when the E2E session countdown of the keypad top bar runs out. */
public interface XKKeypadCustomInterface {
	void onFinishSessionTime(Context ctx);
}
