package app.common;

import android.util.Log;

/**
 * 레벨별 로그 출력 도우미. 출력 여부는 {@link #isEnabled()}로 결정되며 현재는 모든 로그가 비활성화되어 있다.
 */
public class Logger {

	// 로그 출력 여부 (항상 비활성)
	private static boolean isEnabled() {
		// With this fixed at false, none of the methods below ever writes to the log.
		return false;
	}

	public static void error(String tag, String msg) {
		if (isEnabled()) {
			Log.e(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (isEnabled()) {
			Log.w(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (isEnabled()) {
			Log.d(tag, msg);
		}
	}
}
