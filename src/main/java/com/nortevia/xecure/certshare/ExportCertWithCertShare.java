package com.nortevia.xecure.certshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecurecertshare.client.XCSCertificate;
import com.nortevia.xecurecertshare.client.XCSMobileUpload;

/**
 * Uploads the chosen certificate to the certificate-share relay and shows the auth code that the
 * user types on the PC. The password window starts it with the media, the certificate record and
 * the password (plain, or keypad-encrypted random/data); the result goes back under
 * TBrowser.mOperationResultKey (22 exported, 23 failed, 24 cancelled, 25 no auth code).
 */
public class ExportCertWithCertShare extends Activity {
	private String mAuthCode;
	private int mResult = TBrowser.mResultForExportCertByXCSCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		int mediaID = in.getIntExtra("export_cert_media_id_key", 1401);
		XDetailData data = new XDetailData(in.getStringArrayExtra("export_cert_selected_cert_data_key"), 3);
		String subject = data.getValue(2);
		CertMgr cm = CertMgr.getInstance();
		int check;
		if (EnvironmentConfig.mXecureKeypadEncryptionUsage && in.hasExtra("sign_cert_password_encrypted_data_key"))
			check = cm.verifyPassword(mediaID, subject, in.getByteArrayExtra("sign_cert_password_random_value_key"),
					in.getStringExtra("sign_cert_password_encrypted_data_key"));
		else
			check = cm.verifyPassword(mediaID, 14, subject, in.getByteArrayExtra("export_cert_selected_cert_password_key"));

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		Runnable show = () -> text.setText(mResult == TBrowser.mResultForExportCertByXCSOK
				? "PC에서 아래 인증번호를 입력하세요.\n\n" + mAuthCode : "인증서를 내보내지 못했습니다.");
		if (check != 0 || cm.exportRawCert(mediaID, subject) != 0) {
			mResult = TBrowser.mResultForExportCertByXCSFail;
			show.run();
		} else {
			// The upload goes over the network, so it runs off the main thread; the code shows when it is back.
			new Thread(() -> {
				XCSMobileUpload upload = new XCSMobileUpload("");
				try {
					XCSCertificate cert = new XCSCertificate();
					cert.initialize(cm.getExportRawSignCert(), cm.getExportRawSignKey(), cm.getExportRawKmCert(), cm.getExportRawKmKey());
					if (upload.exportCertificate(cert) == 0) {
						mAuthCode = upload.getAuthenticateCode();
						mResult = mAuthCode == null ? TBrowser.mResultForExportCertByXCSCreateCNumFail : TBrowser.mResultForExportCertByXCSOK;
					} else {
						mResult = TBrowser.mResultForExportCertByXCSFail;
					}
				} catch (Exception e) {
					mResult = TBrowser.mResultForExportCertByXCSFail;
				} finally {
					upload.releaseObject();
				}
				runOnUiThread(show);
			}).start();
		}
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> finish());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 64, 32, 32);
		root.addView(text);
		root.addView(ok);
		setContentView(root);
	}

	@Override
	public void finish() {
		Intent result = new Intent();
		result.putExtra(TBrowser.mOperationResultKey, mResult);
		result.putExtra("xecure_certshare_auth_code", mAuthCode);
		setResult(RESULT_OK, result);
		super.finish();
	}
}
