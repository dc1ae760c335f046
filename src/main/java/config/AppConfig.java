/*
 * Resolves the server addresses the app talks to for each deployment stage. Static fields join a
 * host string resource with a path string resource once, during class initialization, and each
 * getter compares Environment2.mode against PRO, EDU and DEV in turn, logging the chosen branch
 * and returning one of those prebuilt strings. Because the initializers call getResourceString,
 * the class must not be touched before XApplication.getContext() can supply a context. It also
 * supplies the comma-separated CA name list and the bio-auth site and service codes.
 */
package config;

import android.content.Context;

import com.nortevia.xecure.R;
import com.nortevia.xecure.XApplication;

import app.common.Logger;

public class AppConfig {
	/**
	 * Deployment stages checked by the getters; TEMP has no explicit branch and is served by each
	 * getter's final return.
	 */
	public enum Stage {
		PRO, EDU, DEV, TEMP
	}

	/**
	 * Host strings are read once when the class initializes and stay fixed while it is loaded;
	 * switching Environment2.mode later changes which field a getter returns, never the field's
	 * contents.
	 */
	public static final String proHost = getResourceString(R.string.server_core_production);
	public static final String eduHost = getResourceString(R.string.server_core_edu);
	public static final String devHost = getResourceString(R.string.server_core_dev);
	/**
	 * Plain concatenation with no separator: a host of "h" and a path of "/m" give "h/m", so any
	 * slash must already be in one of the two resources.
	 */
	public static final String proMainUrl = getResourceString(R.string.server_core_production)
			+ getResourceString(R.string.request_main_url);
	public static final String eduMainUrl = getResourceString(R.string.server_core_edu)
			+ getResourceString(R.string.request_main_url);
	public static final String devMainUrl = getResourceString(R.string.server_core_dev)
			+ getResourceString(R.string.request_main_url);
	/**
	 * The TEMP main address reuses the EDU host but takes its path from a separate resource.
	 */
	public static final String tempMainUrl = getResourceString(R.string.server_core_edu)
			+ getResourceString(R.string.request_temp_url);
	public static final String proCertShareUrl = proHost + getResourceString(R.string.request_cert_url);
	public static final String eduCertShareUrl = eduHost + getResourceString(R.string.request_cert_url);
	/**
	 * The DEV certificate-share address reads its own host resource instead of devHost, so it can
	 * point somewhere other than the other DEV addresses.
	 */
	public static final String devCertShareUrl = getResourceString(R.string.server_core_cert_dev)
			+ getResourceString(R.string.request_cert_url);
	public static final String proXecureKeypadUrl = proHost + getResourceString(R.string.request_keypad_url);
	public static final String eduXecureKeypadUrl = eduHost + getResourceString(R.string.request_keypad_url);
	public static final String devXecureKeypadUrl = devHost + getResourceString(R.string.request_keypad_url);
	public static final String proXgateUrl = proHost + getResourceString(R.string.request_xgate_url);
	public static final String eduXgateUrl = eduHost + getResourceString(R.string.request_xgate_url);
	public static final String devXgateUrl = devHost + getResourceString(R.string.request_xgate_url);
	public static final String proAppProtectInitUrl = proHost + getResourceString(R.string.request_appProtectInit_url);
	public static final String eduAppProtectInitUrl = eduHost + getResourceString(R.string.request_appProtectInit_url);
	public static final String devAppProtectInitUrl = devHost + getResourceString(R.string.request_appProtectInit_url);
	public static final String proAppProtectVerifyUrl = proHost
			+ getResourceString(R.string.request_appProtectVerify_url);
	public static final String eduAppProtectVerifyUrl = eduHost
			+ getResourceString(R.string.request_appProtectVerify_url);
	public static final String devAppProtectVerifyUrl = devHost
			+ getResourceString(R.string.request_appProtectVerify_url);

	public static final String proReleaseVersionCheckUrl = proHost
			+ getResourceString(R.string.request_releasever_url);
	public static final String eduReleaseVersionCheckUrl = eduHost
			+ getResourceString(R.string.request_releasever_url);
	public static final String devReleaseVersionCheckUrl = devHost
			+ getResourceString(R.string.request_releasever_url);

