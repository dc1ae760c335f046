/*
 * Imports a certificate by an auth code. A tap reads the code, runs importByCode on a new thread
 * and shows the outcome on the UI thread. importByCode downloads the certificate parts and writes
 * each part that is present to a scratch folder in the cache dir. It then hands their paths to
 * CertMgr for mediaId and empties the folder afterwards.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecurecertshare.client.XCSCertificate;
import com.nortevia.xecurecertshare.client.XCSMobileDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.or.alvivik.openauth.R;

import app.common.Logger;
import app.common.PopupDialog;
import config.AppConfig;

/**
 * 인증서 가져오기 탭: 내보낸 기기에 표시된 인증번호로 인증서 공유 서버에서 인증서를 받아 저장한다.
 */
public class CertManagerImport extends Activity {

	static final String TAG = "CertManagerImport";

	/** Same media choice as the other tabs: 101 for SD card only, 1401 for app data only. */
	int mediaId = XecureSmart.mDefaultMediaID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f03_cert_activity_cert_manager_import);

		// The SD-card flag is checked first, so it wins when both flags are set; with neither set,
		// the library default stays.
		if (EnvironmentConfig.mSDCardOnlyUse)
			mediaId = 101;
		else if (EnvironmentConfig.mAppDataOnlyUse)
			mediaId = 1401;

		findViewById(R.id.cert_import_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so a code of only spaces counts as empty and
				// shows the hint instead of starting a download.
				final String code = ((EditText) findViewById(R.id.cert_import_code)).getText().toString().trim();
				if (code.length() == 0) {
					new PopupDialog(CertManagerImport.this).createPopup(getString(R.string.cert_import_hint));
					return;
				}
				// The network work runs off the UI thread, and the dialog is built back on the UI
				// thread through runOnUiThread. Each tap starts its own import thread.
				new Thread(new Runnable() {
					public void run() {
						final int result = importByCode(code);
						runOnUiThread(new Runnable() {
							public void run() {
								// Only 0 counts as success; -1 or any other code from importCert
								// shows the failure text.
								new PopupDialog(CertManagerImport.this).createPopup(getString(
										result == 0 ? R.string.cert_import_done : R.string.cert_import_fail));
							}
						});
					}
				}).start();
			}
		});
	}

	/** Downloads the certificate for the auth code and stores it on mediaId; 0 on success. */
	int importByCode(String code) {
		// The finally block empties this folder on every path, including the early return when no
		// certificate came back.
		File dir = new File(getCacheDir(), "certimport");
		try {
			XCSMobileDownload download = new XCSMobileDownload("");
			download.setURLExtension(AppConfig.getCertShareUrl());
			download.setAuthenticateCode(code);
			XCSCertificate certificate = download.getCertificate();
			download.releaseObject();
			if (certificate == null)
				return -1;

			dir.mkdirs();
			// write gives null for a part the certificate lacks. For example, a certificate with
			// no KM pair reaches importCert with null kmCert and kmKey paths.
			String signCert = write(dir, "SignCert.der", certificate.getSignCert());
			String signKey = write(dir, "SignPri.key", certificate.getSignKey());
			String kmCert = write(dir, "KmSignCert.der", certificate.getKmCert());
			String kmKey = write(dir, "KmSignPri.key", certificate.getKmKey());
			return CertMgr.getInstance().importCert(mediaId, null, null, null, signCert, signKey, kmCert, kmKey);
		} catch (Exception e) {
			// Any exception from the download, the file writes or the import becomes -1, the same
			// code as a missing certificate.
			Logger.error(TAG, "import failed: " + e);
			return -1;
		} finally {
			File[] files = dir.listFiles();
			// listFiles is null when the folder was never made, for example when the download
			// threw before mkdirs. Only the files are removed; the folder stays.
			if (files != null)
				for (File f : files)
					f.delete();
		}
	}

	/**
	 * Returns null without touching the disk when data is null. The stream is closed even when the
	 * write fails, and the IOException then reaches importByCode.
	 */
	private static String write(File dir, String name, byte[] data) throws IOException {
		if (data == null)
			return null;
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return f.getPath();
	}
}
