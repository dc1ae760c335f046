/*
 * Forwards CMP-style certificate lifecycle operations (revocation, reissue, renewal and request)
 * to static CoreWrapper entry points and returns their int result unchanged. Each operation has
 * several overloads. String-password variants turn the password into bytes and call the byte[]
 * variant. Variants taking a CA algorithm, issuer RDN or PBKDF mechanism name pick the matching
 * KDF or issuer-RDN core call. No state is read or written between calls, so the overloads can be
 * called in any order.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class CMPMgr {
    private XCoreUtil mCoreUtil = new XCoreUtil();


    /**
     * Converts the password with String.getBytes(), which uses the platform default charset, then
     * delegates to the byte[] overload below; a null password throws NullPointerException before
     * any core call is made.
     */
    public int RevokeCertificate(int type, String subject_dn, String issuer_dn, int symmetric, int pbkdf,
                                 int pbkdfCount, int pbkdfSaltLen, String password) {
        byte[] passbyte = password.getBytes();
        int ret = RevokeCertificate(type, subject_dn, issuer_dn, symmetric, pbkdf,
                pbkdfCount, pbkdfSaltLen, passbyte);
        return ret;
    }

    /**
     * Plain revocation path; the caller's byte array is passed straight through, so the caller
     * keeps the array and its contents afterwards.
     */
    public int RevokeCertificate(int type, String subject_dn, String issuer_dn, int symmetric, int pbkdf,
                                 int pbkdfCount, int pbkdfSaltLen, byte[] password) {
        return CoreWrapper.revokeCertificate(type, subject_dn, issuer_dn, symmetric, pbkdf,
                pbkdfCount, pbkdfSaltLen, password);
    }

    /**
     * Adding a CA algorithm name switches the call to the KDF variant of revocation; all other
     * arguments keep the order of the plain overload.
     */
    public int RevokeCertificate(int type, String subject_dn, String issuer_dn, int symmetric, int pbkdf,
                                 int pbkdfCount, int pbkdfSaltLen, byte[] password,
                                 final String caAlgorithm) {
        return CoreWrapper.revokeCertificateWithKDF(type, subject_dn, issuer_dn, symmetric, pbkdf,
                pbkdfCount, pbkdfSaltLen, password, caAlgorithm);
    }

    /**
     * Issuer RDN is inserted between issuer DN and the symmetric flag. Because both are Strings, a
     * call written for another overload with its arguments shifted by one still compiles.
     */
    public int RevokeCertificate(int type, String subject_dn, String issuer_dn, String issuer_rdn, int symmetric,
                                 int pbkdf, int pbkdfCount, int pbkdfSaltLen, byte[] password,
                                 final String caAlgorithm) {
        return CoreWrapper.revokeCertificateWithIssuerRDNWithKDF(type, subject_dn, issuer_dn,
                issuer_rdn, symmetric, pbkdf, pbkdfCount, pbkdfSaltLen, password, caAlgorithm);
    }

    /**
     * Reissue takes no symmetric or iteration parameters, only the PBKDF selector, issuer DN and
     * RDN, user type and password.
     */
    public int reissueCertificate(int type, String subjectDn,
                                  int pbkdf, String issuerDn,
                                  String issuerRdn, int userType,
                                  byte[] password) {
        return CoreWrapper.reissueCertificate(type, subjectDn, pbkdf, issuerDn,
                issuerRdn, userType, password);
    }

    /**
     * Same argument list as the plain reissue plus a trailing CA algorithm name, which routes the
     * request to the KDF core entry point.
     */
    public int reissueCertificate(int type, String subjectDn,
                                  int pbkdf, String issuerDn, String issuerRdn,
                                  int userType, byte[] password,
                                  String caAlgorithm) {
        return CoreWrapper.reissueCertificateWithKDF(type, subjectDn, pbkdf, issuerDn,
                issuerRdn, userType, password, caAlgorithm);
    }

    /**
     * Both passwords are converted with the platform default charset and handed to the byte[]
     * overload, so either being null throws NullPointerException.
     */
    public int renewCertificateEx(int type, String subjectDN,
                                  String issuerDn, int oldPbkdf,
                                  int newPbkdf, String oldPassword,
                                  String newPassword, int userType) {
        int ret = renewCertificateEx(type, subjectDN, issuerDn, oldPbkdf,
                newPbkdf, oldPassword.getBytes(), newPassword.getBytes(), userType);
        return ret;
    }

    /**
     * Unlike the byte[] overload, this one takes no new password; it sends a PBKDF mechanism name
     * and a CA algorithm name to the KDF renewal call instead.
     */
    public int renewCertificateEx(int type, String subjectDN,
                                  String issuerDn, int oldPbkdf,
                                  int newPbkdf, byte[] oldPassword,
                                  String pbkdfMech, String caAlgorithm,
                                  int userType) {
        return CoreWrapper.renewCertificateWithKDF(type, subjectDN, issuerDn, oldPbkdf,
                newPbkdf, oldPassword, pbkdfMech, caAlgorithm, userType);
    }

    public int renewCertificateEx(int type, String subjectDN,
                                  String issuerDn, int oldPbkdf,
                                  int newPbkdf, byte[] oldPassword,
                                  byte[] newPassword, int userType) {
        return CoreWrapper.renewCertificate(type, subjectDN, issuerDn, oldPbkdf,
                newPbkdf, oldPassword, newPassword, userType);
    }

    /**
     * Issuer RDN variant of the KDF renewal; the argument order matches the core call one for one.
     */
    public int renewCertificateEx(int type, String subjectDN, String issuerDn,
                                  String issuerRdn, int oldPbkdf, int newPbkdf,
                                  byte[] oldPassword, String pbkdfMech, String caAlgorithm,
                                  int userType) {
        return CoreWrapper.renewCertificateWithIssuerRDNWithKDF(type, subjectDN, issuerDn, issuerRdn,
                oldPbkdf, newPbkdf, oldPassword, pbkdfMech, caAlgorithm, userType);
    }

    /**
     * Converts the password, delegates to the byte[] overload, and only after the request returns
     * passes the temporary array to XUtil.resetByteArray, so the core call sees the full password;
     * the caller's String is left untouched.
     */
    public int requestCertificateEx(int type, String subjectDN,
                                    int pbkdfAlg, String issuerDN,
                                    String issuerRdn, int userType,
                                    String password, int useRc2,
                                    String pbkdfMech, String caAlgorithm) {
        byte[] passwordbyte = password.getBytes();
        int ret = requestCertificateEx(type, subjectDN, pbkdfAlg, issuerDN, issuerRdn, userType, passwordbyte, useRc2,
                pbkdfMech, caAlgorithm);
        XUtil.resetByteArray(passwordbyte);
        return ret;
    }

    public int requestCertificateEx(int type, String subjectDN,
                                    int pbkdfAlg, String issuerDN,
                                    String issuerRdn, int userType,
                                    byte[] password, int useRc2,
                                    String pbkdfMech, String caAlgorithm) {
        return CoreWrapper.requestCertificate(type, subjectDN, pbkdfAlg, issuerDN,
                issuerRdn, userType, password, useRc2, pbkdfMech, caAlgorithm);
    }

    /**
     * Carries two PBKDF mechanism strings, one before and one after useRc2, and forwards both in
     * the same positions to the KDF request call.
     */
    public int requestCertificateEx(int type, String subjectDN,
                                    int pbkdf, String issuerDN,
                                    String issuerRdn, int userType,
                                    byte[] password, String pbkdfMech,
                                    int useRc2, String pbkdfMech2,
                                    String caAlgorithm) {
        return CoreWrapper.requestCertificateWithKDF(type, subjectDN, pbkdf,
                issuerDN, issuerRdn, userType, password, pbkdfMech, useRc2,
                pbkdfMech2, caAlgorithm);
    }
}