	public static final String defaultHostUrl = getResourceString(R.string.server_core_url);
	public static final String fallbackUrlA = getResourceString(R.string.server_core_urlA);
	public static final String fallbackUrlB = getResourceString(R.string.server_core_urlB);
	public static boolean initialized = false;
	/** Set when the page switches servers: the WebView's history and cache are wiped after the next page load. */
	public static boolean serverChanged = false;
	/** Site and service codes of this app at the bio-auth server (also the TRID prefix). */
	public static final String SITE_CODE = "KMB";
	public static final String SVC_CODE = "MBK001";

	/**
	 * Reads Environment2.mode on every call, so a change made at runtime takes effect on the next
	 * call.
	 */
	public static String getAppProtectInitUrl() {
		if (Environment2.mode == AppConfig.Stage.PRO) {
			Logger.error("Constants", "getAppProtectInitUrl PRO");
			return proAppProtectInitUrl;
		} else if (Environment2.mode == AppConfig.Stage.EDU) {
			Logger.error("Constants", "getAppProtectInitUrl EDU");
			return proAppProtectInitUrl;
		} else if (Environment2.mode == AppConfig.Stage.DEV) {
			Logger.error("Constants", "getAppProtectInitUrl DEV");
			return devAppProtectInitUrl;
		} else
			Logger.error("Constants", "getAppProtectInitUrl TEMP");
		// The else covers only the log call; this return runs whenever no branch above returned,
		// which is the TEMP case and also a null Environment2.mode, since null equals none of the
		// three constants.
		return proAppProtectInitUrl;
	}

	public static String getAppProtectVerifyUrl() {
		if (Environment2.mode == AppConfig.Stage.PRO) {
			Logger.error("Constants", "getAppProtectVerifyUrl PRO");
			return proAppProtectVerifyUrl;
		} else if (Environment2.mode == AppConfig.Stage.EDU) {
			Logger.error("Constants", "getAppProtectVerifyUrl EDU");
			return proAppProtectVerifyUrl;
		} else if (Environment2.mode == AppConfig.Stage.DEV) {
			Logger.error("Constants", "getAppProtectVerifyUrl DEV");
			return devAppProtectVerifyUrl;
		} else
			Logger.error("Constants", "getAppProtectVerifyUrl TEMP");
		// Same fall-through as getAppProtectInitUrl: this return serves TEMP and a null mode.
		return proAppProtectVerifyUrl;
	}

	/**
	 * Resolves through the application-wide context from XApplication.getContext(); the static
	 * initializers depend on this, so it runs before any getter can be called.
	 */
	public static String getResourceString(int id) {
		Context ctx = XApplication.getContext();
		return ctx.getString(id);
	}

	/**
	 * Builds a new string on every call; entries are separated by a bare comma with no space, the
	 * first has no leading comma and there is no trailing one, while several names contain inner
	 * spaces, so a consumer must split on the comma alone.
	 */
	public static String getCaList() {
		StringBuffer buff = new StringBuffer();

		buff.append("yessignCA");
		buff.append(",yessignCA Class 1");
		buff.append(",yessignCA Class 2");
		buff.append(",yessignCA Class 3");

		buff.append(",signGATE CA");
		buff.append(",signGATE CA2");
		buff.append(",signGATE CA4");
		buff.append(",signGATE CA5");
		buff.append(",signGATE CA6");

		buff.append(",signGATE FTCA02");
		buff.append(",signGATE FTCA04");

		buff.append(",CrossCertCA");
		buff.append(",CrossCertCA2");
		buff.append(",CrossCertCA3");
		buff.append(",CrossCertCA4");
		buff.append(",CrossCert Certificate Authority");

		buff.append(",SignKorea CA");
		buff.append(",SignKorea CA2");
		buff.append(",SignKorea CA3");
		buff.append(",SignKorea CA4");

		buff.append(",TradeSignCA");
		buff.append(",TradeSignCA2");
		buff.append(",TradeSignCA3");
		buff.append(",TradeSignCA4");

		buff.append(",NCASign CA");
		buff.append(",NCASignCA");
		buff.append(",KISA RootCA 1");
		buff.append(",KISA RootCA 4");
		buff.append(",CertRSA01");
		buff.append(",INIPASS CA");
		// One append may carry several names; each append still begins with a comma so the joined
		// list keeps exactly one comma between neighbours.
		buff.append(",CA128000001,CA128000002,CA130000002,CA131000001,CA131000002,CA131000005,CA131000006,CA131000007,CA131000008,CA131000009,CA131000010,CA131000051,CA131000052,CA974000001,CA974000002,RAB55109801");
		buff.append(",CA134040001");
		buff.append(",CA974000031,CA131100001,CA131100002,CA128000031,CA128000032,CA134100031,CA130000031");
		buff.append(",한빛은행 CA");

		String str = buff.toString();

		return str;
	}

