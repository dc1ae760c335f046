/*
 * Forwards PFX export and import, certificate retrieval, reissue, request and PFX signing to
 * CoreWrapper. Methods whose data the core hands back through out-parameters allocate one-element
 * String arrays, pass them in and read element 0 afterwards. No state is kept between calls.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;

public class CloudCertMgr {

    private XCoreUtil mCoreUtil = new XCoreUtil();


    public String exportCertWithPFX(int mediaType, String subjectDN,
                                    String filePath, String phrase, byte[] password) {
        return CoreWrapper.exportCertWithPFX(mediaType, subjectDN, filePath, phrase, password);
    }

    public String exportCertWithPfxKDF(int mediaType, String subjectDN,
                                       String filePath, String phrase, byte[] password, String pbkdfMech) {
        return CoreWrapper.exportCertWithPfxKDF(mediaType, subjectDN, filePath, phrase, password, pbkdfMech);
    }

    public String getCertificate(int mediaType, String subjectDN, String certType, String pbkdfMech) {
        return CoreWrapper.getCertificate(mediaType, subjectDN, certType, pbkdfMech);
    }

    public int importCertWithPFX(final int mediaType, final byte[] password, final String certPath) {
        return CoreWrapper.importCertWithPFX(mediaType, password, certPath);
    }

    public int importCertWithPfxKDF(final int mediaType, final byte[] password,
                                    final String certPath, final String pbkdfMech) {
        return CoreWrapper.importCertWithPfxKDF(mediaType, password, certPath, pbkdfMech);
    }

    /**
     * cert and key are one-element out-parameters for the core call. The returned two-element
     * array is never null. On a return code of 0 it holds cert then key; on any other code both
     * slots stay null, so callers must test the elements, not the array.
     */
    public String[] reissueCertWithIssuerDN(int type, String subjectDn,
                                            int pbkdfAlg, String issuerDn,
                                            String issuerRdn, int userType,
                                            byte[] password) {
        String [] reData = new String[2];
        String[] cert = new String[1];
        String[] key = new String[1];

        if (CoreWrapper.reissueCertWithIssuerDN(type, subjectDn, pbkdfAlg, issuerDn, issuerRdn, userType, password,
                cert, key) == 0) {
            reData[0] = cert[0];
            reData[1] = key[0];
        }

        return reData;
    }

    /**
     * Same out-parameter scheme as reissueCertWithIssuerDN with a PBKDF mechanism name added; a
     * non-zero core result again leaves both returned slots null.
     */
    public String[] reissueCertWithIssuerDnKDF(int type, String subjectDn, int pbkdfAlg,
                                               String issuerDn, String issuerRdn,
                                               int userType, byte[] password,
                                               String pbkdfMech) {
        String [] reData = new String[2];
        String[] cert = new String[1];
        String[] key = new String[1];

        if (CoreWrapper.reissueCertWithIssuerDnKDF(type, subjectDn, pbkdfAlg, issuerDn, issuerRdn, userType,
                password, pbkdfMech, cert, key) == 0) {
            reData[0] = cert[0];
            reData[1] = key[0];
        }

        return reData;
    }

    /**
     * Returns the core's String directly; requestData is the last argument on both sides.
     */
    public String requestCertWithSubjectDN(int type, String idn,
                                           int pbkdfAlg, String issuerDN,
                                           String issuerRdn, int userType,
                                            byte[] password, int useRc2,
                                           String pbkdfMech, String requestData) {
        return CoreWrapper.requestCertWithSubjectDN(type, idn, pbkdfAlg, issuerDN, issuerRdn, userType,
                password, useRc2, pbkdfMech, requestData);
    }

    /**
     * Two PBKDF mechanism names are forwarded in the same positions, one before and one after
     * useRc2.
     */
    public String requestCertWithSubjectDnKDF(int type, String idn,
                                              int pbkdfAlg, String issuerDN,
                                              String issuerRdn, int userType,
                                              byte[] password, String pbkdfMech,
                                              int useRc2, String pbkdfMech2,
                                              String requestData) {
        return CoreWrapper.requestCertWithSubjectDnKDF(type, idn, pbkdfAlg, issuerDN, issuerRdn, userType, password,
                pbkdfMech, useRc2, pbkdfMech2, requestData);
    }

    /**
     * The core's return code is ignored; the result is whatever the call wrote into output[0], or
     * null if it wrote nothing.
     */
    public String signDataWithPFX(String subject_dn, String filename,
                                  byte[] passwd, int type, int hash,
                                  String signOptions) {
        String[] output = new String[1];
        // A null or zero-length password is replaced by a one-byte array holding 0, so the core
        // never receives null or an empty array; for example, passwd = new byte[0] becomes {0}.
        passwd = (passwd == null || passwd.length == 0) ? new byte[]{0} : passwd;
        CoreWrapper.signDataWithPFX(subject_dn, filename, passwd, output, type, hash, signOptions);

        return output[0];
    }


    /**
     * Same password substitution and out-parameter handling as signDataWithPFX, with a PBKDF
     * mechanism name passed before the output slot.
     */
    public String signDataWithPfxKDF(String subject_dn, String filename,
                                     byte[] passwd, String pbkdfMech,
                                     int type, int hash, String signOptions) {
        String[] output = new String[1];
        passwd = (passwd == null || passwd.length == 0) ? new byte[]{0} : passwd;
        CoreWrapper.signDataWithPfxKDF(subject_dn, filename, passwd, pbkdfMech, output,
                type, hash, signOptions);

        return output[0];
    }
}
