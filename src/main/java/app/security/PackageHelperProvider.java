/*
 * Hands out one shared PackageHelper, created on the first call and returned afterwards whatever
 * context is passed. Creation is synchronized and prefers the application context.
 */
package app.security;

import android.content.Context;

public class PackageHelperProvider {

	private static PackageHelperProvider instance = new PackageHelperProvider();
	private PackageHelper helper = null;

	public static PackageHelper getHelper(Context context) {
		return instance.getOrCreateHelper(context);
	}

	
	private final synchronized PackageHelper getOrCreateHelper(Context context) {
		if (helper == null) {
			Context newContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
			helper = new PackageHelper(newContext);
		}
		return helper;
	}
}
