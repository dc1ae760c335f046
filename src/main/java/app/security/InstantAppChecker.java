package app.security;

import android.content.Context;

import app.util.VersionUtil;

/**
 * 인스턴트 앱으로 실행 중인지 확인하는 메소드.
 * {@link android.content.pm.PackageManager#isInstantApp()}는 API 레벨26 (O) 이상에서 사용됩니다. 예전 버전을 지원하기 위해서 instant app 런타임 클래스의 존재 여부로 판단합니다.
 * 결과는 애플리케이션 컨텍스트별로 캐시됩니다.
 */
public class InstantAppChecker {

	// 캐시
	// 애플리케이션 컨텍스트의 레퍼런스
	private static Context appContext;
	// 마지막 결과 값 (false, true or null)
	private static Boolean cachedInstantResult;

	public static synchronized boolean isInstantApp2(Context context) {
		Context currentAppContext = context.getApplicationContext();
		// The cache is reused only when there is a stored result for the very same application
		// context instance; any other context forces a fresh check.
		if (appContext == null || cachedInstantResult == null || appContext != currentAppContext) {
			cachedInstantResult = null;
		}
		else {
			return cachedInstantResult;
		}

		if (VersionUtil.isAtLeastO()) {
			// O 이상
			// 호출자가이 메소드를 호출 한 context가 현재의 클라이언트의 instance app 인지 여부를 반환합니다.
			cachedInstantResult = currentAppContext.getPackageManager().isInstantApp();
		} else {
			// Before O, the result rests only on whether the runtime class can be loaded through
			// the caller's class loader.
			try {
				// 클래스 로더를 사용하여 O 이전 버전에서는 사용할 수없는 Android "instant app runtime class"를 확인합니다.
				// 클래스가 발견 된 경우 인스턴드 실행으로 간주됩니다.
				context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
				// It's an instant app
				cachedInstantResult = true;
			} catch (ClassNotFoundException e) {
				// not an instant app! Carry on...
				cachedInstantResult = false;
			}
		}
		// The context is stored after the result, so the pair always describes the same check.
		appContext = currentAppContext;

		return cachedInstantResult;

	}
}
