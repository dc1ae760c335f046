/*
 * Verifies a root CA certificate named by the subject RDN passed in the launching intent. The
 * screen shows that RDN together with the message the certificate manager returns. The check runs
 * once, synchronously, in onCreate, before the text views are filled.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;

/**
 * 루트 인증서 검증 화면
 */
public class XecureSmartVerifyRoot extends Activity {
    /**
     * Intent extra key for the subject RDN; a missing extra gives null, which is passed unchanged
     * to the verify call.
     */
    public static final String mSubjectRDNKey = "verify_root_cert_subject_rdn_key";

    /**
     * 루트 인증서를 검증하고 결과 메시지를 돌려줌
     */
    private String verifyRootCert(String subjectRDN) {
        String errMsg;
        errMsg = CertMgr.getInstance().verifyRootCaCert(1, 14, subjectRDN);
        return errMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_root_cert_info);

        Intent intent = getIntent();
        String subjectRDN = intent.getStringExtra(mSubjectRDNKey);

        String errMsg = verifyRootCert(subjectRDN);

        TextView v = (TextView) findViewById(R.id.cert_dn_view);
        v.setText(subjectRDN);

        v = (TextView) findViewById(R.id.error_message_view);
        v.setText(errMsg);
    }
}
