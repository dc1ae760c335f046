/*
 * Decides whether other installed apps may exchange intents with this one by matching their
 * package name and signing-certificate hash against a trust list, and fetches that list.
 * queryTrustedApplicationList downloads the list and its detached signature over HTTPS in an
 * AsyncTask. It verifies them with the RSA key chosen by testOrReal, caches a verified pair in
 * app-private files, and falls back to the cached pair when download or verification fails. The
 * list bytes it delivers are what checkReceivedIntent and getExplicitIntent take as
 * trustApplicationListData, and both test each package through isTrustedApplication. Smaller
 * helpers read certificate subject names, print intents, test connectivity and read a zip end
 * record.
 */
package com.nortevia.xecure.yessign;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BaseBundle;

import com.nortevia.xecure.util.XSLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Stateless holder of static helpers; the only state shared across calls is the two cached files
 * written by saveFile and read back by loadFile.
 */
public class YessignApplicationUtil {

    /**
     * Each server constant is the base URL that the two file names are appended to, e.g. the test
     * base plus "/" plus FILE_APPLICATION_LIST.
     */
    private static final String SERVER_APPLICATION_LIST_TEST = "https://ocsptest.yessign.or.kr";
    /**
     * Base64 X.509 SubjectPublicKeyInfo for the RSA key that verifies the test-server list; it is
     * selected when testOrReal is true.
     */
    private static final String PUBKEY_APPLICATION_LIST_TEST = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8xNGlJtVEONrpCv1bgDm2t5q00FLrcreiKkhtzJH0y9la9WCY+SesvAeivdoKJ4nVmkUb82p9BheMKKjVtRRQf8TzSSN83IPkS0hGsSvXNnElUwAdBJq4NaKHPr+Esp1NegrfuJeDDMjFTHvHhbxYO0svMHsSMjVNfM2/W+vpQiB07QfJDotPAtTUxncv/nCqsWwXH2MV4/wG/1rHYpapvUAnGcM9PvKuicXRECKSZkSbPTf40J0jufTSWN52n2KYHM/ziXfd0hDL3kzy6r3cfu11FY1aIuJQwvtmiftffXfKZEshdgoB1Ph4Ut8EDs2H1tIahtIt69EcpEiZXj03QIDAQAB";
    private static final String SERVER_APPLICATION_LIST_REAL = "https://www.yessign.or.kr";
    private static final String PUBKEY_APPLICATION_LIST_REAL = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAprDM6HH5rtaSWC1ZIQft6pRX8e8nj8fIa+LZJ3RYM1Zf9BCNLbpjYZzTKsWsIUis/4X04cHI8b2D7LzKWZP5S7muPH/APyZB4gk05rW3J+3gPccegKwr0IWrBJiBvsrBBgAoyjFEZcBrgdmZAdjwM8RVPzo7+lXzCdprJ0ql91ksnI/SHmp96ilEf3jgxXsqqaZcrQWfHOw2qObmTtA/oVt2vQF112Hq4tvVJztJxfPqGBJ/iNE8Lq08A0V9zUBWU1kc+xQL1ihTBq3AmdwVh+kIyxOBUwYGdt4lGkh0zjus8btlwg1uGVyRjXuwfDgoRy2Qovyq3Aw4LdFFcnfaHwIDAQAB";
    /**
     * First field a list line must carry to be considered at all; other record types in the file
     * are ignored.
     */
    private static final String ELEMENT_APPLICATION_LIST = "GW-APP";

    /**
     * Prefixes keep test and real caches apart, so the real list is cached as
     * "real-yessign-cert-client.txt" and never overwrites the test copy.
     */
    private static final String FILE_PREFIX_TEST = "test-";
    private static final String FILE_PREFIX_REAL = "real-";
    private static final String FILE_APPLICATION_LIST = "yessign-cert-client.txt";
    private static final String FILE_APPLICATION_LIST_SIG = "yessign-cert-client-sig.txt";

    /**
     * Timeouts are in milliseconds and are applied to each of the two connections separately.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;

    /**
     * As used by queryTrustedApplicationList, exactly one side is meaningful: data with a null
     * exception on success, or null data with the failure reason.
     */
    public interface OnCompleteListener<T> {
        void onComplete(T result, Exception e);
    }

