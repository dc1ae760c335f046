package app.security;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import app.util.VersionUtil;

public class PackageHelper {

	private final Context context;

	/* pakage helper */
	public PackageHelper(Context context) {
		this.context = context;
	}

	public int checkCallingOrSelfPermission(String permission) {
		return context.checkCallingOrSelfPermission(permission);
	}
	
	public int checkPackagePermission(String permission, String thirdPartyPkgName) {
		return context.getPackageManager().checkPermission(permission, thirdPartyPkgName);
	}

	public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(packageName, flags);
	}
	
	public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
	    return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
	}

	public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, flags);
	}
	
	/**
	 * {@link Binder#getCallingUid()}가 제공하는 UID를 기반으로 패키지 이름을 가져옵니다.
	 * @param uid {@link Binder#getCallingUid()}에 의해 리턴된 UID 값
	 * @return uid와 연결된 패키지 이름 배열
	 * 
	 * @see		PackageManager#getPackagesForUid(int)
	 */
	public final String[] getPackagesForUid2(int uid) {
		return context.getPackageManager().getPackagesForUid(uid);
	}
	
	/**
	 * 호출자 (application)가 instant (인스턴트 : 즉시 사용 가능한) application 인지 여부를 리턴 합니다.
	 * 호출자가 현재 앱이면 {@link InstantAppChecker#isInstantApp2(Context)} 결과를 리턴하고,
	 * 다른 앱이면 O 이상에서만 호출자의 패키지를 확인합니다. 그 외에는 false 를 리턴합니다.
	 */
	public boolean isCallingInstantApp() {
		// A call from our own process takes the cached self check rather than a package lookup.
		if (Binder.getCallingUid() == android.os.Process.myUid()) {		// 현재 App 에서 호출하면
			return InstantAppChecker.isInstantApp2(context);	
		} else {												                // 다른 App 에서 호출하면
			boolean isInstantApp = false;
			// Before O there is no per-package query, so a call from another app is reported as
			// not instant.
			if (VersionUtil.isAtLeastO()) {
				// getNameForUid may return null for an unknown uid; the null check keeps the
				// result false in that case.
				String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
				if(packageName != null)	isInstantApp = context.getPackageManager().isInstantApp(packageName);
			}
			return isInstantApp;
		}
	}
	
	/**
	 * 서명 값을 포함한 PackageInfo 객체를 반환하는 메서드.
	 */
	public final PackageInfo getSignaturePackageInfo(String calleePkgName, int currentApiVersion, int targetApiVersion) throws PackageManager.NameNotFoundException {
		// Only GET_SIGNATURES is requested; the two version arguments have no effect on the flag.
		int flag = PackageManager.GET_SIGNATURES;

		return context.getPackageManager().getPackageInfo(calleePkgName, flag);
	}

	@TargetApi(19)
	public final boolean isPackageOfUid(int uid, String packageName) {
		// From KitKat on, AppOpsManager.checkPackage throws SecurityException when the package
		// does not belong to the uid, so a normal return means a match.
		if ( VersionUtil.isAtLeastKitKat() ) {
			try {
				AppOpsManager om = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE); 
				om.checkPackage(uid, packageName); 
				return true;
			} catch(SecurityException e){} 
			return false; 	
		} else {
			String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid); 
			// A null package name or an empty uid lookup yields false, as no list entry can match.
			if ( packageName != null && packagesForUid != null ){ 
				for( int i = 0; i < packagesForUid.length; i++){ 
					if( packageName.equals(packagesForUid[i])){ 
						return true; 
					} 
				} 
			} 
			return false;
		}
	}
}
