/*
 * Collects static helpers around a native core wrapper: password rule checks, hex and SHA-256
 * conversions, device identifiers, and preparation of resource files in app-private storage. Setup
 * runs through initializeXecureCoreConfig, which calls initializeXecureConfig. That method asks
 * checkResourcesUpdate whether the asset copy of preference.cfg has a newer build_time than the
 * installed copy. If so, it deletes and re-copies certstorage, config and preference.cfg with
 * deleteDirectory and copyAssetsToApp, and only then does CoreWrapper.load run. The class keeps no
 * mutable state, since every field is a constant, and the remaining helpers work independently of
 * one another.
 */
package com.nortevia.xecure.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.nortevia.xecure.core.CoreWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class XUtil {

    /**
     * Rule selectors for checkPassword's checkOption. Option 0 applies the 8-to-1024 length rule
     * and reports codes 1 and 2. Option 2 applies the 10-to-1024 rule and reports codes 3 and 4.
     * Any other value, including 1, gets 0 once both core calls have run.
     */
    public static final int PASSWORD_CHECK_OPTION_EIGHT_ALP_NUM = 0x0;
    public static final int PASSWORD_CHECK_OPTION_NINE_ALP_NUM_SC = 0x1;
    public static final int PASSWORD_CHECK_OPTION_TEN_ALP_NUM_SC = 0x2;

    /**
     * Codes 0 to 2 come from checkPassword option 0 and from checkPasswordFormat. Codes 3 and 4
     * come from checkPassword option 2 and from newCheckPasswordFormat. Code 5 comes only from
     * newCheckPasswordFormat, when a forbidden character is found.
     */
    public static final int PASSWORD_FORMAT_OK = 0;
    public static final int PASSWORD_FORMAT_LENGTH_ERROR = 1;
    public static final int PASSWORD_FORMAT_SYNTAX_ERROR = 2;

    public static final int NEWPASSWORD_FORMAT_LENGTH_ERROR = 3;
    public static final int NEWPASSWORD_FORMAT_SYNTAX_ERROR = 4;
    public static final int NEWPASSWORD_FORMAT_INVALID_ERROR = 5;

    /**
     * Serves both as the asset folder name and as the folder under the app's files directory that
     * receives the copies.
     */
    public static final String RESOURCE_PATH = "res";

    /**
     * Produces lowercase hex, two characters per byte; masking with 0xff maps negative bytes to
     * 0..255, so (byte) -1 becomes "ff".
     */
    public static String asHex (byte[] buf)
    {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);

        for (int i = 0; i < buf.length; i++) {
            // Integer.toString drops leading zeros, so values below 0x10 are padded: 0x0a gives
            // "0" then "a".
            if ((buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Integer.toString(buf[i] & 0xff, 16));
        }

        return strbuf.toString();
    }

    /**
     * Both core calls run before the option is examined; status is treated as the input length and
     * a non-zero chkPwd as a rule failure. Example: option 0 with a status of 7 returns 1 without
     * looking at chkPwd.
     */
    public static int checkPassword(String userHash, byte[] plain, int checkOption) {
        int status = CoreWrapper.getInputLengthWithKDF(userHash, plain);
        int chkPwd = CoreWrapper.checkPasswordWithKDF(userHash, plain, checkOption);

        switch (checkOption) {
            case 2:
                if (status < 10 || status > 1024) {
                    return 3;
                }

                if (chkPwd != 0) {
                    return 4;
                }
                break;
            case 0:
                if (status < 8 || status > 1024) {
                    return 1;
                }

                if (chkPwd != 0) {
                    return 2;
                }
        }

        return 0;
    }

    /**
     * Requires 8 to 1024 characters, otherwise returns 1. It returns 0 as soon as both a
     * letter-or-symbol and a digit have been seen, otherwise 2. Listed symbols count on the letter
     * side, so "!!!!!!!1" passes while "12345678" returns 2; Character.isDigit also accepts
     * non-ASCII digits.
     */
    public static int checkPasswordFormat(String userHash) {
        int len = userHash.length();
        boolean bnAlpha = false;
        boolean bnNum = false;
        if (len >= 8 && len <= 1024) {
            for (int i = 0; i < len; ++i) {
                char context = userHash.charAt(i);
                if ((context >= 'a' && context <= 'z') || (context >= 'A' && context <= 'Z') || "~!@#$%^&*()_+|{}:\"<>?`-=\\[];\',./\'".indexOf(context) != (-1)) {
                    bnAlpha = true;
                }
                if (Character.isDigit(context)) {
                    bnNum = true;
                }
                if (bnAlpha && bnNum) {
                    return 0;
                }
            }
            return 2;
        }
        return 1;
    }

    /**
     * Applies the same rules byte by byte, with length counted in bytes. Casting a negative byte
     * to char sign-extends it into 0xFF80..0xFFFF, so non-ASCII bytes count as neither letter nor
     * listed symbol.
     */
    public static int checkPasswordFormat(byte userHash[]) {
        int len = userHash.length;
        boolean bnAlpha = false;
        boolean bnNum = false;
        if (len >= 8 && len <= 1024) {
            for (int i = 0; i < len; ++i) {
                char context = (char) userHash[i];
                if ((context >= 'a' && context <= 'z') || (context >= 'A' && context <= 'Z') || "~!@#$%^&*()_+|{}:\"<>?`-=\\[];\',./\'".indexOf(context) != (-1)) {
                    bnAlpha = true;
                }
                if (Character.isDigit(context)) {
                    bnNum = true;
                }
                if (bnAlpha && bnNum) {
                    return 0;
                }
            }
            return 2;
        }
        return 1;
    }

    /**
     * Returns true when resources need copying: when no installed preference.cfg exists, when it
     * has no build_time line, or when its build_time sorts before the asset's. The comparison is a
     * plain string compareTo, so "20190101" against "20200101" gives true; values need equal width
     * for this ordering to hold. An IOException is logged and the comparison runs on whatever was
     * read, so a failure before the installed date is read yields true.
     */
    public static boolean checkResourcesUpdate(Context context) {
        String assetDate = "";
        String appDate = "";

        try {
            File fold = context.getFileStreamPath("resources");

            if (fold.exists()) {
                fold.renameTo(context.getFileStreamPath(".nortevia"));
            }

            AssetManager assetManager = context.getAssets();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(assetManager.open("res/preference.cfg")));
            String read = "";

            while (true) {
                String line = reader.readLine();

                if (line == null) {
                    break;
                }

                line = line.trim();

                // The value is whatever follows the first '=', trimmed, so "build_time = 20200101"
                // yields "20200101". A line without '=' keeps the whole line, because indexOf
                // gives -1 and substring(0) returns it. Only the first build_time line is used.
                if (line.startsWith("build_time")) {
                    int pos = line.indexOf('=');

                    read = line.substring(pos + 1);
                    assetDate = read.trim();

                    break;
                }
            }

            reader.close();

            File assetVersion = new File(context.getFileStreamPath(RESOURCE_PATH), "preference.cfg");

            if (assetVersion.exists()) {
                reader = new BufferedReader(new FileReader(assetVersion));

                while (true) {
                    String line = reader.readLine();

                    if (line == null) {
                        break;
                    }

                    line = line.trim();

                    if (line.startsWith("build_time")) {
                        int pos = line.indexOf('=');

                        read = line.substring(pos + 1);
                        appDate = read.trim();

                        break;
                    }
                }

                reader.close();
            } else {
                // With no installed copy there is nothing to compare, so a copy is required.
                return true;
            }
        } catch (IOException e) {
            XSLog.e("[Fail " + "checkResourcesUpdate." + "]");
        }

        // An installed file without a build_time line is also treated as outdated.
        if (appDate.equals("")) {
            return true;
        }

        return (appDate.compareTo(assetDate) < 0);
    }

    /**
     * Copies an asset path into the app's files directory under the same relative path, recursing
     * into folders. Folders are created before their children are visited, so each
     * FileOutputStream opens inside an existing directory.
     */
    private static void copyAssetsToApp(Context context, String path) {
        String[] assets = null;
        AssetManager assetManager = context.getAssets();
        byte[] buffer = new byte[2048];

        XSLog.d("[XUtil::copyAssetsToApp]" + "[file path : " + path + "]");

        try {
            assets = assetManager.list(path);
        } catch (IOException e) {
            XSLog.d("[XUtil::copyAssetsToApp] Failed to get assets file list.");
        }

        // An empty listing means the path is a file rather than a folder
        if (assets.length == 0) {
            try {
                OutputStream os = new FileOutputStream(
                        new File(context.getFileStreamPath(""), path));
                InputStream in = new BufferedInputStream(assetManager.open(path), 2048);

                BufferedOutputStream out = new BufferedOutputStream(os, 2048);

                int len;
                // Streams in 2048-byte chunks until read returns -1.
                while ((len = in.read(buffer, 0, 2048)) != -1) {
                    out.write(buffer, 0, len);
                }

                in.close();
                out.close();
            } catch (FileNotFoundException e) {
                // Copy failures are only logged; the caller is not told which files are missing.
                XSLog.d("[XUtil::copyAssetsToApp] " + path + " not found.");
            } catch (IOException e) {
                XSLog.d("[XUtil::copyAssetsToApp] Failed to open " + path + ".");
            }
        }

        // For a file the listing is empty, so this loop does nothing. For a folder it creates the
        // target folder and recurses into each entry, e.g. "res/config" then "res/config/a.cfg".
        for (String file : assets) {
            File fold = new File(context.getFileStreamPath(""), path);
            fold.mkdirs();
            copyAssetsToApp(context, path + "/" + file);
        }
    }

    /**
     * Thin pass-through to CoreWrapper, as are destroyXecureCore, encodeUTF8, getInputLength and
     * setLogLevel.
     */
    public static String decryptPassword(String encDate, byte[] userHash) {
        return CoreWrapper.decryptPassword(encDate, userHash);
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. A plain file skips
     * the loop and is deleted directly, which is how preference.cfg is removed. Only the final
     * delete's result is returned; a child that cannot be deleted leaves a directory non-empty, so
     * that final delete then fails.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return dir.delete();
    }

    public static void destroyXecureCore() {
        CoreWrapper.destroy();
    }

    public static byte[] encodeUTF8(byte[] pData) {
        return CoreWrapper.encodeUTF8(pData);
    }

    /**
     * Splits on commas and returns the value of the first token starting with lowercase "cn=" or
     * "ou=", whichever comes first, so "ou=dept,cn=user01" gives "dept". Tokens are not trimmed,
     * so " cn=" after a space does not match. Returns "" when nothing matches.
     */
    public static String getCNFromRDN(String rdn) {
        for (String token : rdn.split(",")) {
            if (token.startsWith("cn=")) {
                return token.substring(3);
            } else if (token.startsWith("ou=")) {
                return token.substring(3);
            }
        }

        return "";
    }

    /**
     * Builds an '&'-joined key=value string in a fixed order: MAC (0x2), IP (0x4), SystemID (0x8),
     * SubscriberID (0x20), PhoneNumber (0x10). Options 0x6 give "MAC=...&IP=...". A null value is
     * appended as the text "null" by string concatenation.
     */
    public static String getHWInfo(Context context, int options) {
        StringBuilder strBuilder = new StringBuilder();

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Cleared after the first appended field so later fields get a leading '&'; the
        // phone-number block leaves it alone because nothing follows it.
        boolean bFirstValue = true;

        // 0x100 requests every field
        if ((options & 0x2) != 0 || (options & 0x100) != 0) {
            strBuilder.append("MAC=" + getMacAddress(context));
            bFirstValue = false;
        }

        if ((options & 0x4) != 0 || (options & 0x100) != 0) {
            if (!bFirstValue) {
                strBuilder.append("&");
            }

            strBuilder.append("IP=" + getLocalIpAddress(context));
            bFirstValue = false;
        }

        if ((options & 0x8) != 0 || (options & 0x100) != 0) {
            if (!bFirstValue) {
                strBuilder.append("&");
            }

            strBuilder.append("SystemID=" + telManager.getDeviceId());
            bFirstValue = false;
        }

        if ((options & 0x20) != 0 || (options & 0x100) != 0) {
            if (!bFirstValue) {
                strBuilder.append("&");
            }

            strBuilder.append("SubscriberID=" + telManager.getSubscriberId());
            bFirstValue = false;
        }

        if ((options & 0x10) != 0 || (options & 0x100) != 0) {
            if (!bFirstValue) {
                strBuilder.append("&");
            }

            strBuilder.append("PhoneNumber=" + telManager.getLine1Number());
        }

        return strBuilder.toString();
    }

    public static int getInputLength(String passTxt, byte[] salt) {
        return CoreWrapper.getInputLengthWithKDF(passTxt, salt);
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, which may be
     * IPv6; returns null when none exists or listing fails.
     */
    private static String getLocalIpAddress(Context context) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nIntf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = nIntf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            XSLog.e("[Fail " + "getLocalIpAddress."
                    + "]");
        }

        return null;
    }

    /**
     * Maps a null MAC to "" so getHWInfo writes "MAC=" rather than "MAC=null".
     */
    private static String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();

        return (macAddress == null) ? "" : macAddress;
    }

    /**
     * The token must have at least four '$'-separated fields; its fourth field up to the first
     * '+', trimmed and lowercased, is the name to look up. The provider is a '$'-separated list of
     * "name|hash" entries, and the hash of the first entry whose name matches is returned.
     * Example: token "a$b$c$SHA256+x" with provider "md5|11$sha256|22" gives "22".
     */
    public static String getSearchHashValue(String token, String provider) {
        String ret = "";
        int idx = 0;

        if ((null == token) || (token == "") || (null == provider) || (provider == ""))
            return ret;

        int algStart = 3;
        int algEnd = 0;
        token = token.split("\\$")[algStart].split("\\+")[algEnd].trim().toLowerCase();

        if ((null == token) || (token == ""))
            return ret;

        int providerRefHashIdx = 0;
        int hashValueIdx = 1;

        String[] providers = provider.split("\\$");

        for (idx = 0; idx < providers.length; idx++) {
            String[] splitedProvider = providers[idx].split("\\|");
            // An entry without '|' ends the search with "", even if a later entry would match.
            if (splitedProvider.length < 2) return ret;

            if (splitedProvider[providerRefHashIdx].trim().toLowerCase().equals(token))
                return splitedProvider[hashValueIdx];
        }

        return ret;
    }

    /**
     * Logs the version string before returning it.
     */
    public static String getVersion() {
        String version = CoreWrapper.getVersion();
        XSLog.d("XecureSmart", version);
        return version;
    }

    /**
     * Reads two hex digits per byte, high nibble first, so "0aff" gives {0x0a, (byte) 0xff}. The
     * string length must be even, since charAt(i + 1) is read for every i.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();

        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(
                    s.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * The config is copied unless update checking is on and the installed resources are already
     * current. Always returns 0.
     */
    private static int initializeXecureConfig(Context context, boolean isCheckUpdate) {
        try {
            if (isCheckUpdate && !checkResourcesUpdate(context)) {
                XSLog.d("XUtil::initializeXecureConfig Resources have been found.");
                return 0;
            }

            XSLog.d("XUtil::initializeXecureConfig Copy Files");

            // Old copies are removed first so entries no longer present in the assets do not
            // linger; preference.cfg is a file, which deleteDirectory also deletes.
            deleteDirectory(new File(context.getFileStreamPath(RESOURCE_PATH) + "/certstorage"));
            deleteDirectory(new File(context.getFileStreamPath(RESOURCE_PATH) + "/config"));
            deleteDirectory(new File(context.getFileStreamPath(RESOURCE_PATH) + "/preference.cfg"));

            copyAssetsToApp(context, RESOURCE_PATH + "/certstorage");
            copyAssetsToApp(context, RESOURCE_PATH + "/config");
            // preference.cfg carries the build_time that checkResourcesUpdate compares on a later
            // call.
            copyAssetsToApp(context, RESOURCE_PATH + "/preference.cfg");
        } catch (Exception e) {
            XSLog.e("[Fail " + "initializeXecureConfig." + "]");
        }

        return 0;
    }

    /**
     * Checks for updates by default, so unchanged resources are left in place.
     */
    public static int initializeXecureCoreConfig(Context context) {
        return initializeXecureConfig(context, true);
    }

    public static int initializeXecureCoreConfig(Context context, boolean isCheckUpdate) {

        // The config files are prepared before CoreWrapper.load runs. The returned value is always
        // 0, since initializeXecureConfig returns 0 on every path.
        int isLoadedConfig = initializeXecureConfig(context, isCheckUpdate);

        CoreWrapper.load();
        XUtil.getVersion();

        return isLoadedConfig;
    }

    public static boolean isRootedDevice() {
        // Looks for an entry named "su" in each PATH directory; the first hit is logged and
        // returns true.
        String[] paths = System.getenv("PATH").split(":");
        for (String path : paths) {
            if (new File(path + "/su").exists()) {
                XSLog.e("Checking Rooted This device has been rooted!");
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the platform-default-charset bytes with SHA-256 and returns 64 lowercase hex
     * characters, or null if SHA-256 is unavailable.
     */
    public static String makeHash(String data) {
        MessageDigest sh = null;
        String SHA = null;
        StringBuffer sb;

        try {
            sh = MessageDigest.getInstance("SHA-256");
            sh.update(data.getBytes());
            byte byteData[] = sh.digest();
            sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading "1"
                // while keeping zero padding: 0x05 becomes "105", then "05".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            SHA = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SHA = null;
        }

        return SHA;
    }

    /**
     * Encodes the text as EUC-KR before hashing, so for non-ASCII input the 32-byte digest differs
     * from makeHash's. Returns null if SHA-256 is unavailable.
     */
    public static byte[] makeHashReturnByte(String data) {
        MessageDigest sh = null;
        byte byteData[] = null;
        byte kByteData[] = null;
        try {
            kByteData = data.getBytes("EUC-KR");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            kByteData = null;
        }

        try {
            sh = MessageDigest.getInstance("SHA-256");
            sh.update(kByteData);
            byteData = sh.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return byteData;
    }

    /**
     * Applies stricter rules, checked in this order: 10 to 1024 characters (3), then an ASCII
     * letter (4), then an ASCII digit (4). Next, none of double quote, single quote, backslash or
     * '|' may appear (5). Last, a listed symbol or a space is required (4). Because of this order,
     * a password lacking a digit reports 4 even if it holds a quote. Example: "abcdefghi1" returns
     * 4 for want of a symbol; "abcdefgh1!" returns 0.
     */
    public static int newCheckPasswordFormat(String userPass) {
        int len = userPass.length();
        boolean bnAlpha = false;
        boolean bnNum = false;
        boolean bnSpecialChar = false;

        if (len < 10 || len > 1024) {
            return NEWPASSWORD_FORMAT_LENGTH_ERROR;
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if ((context >= 'a' && context <= 'z') || (context >= 'A' && context <= 'Z')) {
                bnAlpha = true;
                break;
            }
        }

        if (bnAlpha == false) {
            return NEWPASSWORD_FORMAT_SYNTAX_ERROR;
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if (context >= '0' && context <= '9') {
                bnNum = true;
                break;
            }
        }

        if (bnNum == false) {
            return NEWPASSWORD_FORMAT_SYNTAX_ERROR;
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if ("\"'\\|".indexOf(context) != -1) {
                return NEWPASSWORD_FORMAT_INVALID_ERROR;
            }
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if ((("~!@#$%^&*()_+-={}[];:,.<>/?").indexOf(context) != -1) || (context == 32)) {
                bnSpecialChar = true;
                break;
            }
        }

        if (bnSpecialChar == false) {
            return NEWPASSWORD_FORMAT_SYNTAX_ERROR;
        }

        return PASSWORD_FORMAT_OK;
    }

    public static int newCheckPasswordFormat(byte[] pass) {
        // Decodes with the platform default charset (UTF-8 on Android), so length and checks apply
        // to characters, not bytes: a two-byte character counts once.
        String userPass = new String(pass, 0, pass.length);

        int len = userPass.length();
        boolean bnAlpha = false;
        boolean bnNum = false;
        boolean bnSpecialChar = false;

        if (len < 10 || len > 1024) {
            return NEWPASSWORD_FORMAT_LENGTH_ERROR;
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if ((context >= 'a' && context <= 'z') || (context >= 'A' && context <= 'Z')) {
                bnAlpha = true;
                break;
            }
        }

        if (bnAlpha == false) {
            return NEWPASSWORD_FORMAT_SYNTAX_ERROR;
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if (context >= '0' && context <= '9') {
                bnNum = true;
                break;
            }
        }

        if (bnNum == false) {
            return NEWPASSWORD_FORMAT_SYNTAX_ERROR;
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if ("\"'\\|".indexOf(context) != -1) {
                return NEWPASSWORD_FORMAT_INVALID_ERROR;
            }
        }

        for (int i = 0; i < len; ++i) {
            char context = userPass.charAt(i);
            if ((("~!@#$%^&*()_+-={}[];:,.<>/?").indexOf(context) != -1) || (context == 32)) {
                bnSpecialChar = true;
                break;
            }
        }

        if (bnSpecialChar == false) {
            return NEWPASSWORD_FORMAT_SYNTAX_ERROR;
        }

        return PASSWORD_FORMAT_OK;
    }

    /**
     * Zeroes each non-null array, then sets its slot in the varargs array to null. The caller's
     * own variables still reference the zeroed arrays; only an array passed directly as the
     * varargs argument sees its slots nulled.
     */
    public static void resetByteArray(byte[]... byteArray) {
        int i;

        for (i = 0; i < byteArray.length; i++) {
            if (byteArray[i] != null) {
                for (int k = 0; k < byteArray[i].length; k++) {
                    byteArray[i][k] = 0;
                }
            }

            byteArray[i] = null;
        }
    }

    public static void setLogLevel(int logLevel) {
        CoreWrapper.setLogLevel(logLevel);
    }

    /**
     * Returns the SHA-256 digest of the default-charset bytes as 64 lowercase hex characters. Any
     * failure is printed and rethrown as an unchecked RuntimeException.
     */
    public static String sha256Encrypt(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data.getBytes());
            byte[] sha256Hash = md.digest();

            StringBuffer hexString = new StringBuffer();

            StringBuffer sb;
            for (int i = 0; i < sha256Hash.length; i++) {
                sb =
                        new StringBuffer(Integer.toString((sha256Hash[i] & 0xff) + 0x100, 16));
                hexString.append(sb.substring(1));
            }

            StringBuilder hexString1 = new StringBuilder();
            // toHexString of the masked byte gives one digit for values below 0x10, so a '0' is
            // prepended: 0x0a gives "0a".
            for (int i = 0; i < sha256Hash.length; i++) {
                String hex = java.lang.Integer.toHexString(0x000000FF & sha256Hash[i]);

                if (hex.length() == 1) {
                    hexString1.append('0');
                }
                hexString1.append(hex);
            }
            String tmp3 = hexString1.toString();
            return tmp3;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
}
