/*
 * Adds a text watcher to a secure keypad field so the device vibrates for 50 ms whenever
 * characters are added. If getting the vibrator service or attaching the watcher fails, the error
 * is caught and logged, and the field gets no feedback.
 */
package app.common;

import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecurekeypad.XKEditText;

public class VibrationHelper {

	private static final String logTag = VibrationHelper.class.getSimpleName();

	public static void attachVibrator(XKEditText etPinc) {
		try {
			final Vibrator vibrator = (Vibrator) XApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			etPinc.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				/**
				 * 글자가 입력될 때마다 50ms 동안 진동한다
				 */
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// count is the number of characters inserted, so pure deletions pass 0 and do
					// not vibrate.
					if (count > 0) {
						vibrator.vibrate(50L);
					}
				}
			});
		} catch (Exception e) {
			Logger.error(logTag, "setVibrator Exception : " + e);
		}
	}

}