    /**
     * Reports false both when the connectivity service is unavailable and when no network is
     * active, so callers can fail fast before opening connections.
     */
    public static boolean checkNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null) && info.isConnected();
    }

    /**
     * Looks up the caller's signing certificates and accepts it only if the trust list names that
     * package with one of their hashes; an uninstalled package makes the lookup throw and surfaces
     * as a RuntimeException rather than false.
     */
    public static boolean checkReceivedIntent(Context context, byte[] trustApplicationListData, String callerPackageName, Intent intent) {
        Signature[] appSignatures = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(callerPackageName, PackageManager.GET_SIGNATURES);
            appSignatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        if (isTrustedApplication(trustApplicationListData, callerPackageName, appSignatures)) {
            if (isMasterKeyExploitApplication(context, callerPackageName)) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * CertificateFactory accepts DER or PEM bytes; unparsable input is rethrown unchecked, so
     * callers get no null result to test.
     */
    public static String getCertSubjectDn(byte[] certData) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certData));

            return cert.getSubjectDN().getName();
        } catch (CertificateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves originIntent to the activities that can handle it and pins it to a trusted package.
     * A non-null packageName restricts the search to that package. When several trusted packages
     * match, the last one in resolution order wins, e.g. trusted A then B gives B. Null is
     * returned when none qualify.
     */
    public static Intent getExplicitIntent(Context context, byte[] trustApplicationListData, Intent originIntent, String packageName) {
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(originIntent, 0);
        String verifiedPackageName = null;

        for (ResolveInfo info : resolveInfoList) {
            if (packageName != null && !info.activityInfo.packageName.equals(packageName)) {
                continue;
            }

            Signature[] appSignatures = null;

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.activityInfo.packageName, PackageManager.GET_SIGNATURES);
                appSignatures = packageInfo.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }

            if (isTrustedApplication(trustApplicationListData, info.activityInfo.packageName, appSignatures)) {
                if (isMasterKeyExploitApplication(context, info.activityInfo.packageName)) {
                    continue;
                }

                verifiedPackageName = info.activityInfo.packageName;
            }
        }

        if (verifiedPackageName == null) {
            return null;
        }

        // The intent is cloned so that the caller's original stays implicit and unchanged.
        Intent verifiedIntent = (Intent)originIntent.clone();
        verifiedIntent.setPackage(verifiedPackageName);

        return verifiedIntent;
    }

    private static boolean isMasterKeyExploitApplication(Context context, String packageName) {
        // FIXME: 마스터 키 대응 로직 추가
        return false;
    }

    // 신뢰 어플리케이션 목록 데이터를 이용하여 클라이언트의 신뢰할 만한 어플리케이션 여부를 확인하는 메소드
    private static boolean isTrustedApplication(byte[] trustApplicationListData, String packageName, Signature[] appSignatures) {
        // Builds the Base64 SHA-256 digest of every signing certificate; a package with several
        // signers passes if any one digest appears on its list line.
        List<String> signatureHashList = new ArrayList<String>();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA256");

            for (Signature signature : appSignatures) {
                // MessageDigest.digest resets the instance after each call, so one digest object
                // can be reused across signatures.
                byte[] signatureDigest = md.digest(signature.toByteArray());
                signatureHashList.add(Base64.encodeToString(signatureDigest));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        Scanner scanner = null;

        try {
            // The list is decoded with the platform default charset and read line by line; blank
            // lines and lines starting with "#" are skipped.
            scanner = new Scanner(new String(trustApplicationListData));

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();

                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }

                // The -1 limit keeps trailing empty fields. A line such as "GW-APP;pkg;hash;extra"
                // yields four tokens and any fields after the third are ignored.
                String[] tokens = line.split(";", -1);

                if (tokens.length >= 3 && tokens[0].equals(ELEMENT_APPLICATION_LIST)) {
                    String pkgName = tokens[1];
                    String hash = tokens[2];

                    // Package name and hash must both match on the same line; the same package
                    // listed with a different hash on another line does not count.
                    if (pkgName.equals(packageName) && signatureHashList.contains(hash)) {
                        return true;
                    }
                }
            }
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return false;
    }

    // 신뢰 어플리케이션 목록 서명 검증 메소드
    private static boolean isValidTrustApplicationList(byte[] trustApplicationListData, byte[] sigData, boolean testOrReal) {
        // testOrReal true selects the test key, false the real one, mirroring the server and
        // file-prefix choice in queryTrustedApplicationList.
        String publicKeyString = (testOrReal ? PUBKEY_APPLICATION_LIST_TEST : PUBKEY_APPLICATION_LIST_REAL);
        byte[] signature = null;

        try {
            // The signature file holds Base64 text; if decoding throws IllegalArgumentException
            // the list is simply reported invalid instead of failing.
            signature = Base64.decode(new String(sigData));
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyString)));

            // Verifies SHA256withRSA over the raw list bytes exactly as downloaded or loaded, so
            // any change to the bytes, including line endings, makes verification fail. Crypto
            // setup errors are rethrown unchecked.
            java.security.Signature sig = java.security.Signature.getInstance("SHA256withRSA");
            sig.initVerify(publicKey);
            sig.update(trustApplicationListData);

            return sig.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        }
    }

    // 파일 데이터 읽기
    private static byte[] loadFile(Context context, String fileName) throws IOException {
        // Reads a whole file from app-private storage into memory; a missing file makes
        // openFileInput throw FileNotFoundException, which queryTrustedApplicationList treats as
        // having no cached copy.
        FileInputStream input = null;
        ByteArrayOutputStream baos = null;

        try {
            input = context.openFileInput(fileName);
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int readLen = 0;

            while ((readLen = input.read(buf)) != -1) {
                baos.write(buf, 0, readLen);
            }

            byte[] data = baos.toByteArray();

            input.close();
            baos.close();

            return data;
        } finally {
            if (input != null) {
                input.close();
            }

            if (baos != null) {
                baos.close();
            }
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file of the same name, so each verified download
     * overwrites the previous cache.
     */
    private static void saveFile(Context context, String fileName, byte[] data) throws IOException {
        FileOutputStream output = null;

        try {
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            output.write(data);
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Prints one line shaped as tag|data|key:value|..., e.g. "T|null|name:x|" when there is no
     * data URI and one String extra. Only String and byte[] extras are included, byte arrays as
     * Base64. Other extra types are skipped without adding a separator.
     */
    public static void printIntent(String tag, Intent intent) {
        StringBuilder extraInfo = new StringBuilder();

        extraInfo.append(tag);
        extraInfo.append("|");
        extraInfo.append(intent.getDataString());
        extraInfo.append("|");

        BaseBundle bundle = intent.getExtras();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);

                if (value instanceof String) {
                    extraInfo.append(key);
                    extraInfo.append(":");
                    extraInfo.append((String)value);
                } else if (value instanceof byte[]) {
                    extraInfo.append(key);
                    extraInfo.append(":");
                    extraInfo.append(Base64.encodeToString((byte[])value));
                } else {
                    continue;
                }

                extraInfo.append("|");
            }
        }

        System.out.println(extraInfo.toString());
    }

    //  1. 서버에서 신뢰 어플리케이션 목록 파일과 서명 파일을 다운로드 받는다.
    //  2. 파일이 다운로드 되었다면 서명 파일에 대한 검증을 수행한다.
    //  3. 정상이면 다운로드된 파일을 로컬에 저장하고 신뢰할 만한 어플리케이션 List를 반환한다.
    //  4. 다운로드에 실패했거나 정상이 아니면 로컬 파일에 대해 서명 검증을 수행한다.
    //  5. 정상이면 로컬 파일의 데이터를 반환한다.
    //  6. 다운로드된 데이터와 로컬 파일이 모두 검증에 실패한 경우 예외를 반환한다.
    public static void queryTrustedApplicationList(final Context context, final boolean testOrReal, final OnCompleteListener<byte[]> callback) {
        // The two URLs are passed to execute in list-then-signature order, and onPostExecute
        // relies on that order when it reads index 0 and index 1.
        URL trustApplicationListLocation = null;
        URL trustApplicationListSigLocation = null;

        try {
            if (!testOrReal)
                trustApplicationListLocation = new URL(SERVER_APPLICATION_LIST_REAL + "/" + FILE_APPLICATION_LIST);
            else
                trustApplicationListLocation = new URL(SERVER_APPLICATION_LIST_TEST + "/" + FILE_APPLICATION_LIST);

            if (!testOrReal)
                trustApplicationListSigLocation = new URL(SERVER_APPLICATION_LIST_REAL + "/" + FILE_APPLICATION_LIST_SIG);
            else
                trustApplicationListSigLocation = new URL(SERVER_APPLICATION_LIST_TEST + "/" + FILE_APPLICATION_LIST_SIG);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        // doInBackground runs the network work off the main thread. onPostExecute then verifies,
        // falls back to the cache, saves and invokes the callback on the main thread. The
        // exception field carries the download failure from one to the other.
        AsyncTask<URL, Void, List<byte[]>> task = new AsyncTask<URL, Void, List<byte[]>>() {
            private Exception exception = null;

            private byte[] readResponse(HttpsURLConnection conn) throws IOException {
                byte[] responseData = null;
                InputStream input = null;
                ByteArrayOutputStream output = null;
                byte[] buffer = null;
                int readCount;

                try {
                    buffer = new byte[4096];
                    input = conn.getInputStream();
                    output = new ByteArrayOutputStream();

                    while ((readCount = input.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, readCount);
                    }

                    responseData = output.toByteArray();
                    input.close();
                    output.close();
                } finally {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }
                }

                return responseData;
            }

            @Override
            protected List<byte[]> doInBackground(URL... urls) {
                // Without a network, no connection is attempted and null is returned, which sends
                // onPostExecute straight to the cached files.
                if (!checkNetworkStatus(context)) {
                    exception = new IOException(context.getString(R.string.network_error));

                    return null;
                }

                // Connections are opened one after another; a failure on the first file means the
                // signature is never requested, and null is returned rather than a partial list.
                HttpsURLConnection[] conns = new HttpsURLConnection[urls.length];
                List<byte[]> resultDatas = new ArrayList<byte[]>();

                try {
                    for (int i = 0; i < urls.length; i++) {
                        conns[i] = (HttpsURLConnection)urls[i].openConnection();
                        conns[i].setConnectTimeout(CONNECT_TIMEOUT);
                        conns[i].setReadTimeout(READ_TIMEOUT);
                        conns[i].setUseCaches(false);
                        // A host is accepted only if it is on this fixed list and also passes the
                        // platform's default hostname check.
                        conns[i].setHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostName, SSLSession session) {
                                return (hostName.equalsIgnoreCase("m.client.example")
                                        || hostName.equalsIgnoreCase("edu.client.example")
                                        || hostName.equalsIgnoreCase("www.yessign.or.kr")
                                        || hostName.equalsIgnoreCase("ocsptest.yessign.or.kr"))
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
                            }
                        });

                        // Any status other than 200 is turned into an IOException, so an error
                        // page is never treated as list data.
                        if (conns[i].getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException(context.getString(R.string.http_error) + conns[i].getResponseCode());
                        }

                        resultDatas.add(readResponse(conns[i]));
                    }

                    return resultDatas;
                } catch (IOException e) {
                    exception = new IOException(context.getString(R.string.tal_faild_download) + e.getMessage());

                    return null;
                } finally {
                    // Every connection that was opened is disconnected whether the loop finished
                    // or threw.
                    for (int i = 0; i < conns.length; i++) {
                        if (conns[i] != null) {
                            conns[i].disconnect();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(List<byte[]> resultDatas) {
                byte[] trustApplicationListData = null;
                byte[] trustApplicationListSigData = null;
                // Starts from the download error, if any. If the download succeeded but
                // verification fails, this is replaced with the verification error. Either way, it
                // is the reason reported when the cached pair is also unusable.
                Exception returnException = exception;

                if (resultDatas != null) {
                    trustApplicationListData = resultDatas.get(0);
                    trustApplicationListSigData = resultDatas.get(1);

                    // A downloaded pair that fails verification is discarded entirely, including
                    // resultDatas, so it is neither returned nor written over the cache.
                    if (!isValidTrustApplicationList(trustApplicationListData, trustApplicationListSigData, testOrReal)) {
                        returnException = new IOException(context.getString(R.string.tal_failed_verify));
                        resultDatas = null;
                        trustApplicationListData = null;
                        trustApplicationListSigData = null;
                    }
                }

                // Reached when the download failed or was rejected. The cached pair must both load
                // and verify against the same key, otherwise the earlier failure is reported with
                // null data.
                if (trustApplicationListData == null) {
                    try {
                        trustApplicationListData = loadFile(context, (testOrReal ? FILE_PREFIX_TEST : FILE_PREFIX_REAL) + FILE_APPLICATION_LIST);
                        trustApplicationListSigData = loadFile(context, (testOrReal ? FILE_PREFIX_TEST : FILE_PREFIX_REAL) + FILE_APPLICATION_LIST_SIG);
                    } catch (IOException e) {
                        callback.onComplete(null, returnException);
                        return;
                    }

                    if (!isValidTrustApplicationList(trustApplicationListData, trustApplicationListSigData, testOrReal)) {
                        callback.onComplete(null, returnException);
                        return;
                    }
                }

                // Only a freshly downloaded and verified pair is saved; a save failure is only
                // logged, and the verified data is still delivered.
                if (resultDatas != null) {
                    try {
                        saveFile(context, (testOrReal ? FILE_PREFIX_TEST : FILE_PREFIX_REAL) + FILE_APPLICATION_LIST, resultDatas.get(0));
                        saveFile(context, (testOrReal ? FILE_PREFIX_TEST : FILE_PREFIX_REAL) + FILE_APPLICATION_LIST_SIG, resultDatas.get(1));
                    } catch (IOException e) {
                        XSLog.e(e.getMessage());
                    }
                }

                callback.onComplete(trustApplicationListData, null);
            }
        };

        task.execute(trustApplicationListLocation, trustApplicationListSigLocation);
    }

    /**
     * Returns the entry count recorded in a zip file's end-of-central-directory record. That
     * record is at least 22 bytes long, which is why scanning starts 22 bytes before the end.
     * Multi-byte fields are little-endian, hence reverseBytes after the big-endian readInt.
     */
    private static int readZipFileEntryCount(RandomAccessFile raf) throws IOException {
        long scanOffset = raf.length() - 22;

        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        raf.seek(0);

        final int headerMagic = Integer.reverseBytes(raf.readInt());

        // A file that opens directly with the end record holds no entries, so it is rejected
        // separately from a non-zip file.
        if (headerMagic == 0x06054b50) {
            throw new ZipException("Empty zip archive not supported");
        }

        if (headerMagic != 0x04034b50) {
            throw new ZipException("Not a zip archive");
        }

        // The end record may be followed by a comment of up to 65535 bytes, so the backward scan
        // goes at most 65536 bytes, e.g. a 1000-byte file scans offsets 978 down to 0.
        long stopOffset = scanOffset - 65536;

        if (stopOffset < 0) {
            stopOffset = 0;
        }

        while (true) {
            raf.seek(scanOffset);

            if (Integer.reverseBytes(raf.readInt()) == 0x06054b50) {
                break;
            }

            scanOffset--;

            if (scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }

        // After the 4-byte signature the next 18 bytes hold disk numbers, entry counts and
        // directory size and offset; only the first eight bytes are decoded here.
        byte[] eocdrByte = new byte[18];
        raf.readFully(eocdrByte);

        int numStart = (eocdrByte[0] & 0xff) | (eocdrByte[1] & 0xff) << 8;
        int numTotal = (eocdrByte[2] & 0xff) | (eocdrByte[3] & 0xff) << 8;

        int entryCountStart = (eocdrByte[4] & 0xff) | (eocdrByte[5] & 0xff) << 8;
        int entryCountTotal = (eocdrByte[6] & 0xff) | (eocdrByte[7] & 0xff) << 8;

        // Archives split over several disks are refused: both disk numbers must be 0 and the
        // per-disk count must equal the total count, which is then returned (at most 65535 as a
        // 16-bit field).
        if (entryCountStart != entryCountTotal || numStart != 0 || numTotal != 0) {
            throw new ZipException("Spanned archives not supported");
        }

        return entryCountStart;
    }

}