	public static String getMainUrl() {
		if (Environment2.mode == AppConfig.Stage.PRO) {
			Logger.error("Constants", "getMainUrl PRO");
			return proMainUrl;
		} else if (Environment2.mode == AppConfig.Stage.EDU) {
			Logger.error("Constants", "getMainUrl EDU");
			return eduMainUrl;
		} else if (Environment2.mode == AppConfig.Stage.DEV) {
			Logger.error("Constants", "getMainUrl DEV");
			return devMainUrl;
		} else
			Logger.error("Constants", "getMainUrl TEMP");
		// Unlike the other getters, TEMP here gets a dedicated address, tempMainUrl, rather than a
		// PRO or EDU one.
		return tempMainUrl;
	}

	public static String getCertShareUrl() {
		if (Environment2.mode == AppConfig.Stage.PRO) {
			Logger.error("Constants", "getCertShareUrl PRO");
			return proCertShareUrl;
		} else if (Environment2.mode == AppConfig.Stage.EDU) {
			Logger.error("Constants", "getCertShareUrl EDU");
			return eduCertShareUrl;
		} else if (Environment2.mode == AppConfig.Stage.DEV) {
			Logger.error("Constants", "getCertShareUrl DEV");
			return devCertShareUrl;
		} else
			Logger.error("Constants", "getCertShareUrl TEMP");
		// TEMP and a null mode get the EDU certificate-share address.
		return eduCertShareUrl;
	}

	public static String getXecureKeypadUrl() {
		if (Environment2.mode == AppConfig.Stage.PRO) {
			Logger.error("Constants", "getXecureKeypadUrl PRO");
			return proXecureKeypadUrl;
		} else if (Environment2.mode == AppConfig.Stage.EDU) {
			Logger.error("Constants", "getXecureKeypadUrl EDU");
			return eduXecureKeypadUrl;
		} else if (Environment2.mode == AppConfig.Stage.DEV) {
			Logger.error("Constants", "getXecureKeypadUrl DEV");
			return devXecureKeypadUrl;
		} else
			Logger.error("Constants", "getXecureKeypadUrl TEMP");
		// TEMP and a null mode fall back to the EDU keypad address.
		return eduXecureKeypadUrl;
	}

	public static String getXgateUrl() {
		if (Environment2.mode == AppConfig.Stage.PRO) {
			Logger.error("Constants", "getXgateUrl PRO");
			return proXgateUrl;
		} else if (Environment2.mode == AppConfig.Stage.EDU) {
			Logger.error("Constants", "getXgateUrl EDU");
			return eduXgateUrl;
		} else if (Environment2.mode == AppConfig.Stage.DEV) {
			Logger.error("Constants", "getXgateUrl DEV");
			return devXgateUrl;
		} else
			Logger.error("Constants", "XGATE_URL_EDU TEMP");
		// TEMP and a null mode fall back to the EDU xgate address.
		return eduXgateUrl;
	}

	public static String getReleaseVersionCheckUrl() {
		if (Environment2.mode == AppConfig.Stage.PRO) {
			Logger.error("Constants", "getReleaseVersionCheckUrl PRO");
			return proReleaseVersionCheckUrl;
		} else if (Environment2.mode == AppConfig.Stage.EDU) {
			Logger.error("Constants", "getReleaseVersionCheckUrl EDU");
			return eduReleaseVersionCheckUrl;
		} else if (Environment2.mode == AppConfig.Stage.DEV) {
			Logger.error("Constants", "getReleaseVersionCheckUrl DEV");
			return devReleaseVersionCheckUrl;
		} else
			Logger.error("Constants", "getReleaseVersionCheckUrl TEMP");
		// TEMP and a null mode fall back to the EDU release-version address.
		return eduReleaseVersionCheckUrl;
	}
}
