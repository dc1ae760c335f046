/*
 * Holds the split fields of one record together with its kind and media, and maps field positions
 * to Korean labels chosen by kind. Reads are bounds-checked, so a short record gives empty
 * strings.
 */
package com.nortevia.xecure.util;

/**
 * One record of a core list (tab-separated fields). Certificate records (kinds 0 and 3, the
 * CertMenuType kinds) share one layout: [0] status (0 valid, 1 expires within 30 days, 2 expired),
 * [1] policy OID, [2] subject DN, [3] valid to, [4] issuer DN, [5] valid from, [6] serial (hex),
 * [7] subject DN. Kind 4 (USIM): [2] subject, [5] valid to, [6] issuer. Kind 1 (session list):
 * gateway, session, user. Kind 2 (session detail): gateway, session, user, server certificate.
 */
public class XDetailData {
    private static final String[] CERT_KEYS = {"상태", "정책", "사용자", "만료일", "발급자", "발급일", "일련번호", "주체"};
    private static final String[] USIM_KEYS = {"상태", "정책", "사용자", "발급일", "일련번호", "만료일", "발급자", "주체"};
    private static final String[] SESSION_KEYS = {"접속 주소", "세션", "사용자", "서버 인증서"};

    private final String[] values;
    private final int kind;
    private int mediaID;

    public XDetailData(String[] values, int kind) {
        this.values = values == null ? new String[0] : values;
        this.kind = kind;
    }

    XDetailData(String[] values, int kind, int mediaID) {
        this(values, kind);
        this.mediaID = mediaID;
    }

    /**
     * An index out of range gives "", as does any index on a null record; getValue(9) on an
     * 8-field record is empty.
     */
    public String getValue(int i) { return i >= 0 && i < values.length ? values[i] : ""; }

    public String getKeyText(int i) {
        // Kinds 1 and 2 share the session labels, kind 4 uses the USIM labels, and every other
        // kind falls back to the certificate labels.
        String[] keys = kind == 1 || kind == 2 ? SESSION_KEYS : kind == 4 ? USIM_KEYS : CERT_KEYS;
        return i >= 0 && i < keys.length ? keys[i] : "";
    }

    /**
     * Returns the held array itself, so changing it changes this record.
     */
    public String[] getValueArray() { return values; }

    public int getMediaID() { return mediaID; }

    public int getDataType() { return kind; }
}
