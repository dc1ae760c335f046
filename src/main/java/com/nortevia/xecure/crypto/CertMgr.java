/*
 * Wraps CoreWrapper certificate-store calls in a process-wide singleton: password changes, export
 * and import, deletion, tree and policy queries, and owner and password checks, most returning the
 * core's result untouched. String-password overloads convert to bytes, call their byte[] sibling
 * and then hand the temporary arrays to XUtil.resetByteArray. The only shared state is the media
 * ID and subject DN set by exportRawCert and read by the four getExportRaw getters, so
 * exportRawCert must run first. getCertTree queries the media list before every tree read, and
 * hasCertificate goes through it, while the policy ID lookups call the core tree query directly.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XUtil;

import java.util.ArrayList;

public class CertMgr {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it on the
     * unlocked fast path of getInstance.
     */
    private static volatile CertMgr mUniqueCertMgrInstance = null;
    /**
     * Target of the raw export getters. It stays 0, and the subject DN below stays null, until
     * exportRawCert is first called, and every caller of the singleton shares both values.
     */
    private int mMediaID = 0;
    private String mSubjectDN = null;
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CertMgr() {
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists. The
     * second test, inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static CertMgr getInstance() {
        if (mUniqueCertMgrInstance == null) {
            synchronized (CertMgr.class) {
                if (mUniqueCertMgrInstance == null) {
                    mUniqueCertMgrInstance = new CertMgr();
                }
            }
        }

        return mUniqueCertMgrInstance;
    }

    /**
     * Converts both passwords with the platform default charset, delegates to the byte[] overload,
     * and resets the temporary arrays only after that call has returned; a null password throws
     * NullPointerException before the core is reached.
     */
    public int changePassword(int type, String subjectDn, String oldPassword,
                              String newPassword) {
        byte[] oldPasswordByte = oldPassword.getBytes();
        byte[] newPasswordByte = newPassword.getBytes();

        int ret = changePassword(type, subjectDn, oldPasswordByte, newPasswordByte);
        XUtil.resetByteArray(oldPasswordByte, newPasswordByte);

        return ret;
    }

    public int changePassword(int type, String subjectDn, byte[] oldPassword,
                              byte[] newPassword) {
        return CoreWrapper.changeCertPassword(type, subjectDn, oldPassword, newPassword);
    }

    /**
     * The KDF variants take the old password as bytes but the new password as a String, along with
     * a PBKDF mechanism name; this one also passes the issuer RDN.
     */
    public int changePassword(int type, String subjectDn,
                              String issuerRdn, byte[] oldPassword, String newPassword,
                              String pbkdfMech) {
        return CoreWrapper.changeCertPasswordWithIssuerRDNWithKDF(type, subjectDn,
                issuerRdn, oldPassword, newPassword, pbkdfMech);
    }

    public int changePassword(int type, String subjectDn,
                              byte[] oldPassword, String newPassword,
                              String pbkdfMech) {
        return CoreWrapper.changeCertPasswordWithKDF(type, subjectDn,
                oldPassword, newPassword, pbkdfMech);
    }

    public int checkValidCertPair(int type, String issuerDn) {
        return CoreWrapper.checkValidCertPair(type, issuerDn);
    }

    public int clearCachedData(String infoCode, int option) {
        return CoreWrapper.clearCachedData(infoCode, option);
    }

    public int deleteCertificate(int type, int option,
                                 String subjectDn, String issuerDn) {
        return CoreWrapper.deleteCertificate(type, option, subjectDn, issuerDn);
    }

    public int deleteCertificateWithSubjectDN(int type, int option, String subjectDn) {
        return CoreWrapper.deleteCertificateWithSubjectDN(type, option, subjectDn);
    }

    /**
     * Follows the same convert, delegate, reset order as changePassword, with the export directory
     * passed through unchanged.
     */
    public int exportCert(int type, String subjectDn, String oldPassword,
                          String newPassword, String exportdir){
        byte[] oldPasswordByte = oldPassword.getBytes();
        byte[] newPasswordByte = newPassword.getBytes();

        int ret = exportCert(type, subjectDn, oldPasswordByte, newPasswordByte, exportdir);

        XUtil.resetByteArray(oldPasswordByte, newPasswordByte);

        return ret;
    }

    public int exportCert(int type, String subjectDn, byte[] oldPassword,
                          byte[] newPassword, String exportdir) {
        return CoreWrapper.exportCert(type, subjectDn, oldPassword, newPassword, exportdir);
    }

    /**
     * KDF export takes only the old password, and adds issuer DN and RDN where the other overload
     * takes a new password.
     */
    public int exportCert(int type, String subjectDn, byte[] oldPassword, String issuerDn,
                          final String issuerRdn, String exportdir) {
        return CoreWrapper.exportCertWithKDF(type, subjectDn, oldPassword, issuerDn,
                issuerRdn, exportdir);
    }

    /**
     * Performs no export itself: it records the media ID and subject DN for the getExportRaw
     * getters and always returns 0. Calls from different threads overwrite each other's values
     * because the fields live on the shared singleton.
     */
    public int exportRawCert(int mediaID, String subjectDN){
        mMediaID = mediaID;
        mSubjectDN = subjectDN;
        return 0;
    }
    /**
     * Reads whatever media ID and subject DN the latest exportRawCert stored; the same holds for
     * the three getters below.
     */
    public byte[] getExportRawSignCert(){
        return CoreWrapper.getExportRawSignCert(mMediaID, mSubjectDN);
    }
    public byte[] getExportRawSignKey(){
        return CoreWrapper.getExportRawSignKey(mMediaID, mSubjectDN);
    }
    public byte[] getExportRawKmCert(){
        return CoreWrapper.getExportRawKmCert(mMediaID, mSubjectDN);
    }
    public byte[] getExportRawKmKey(){
        return CoreWrapper.getExportRawKmKey(mMediaID, mSubjectDN);
    }

    /**
     * The getMediaList result is not used; the returned tree string comes only from the core tree
     * query.
     */
    public String getCertTree(int type, int attr, int search1,
                              int search2, String alt1, String alt2) {
        // query the media list before reading the certificate tree
        getMediaList(100, 0, 1);

        return CoreWrapper.getCertTree(type, attr, search1, search2, alt1, alt2);
    }

    public String getMediaList(int media_type, int flag, int err) {
        return CoreWrapper.getMediaList(media_type, flag, err);
    }

    /**
     * Queries the core tree directly with fixed attribute and search selectors plus both DNs, so
     * unlike getCertTree here no media list query precedes it; the option argument is not passed
     * on.
     */
    public String getPolicyID(int type, int option, String subjectDn, String issuerDn) {
        String ret = CoreWrapper.getCertTree(type, 2, 24, 5, subjectDn, issuerDn);

        // Parses the tree with selector 3 and takes the first entry's value at index 1; an empty
        // parse result yields null rather than an exception.
        ArrayList<XDetailData> datas = XDetailDataParser.parse(ret, 3);
        if (datas.isEmpty()) {
            return null;
        }

        return datas.get(0).getValue(1);
    }

    /**
     * Same lookup as getPolicyID but keyed by subject DN alone, using a different search selector
     * and null as the second condition.
     */
    public String getPolicyIDWithSubjectDN(int type, int option, String subjectDn) {
        String ret = CoreWrapper.getCertTree(type, 2, 14, 5, subjectDn, null);

        ArrayList<XDetailData> datas = XDetailDataParser.parse(ret, 3);
        if (datas.isEmpty()) {
            return null;
        }

        return datas.get(0).getValue(1);
    }

    /**
     * This method takes err first, but the core call takes infoCode first, so the two are swapped
     * on the way through.
     */
    public int hasCachedData(long err, String infoCode) {
        return CoreWrapper.hasCachedData(infoCode, err);
    }

    /**
     * Returns true when the tree query gives back a non-null, non-empty string and false
     * otherwise; option is used as the tree type.
     */
    public boolean hasCertificate(String subject_dn, int option) {
        boolean bRet = false;

        int option_attr = 0;
        // Starts as an empty string rather than null, so the trim() below cannot throw when no
        // subject DN is given.
        String alt_condition1 = "";
        String alt_condition2 = null;

        // The emptiness test runs before trimming. For a subject_dn of three spaces the selector
        // becomes 14, yet the condition sent is the trimmed empty string. With a null or empty DN
        // the selector stays 0.
        if (subject_dn != null && !"".equals(subject_dn)) {
            option_attr = 14;
            alt_condition1 = subject_dn;
            alt_condition2 = null;
        }

        // Goes through this class's getCertTree, so the media list query runs first.
        String tree = getCertTree(option, 2,
                option_attr, 0, alt_condition1.trim(), alt_condition2);

        if (tree != null && !"".equals(tree)) {
            bRet = true;
        }

        return bRet;
    }

    public int importCert(int type, String hash_dn,
                          String issuerDn, String ra, String filepath,
                          String productInfo, String status, String option) {
        return CoreWrapper.importCert(type, hash_dn, issuerDn, ra, filepath, productInfo, status, option);
    }

    /**
     * KDF import inserts the password right after type and replaces the trailing option argument
     * with a PBKDF mechanism name.
     */
    public int importCert(int type, byte[] password, String hash_dn,
                          String issuerDn, String ra, String filepath,
                          String productInfo, String status, String pbkdfMech) {
        return CoreWrapper.importCertWithKDF(type, password, hash_dn,
                issuerDn, ra, filepath, productInfo, status, pbkdfMech);
    }

    /**
     * Unlike the other import calls, this returns a String from the core rather than an int
     * status, and takes its passwords as Strings.
     */
    public String importCertSubjectDN(int type, String password, String password2,
                                      String dbPath, String status) {
        return CoreWrapper.importCertSubjectDN(type, password, password2, dbPath, status);
    }

    public int importCertificateWithDer(int type, String path,
                                        String selected_cn, String selected_unit, String keyStroke,
                                        String password, int wipe) {
        return CoreWrapper.importCertificateWithDer(type, path, selected_cn,
                selected_unit, keyStroke, password, wipe);
    }

    /**
     * The KDF variant of DER import takes the password as bytes and a numeric RC2 switch instead
     * of the CN, unit, keystroke and wipe arguments of the overload above.
     */
    public int importCertificateWithDer(int type, byte[] password, String strTraceNum,
                                        String strHashDn, String strRootDn, String strInfocode,
                                        String strPath, int enableRC2) {
        return CoreWrapper.importCertificateWithDerWithKDF(type, password, strTraceNum,
                strHashDn, strRootDn, strInfocode, strPath, enableRC2);
    }

    public int putCACert(int type, String issuerDn, String certPath) {
        return CoreWrapper.putCACert(type, issuerDn, certPath);
    }

    public int setIssuerConvertTable(String fromDn, String toDn, String certPath,
                                     int type) {
        return CoreWrapper.setIssuerConvertTable(fromDn, toDn, certPath, type);
    }

    public int verifyCert(int option1, int option2, String certPath, int amount) {
        return CoreWrapper.verifyCert(option1, option2, certPath, amount);
    }

    /**
     * Both the password and the local origin are converted to bytes, checked through the byte[]
     * overload, then reset after the check returns.
     */
    public int verifyCertOwner(int type, int media, String subjectDn, String password,
                               String localOrigin) {
        byte[] passwordByte = password.getBytes();
        byte[] localOriginByte = localOrigin.getBytes();

        int ret = verifyCertOwner(type, media, subjectDn, passwordByte, localOriginByte);

        XUtil.resetByteArray(passwordByte, localOriginByte);

        return ret;
    }

    public int verifyCertOwner(int type, int media, String subjectDn, byte[] password,
                               byte[] localOrigin) {
        return CoreWrapper.verifyCertOwner(type, media, subjectDn, password, localOrigin);
    }

    /**
     * KDF owner check keyed by subject and issuer DN; the algorithm name and certificate are
     * passed as Strings beside the byte password.
     */
    public int verifyCertOwner(int type, String subjectDn, String issuerDn,
                               byte[] password, String alg, String cert) {
        return CoreWrapper.verifyCertOwnerWithIssuerRDNWithKDF(type, subjectDn, issuerDn,
                password, alg, cert);
    }

    public int verifyCertOwner(int type, String subjectDn, byte[] password,
                               String alg, String cert) {
        return CoreWrapper.verifyCertOwnerWithKDF(type, subjectDn, password, alg, cert);
    }

    /**
     * Uses the same convert, delegate, reset order as verifyCertOwner, but is routed to the core's
     * origin check.
     */
    public int verifyCertOwnerOrigin(int type, int media, String subjectDn, String password,
                                    String localOrigin) {
        byte[] passwordByte = password.getBytes();
        byte[] localOriginByte = localOrigin.getBytes();

        int ret = verifyCertOwnerOrigin(type, media, subjectDn, passwordByte, localOriginByte);

        XUtil.resetByteArray(passwordByte, localOriginByte);

        return ret;
    }

    public int verifyCertOwnerOrigin(int type, int media, String subjectDn, byte[] password,
                                     byte[] localOrigin) {
        return CoreWrapper.verifyCertOwnerOrigin(type, media, subjectDn, password, localOrigin);
    }

    public int verifyCertOwnerOrigin(int type, String subjectDn, String issuerDn,
                                     byte[] password, String alg, String cert) {
        return CoreWrapper.verifyCertOwnerOriginWithIssuerRDNWithKDF(type, subjectDn, issuerDn,
                password, alg, cert);
    }

    public int verifyCertOwnerOrigin(int type, String subjectDn, byte[] password,
                                     String alg, String cert) {
        return CoreWrapper.verifyCertOwnerOriginWithKDF(type, subjectDn, password, alg, cert);
    }

    /**
     * Converts with the default charset, checks through the byte[] overload and resets the
     * temporary array afterwards; the core's result code is returned unchanged.
     */
    public int verifyPassword(int type, int media, String subjectDn, String password) {
        byte[] passwordByte = password.getBytes();
        int ret = verifyPassword(type, media, subjectDn, passwordByte);
        XUtil.resetByteArray(passwordByte);
        return ret;
    }

    public int verifyPassword(int type, int media, String subjectDn, byte[] password) {
        return CoreWrapper.verifyPassword(type, media, subjectDn, password);
    }

    public int verifyPassword(int type, String subjectDn, String issuerDn,
                              byte[] password, String cert) {
        return CoreWrapper.verifyPasswordWithIssuerRDNWithKDF(type, subjectDn,
                issuerDn, password, cert);
    }

    public int verifyPassword(int type, String subjectDn, byte[] password,
                              String cert) {
        return CoreWrapper.verifyPasswordWithKDF(type, subjectDn, password, cert);
    }

    /**
     * Same pattern as verifyPassword, routed to the origin password check.
     */
    public int verifyPasswordOrigin(int type, int media, String subjectDn, String password) {
        byte[] passwordByte = password.getBytes();
        int ret = verifyPasswordOrigin(type, media, subjectDn, passwordByte);
        XUtil.resetByteArray(passwordByte);
        return ret;
    }

    public int verifyPasswordOrigin(int type, int media, String subjectDn, byte[] password) {
        return CoreWrapper.verifyPasswordOrigin(type, media, subjectDn, password);
    }

    public int verifyPasswordOrigin(int type, String subjectDn, String issuerDn,
                                    byte[] password, String cert) {
        return CoreWrapper.verifyPasswordOriginWithIssuerRDNWithKDF(type, subjectDn,
                issuerDn, password, cert);
    }

    public int verifyPasswordOrigin(int type, String subjectDn, byte[] password,
                                    String cert) {
        return CoreWrapper.verifyPasswordOriginWithKDF(type, subjectDn, password, cert);
    }

    /**
     * Returns the core's String result directly, with no parsing.
     */
    public String verifyRootCaCert(int type, int term, String cert) {
        return CoreWrapper.verifyRootCaCert(type, term, cert);
    }
}
