/*
 * Static helpers used across the app: deleting the app's private files and a folder on external
 * storage, checking Bundle keys, intersecting two XDetailData lists, and reading device facts such
 * as SDK level, version name, screen size and foreground state. buildRequestData ties several
 * together, calling getSdkVersion, getAppVersionName and getScreenSize and writing their results
 * through ParamBuilder. No state is shared beyond the log tag.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.nortevia.xecure.util.XDetailData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.request.ParamBuilder;
import net.ib.asp.android.kamco.mb.b_main.MainActivity;

public class AppUtils {

	private static final String logTag = AppUtils.class.getSimpleName();

	/**
	 * <pre>
	 * 0. Summary : {@link AppUtils#deleteRecursive(File)} 사용해서 body를 구현한다
	 * 1. Logic body
	 * 		getCacheDir()의 상위 디렉토리를 구한다.
	 * 		lib 디렉토리를 삭제에서 제외한다
	 * 		그 외의 모든 리스트를 {@link AppUtils#deleteRecursive(File)}을 사용해서 제거한다.
	 * </pre>
	 */
	public static void clearAppData(Context context) {
		// The cache directory's parent is the app's data directory, so every sibling of cache,
		// cache itself included, is a candidate for deletion.
		final File cache = context.getCacheDir();
		final File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] files = appDir.list();
			for (String fName : files) {
				// Only an entry named exactly lib is kept; every other file or folder goes through
				// deleteRecursive, and its result is ignored.
				if (!fName.equals("lib")) {
					File f = new File(appDir, fName);
					deleteRecursive(f);

					// The logged path is fixed text with the entry name appended, not the real
					// directory path.
					Logger.debug(logTag, "**************** File " + "/data/data/APP_PACKAGE/" + fName + " DELETED *******************");
				}
			}
		}
	}

	/**
	 * bundle의 키형태를 포함하는지 판단한다. 형태는 문자열이다.
	 * 
	 * @param keys
	 *            비교할 키 집합
	 * @param bundle
	 *            비교 대상
	 * @return 없는 경우 false
	 */
	public static boolean hasAllKeys(Bundle bundle, String... keys) {
		if (bundle == null) {
			return false;
		}
		// result starts false so that an empty key list returns false. It turns true once a key is
		// found, and the first missing key returns false at once; for example, keys a and b
		// against a bundle holding only a give false.
		boolean result = false;
		for (String key : keys) {
			if (bundle.containsKey(key)) {
				result = true;
			} else {
				return false;
			}
		}
		return result;
	}

	
	/**
	 * 재귀프로그램으로 하위 디렉토리 및 파일들을 삭제한다 도움말 : 먼저 최하위 폴더부터 삭제한다. 디렉토리인 경우 list() 함수로 하부에 다시 생성한다
	 */
	public static boolean deleteRecursive(File dir) {
		// Children are deleted depth first, before the directory itself, because a directory can
		// only be deleted once it is empty. For a plain file the loop is skipped and only delete
		// runs.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				// The first failed child stops the walk and returns false, leaving the remaining
				// children and every parent in place.
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 2개 List 의 교집합을 구해서 List에 넣어준다.
	 */
	public static ArrayList<XDetailData> intersectDetails(ArrayList<XDetailData> codeList, ArrayList<XDetailData> oidNumList) {
		Logger.debug(logTag, "===============interSection 시작===============");
		ArrayList<XDetailData> arrOidCodeList = new ArrayList<XDetailData>();

		// Every pair is compared on getValue(6), so a code entry is added once per matching oid
		// entry and can appear more than once. Output follows oidNumList order and is then
		// reversed: oid keys [A, B] with codes [a1 keyed A, b1 keyed B] give [a1, b1], and [b1,
		// a1] is returned.
		for (int i = 0; i < oidNumList.size(); i++) {
			for (int j = 0; j < codeList.size(); j++) {
				final XDetailData code = codeList.get(j);
				if (oidNumList.get(i).getValue(6).equals(code.getValue(6))) {
					arrOidCodeList.add(code);
				}
			}
		}
		// ArrayList 를 역순으로 정렬해줌
		Collections.reverse(arrOidCodeList);
		return arrOidCodeList;
	}

	/**
	 * Request 할 Data 를 만든다.
	 * 
	 * @return requestData
	 */
	public static String buildRequestData(Context context) {
		// The context must be a MainActivity, or this cast throws ClassCastException;
		// getScreenSize also needs it to be an Activity.
		final String psh_tmnl_id = ((MainActivity) context).getPushTerminalId();
		final int os_ver = getSdkVersion();
		final String aplc_ver = getAppVersionName(context);
		final String rsl_val = AppUtils.getScreenSize(context);

		// Five fields are written in this order, and the builder's string form is returned as the
		// request data. aplc_ver may be null when the version name cannot be read.
		ParamBuilder param = new ParamBuilder();
		param.putString("psh_tmnl_id", psh_tmnl_id);
		param.putString("hw_os_cd", "0001");
		param.putNumber("os_ver", os_ver);
		param.putString("aplc_ver", aplc_ver);
		param.putString("rsl_val", rsl_val);

		final String data = param.toString();
		Logger.debug(logTag, "data : " + data);

		return data;
	}

	/**
	 * Device Screen Resolution 을 가져온다.
	 * 
	 * @return width X height
	 */
	public static String getScreenSize(Context context) {
		String dimension = null;
		try {
			// Any failure, including a context that is not an Activity, is caught and yields an
			// empty string. A 1080 by 1920 display gives 1080x1920.
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			dimension = "" + metrics.widthPixels + "x" + metrics.heightPixels;
		} catch (Exception e) {
			Logger.error(logTag, "getDevicePixcel Exception : " + e);
			dimension = "";
		}
		return dimension;
	}

	/**
	 * OS 버전을 구한다.<br>
	 * @return OS 버전 코드
	 */
	public static int getSdkVersion() {
		// Stays 0 only if reading SDK_INT throws, so 0 means the level is unknown.
		int result = 0;
		try {
			result = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			Logger.error(logTag, "getSdkInfo Exception : " + e);
		}
		return result;
	}

	/**
	 * java 현재날짜 구하기
	 */
	public static String formatCurrentDate(String dateFormat) {
		// The pattern follows SimpleDateFormat rules with the default locale and time zone. An
		// invalid pattern throws IllegalArgumentException to the caller; yyyyMMdd gives eight
		// digits.
		SimpleDateFormat sdfAlarmDt = new SimpleDateFormat(dateFormat);
		String currentDate = sdfAlarmDt.format(Calendar.getInstance().getTime());
		return currentDate;
	}

	/**
	 * AppVersionName을 구한다.
	 */
	public static String getAppVersionName(final Context context) {
		// Returns null when the package lookup fails, because the exception is swallowed, or when
		// the package has no version name.
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	/**
	 * App 이 Background 에서 돌아가는지 체크<br>
	 * 
	 * @return true : background
	 */
	public static boolean isAppInBackground(Context context) {
		// Starts as background and flips to foreground only if a process with foreground
		// importance lists this app's package; a match in a lower-importance process does not
		// count.
		boolean result = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String activeProcess : processInfo.pkgList) {
					if (activeProcess.equals(context.getPackageName())) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 숫자만으로 이루어진 임의의 문자열을 돌려줌
	 */
	public static String randomDigits(int length) {
		StringBuilder sb = new StringBuilder();
		Random ran = new Random();
		// Each position is an independent digit from 0 to 9, so leading zeros are kept (length 3
		// may give 042). A length of zero or less gives an empty string.
		for (int i = 0; i < length; i++) {
			sb.append(ran.nextInt(10));
		}
		return sb.toString();
	}
	
	public static void removeDir(String rootDirPath) {
		Logger.debug(logTag, "===============removeDir_ 시작===============");
		// rootDirPath is relative to the external storage root, and the recursive call below
		// passes a longer relative path rather than a File.
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootDirPath;
        File mRootPath = new File(dirPath);
        // listFiles returns null when the folder is missing or is not a directory, and in that
        // case nothing is deleted.
        File[] mArrFile = mRootPath.listFiles();
        Logger.debug(logTag, "mRootPath : " + dirPath);

        if (mRootPath.exists()){
            if (mArrFile != null){
            	Logger.debug(logTag, "===============removeDir 시작===============");
                for (File file : mArrFile){
                    if(file.isDirectory()){
                        // 외부 저장소 기준 상대 경로로 하위 디렉토리를 삭제한다
                        removeDir(rootDirPath + File.separator + file.getName());
                    } else {
                        file.delete();
                    }
                }
                // The folder itself is removed after its contents. The result of every delete is
                // ignored, so a failure leaves files behind without notice.
                mRootPath.delete();
                Logger.debug(logTag, "===============removeDir 끝===============");
            }
        }
	}
}
