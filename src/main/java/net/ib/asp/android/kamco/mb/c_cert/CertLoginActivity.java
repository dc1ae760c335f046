/*
 * Lists the certificates found on the configured storage media and, once one is picked, starts a
 * password screen and passes the outcome back to whoever started this activity. onCreate chooses a
 * media ID, loadCertList fills the list, and the list or an empty-state layout is shown depending
 * on the row count. A list click records the chosen certificate's subject and serial, exports its
 * raw certificate and keys into an XCSCertificate, and starts the password activity.
 * onActivityResult then either returns the data with setResult or, in blocker mode, fills
 * blockerResult. The overridden finish reports to the blocker before closing.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;
import com.nortevia.xecurecertshare.client.XCSCertificate;

import java.util.ArrayList;
import java.util.StringTokenizer;

import kr.or.alvivik.openauth.R;

import app.common.AppUtils;
import config.AppConfig;

/**
 * 공동인증서 적용예제
 */
public class CertLoginActivity extends ListActivity {
	/**
	 * Row count from the last loadCertList; onCreate reads it to choose between the list layout
	 * and the empty layout.
	 */
	private int listSize;

	RelativeLayout listLayout, emptyLayout;

	/*********************** 비밀번호 입력을 위해 필수  변수들 ************************************/
	private String callMode; // blocker call mode
	/**
	 * Set only when callMode is non-null; returnBlockerResult and finish use it only in that case.
	 */
	private BlockerActivityResult blockerResult; // blocker result activity
	private String subjectRdn;
	/**
	 * Reset to null on each list click so a value from an earlier selection is not sent again;
	 * filled only when keypad encryption is off.
	 */
	private byte[] password;
	private String serial;
	/*********************************************************************************************/

	/*********************** 보안키패드 사용시 필수 변수들 **************************************/
	private byte[] randomValue = null;
	private String encryptedData = null;
	/**
	 * Starts at the library default, may be replaced by configuration in onCreate, and is
	 * overwritten with the clicked certificate's media ID, so the value returned is the selected
	 * certificate's media.
	 */
	private int mediaID = XecureSmart.mDefaultMediaID;
	/******************************************************************************************/

	/*********************** XecureSmart 로그인 사용시 필수 변수들 **************************************/
	private XCSCertificate certificate = null;
	/**
	 * Raw certificate and key bytes exported when a row is clicked; clearSecrets drops them after
	 * an OK result or on back.
	 */
	private byte[] signCert = null;
	private byte[] signKey = null;
	private byte[] kmCert = null;
	private byte[] kmKey = null;
	/******************************************************************************************/

	TextView titleView;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.f03_cert_cert_login);

		final Intent intent = getIntent();

		// A call_mode_key extra switches on blocker mode; without it callMode stays null and
		// blockerResult is never read.
		if ((callMode = intent.getStringExtra("call_mode_key")) != null) {
			blockerResult = BlockerActivityUtil.getParam(this, intent);
		}

		View btnBack = findViewById(R.id.btnBack);		// 뒤로가기
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listLayout = (RelativeLayout) findViewById(R.id.linearLayout2);
		emptyLayout = (RelativeLayout) findViewById(R.id.linearLayout1);

		// The SD-card-only setting takes precedence over the app-data-only setting; with neither
		// set the library default media ID stays.
		if(EnvironmentConfig.mSDCardOnlyUse)
			mediaID = 101;
		else if(EnvironmentConfig.mAppDataOnlyUse)
			mediaID = 1401;

		// Must run before the visibility check because it is what sets listSize.
		loadCertList(mediaID);

		if(listSize > 0) {
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}

		String text = new String("공동인증서관리 > 인증서가져오기에\n서 인증서를 가져오신후 이용하세요.");
		SpannableString str = new SpannableString(text);

		// Span indexes 10 to 17 are end-exclusive, so seven characters of the hint get the colour
		// and bold style; editing the text means moving these indexes too.
		str.setSpan(new ForegroundColorSpan (getResources().getColor(R.color.darkBlue)), 10, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 10, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		titleView = (TextView) findViewById(R.id.textView2);
		titleView.setText(str);


	}

	/**
	 * 	현재 창을 닫기 . Overrding
	 */
	public void finish() {
		// Runs before super.finish so the blocked caller is released; the back button, back key,
		// result handling and onMyButtonClick all close through this override.
		if (callMode != null)
			BlockerActivityUtil.finishBlockerActivity(blockerResult);

		super.finish();
	}

	/**
	 * Asks CertMgr for the media list starting at MediaId - 1 and splits it on tabs and newlines.
	 * For each media ID it fetches two certificate trees, one filtered by AppConfig.getCaList()
	 * and one with an empty filter, parses both, and keeps only the rows AppUtils.intersectDetails
	 * returns. For a media string "5\t7", media 5 and 7 are both queried and their rows pooled
	 * before the intersection. A non-numeric token would throw NumberFormatException.
	 */
	private void loadCertList(int MediaId) {

		ArrayList certDetailDataList = new ArrayList();
		ArrayList certTreeDataList = new ArrayList();
		ArrayList showRefDetailDataList = new ArrayList();

		CertMgr cmgr = CertMgr.getInstance();

		String listCurrentMediaIDtring = cmgr.getMediaList(MediaId - 1, 1, 1);

		StringTokenizer mediaIDand = new StringTokenizer(listCurrentMediaIDtring,
				"\t\n");


		while (mediaIDand.hasMoreTokens()) {
			// This local shadows the mediaID field, so loading the list does not change the
			// selected media.
			int mediaID = Integer.parseInt(mediaIDand.nextToken());

			String certList2 =
					cmgr.getCertTree(mediaID, 2, 20, 5, AppConfig.getCaList(),
							null);

			String certListOID = cmgr.getCertTree(mediaID, 2, 25, 5, "", null);

			certDetailDataList.addAll(XDetailDataParser.parse(certList2,
					3,
					mediaID));

			certTreeDataList.addAll(XDetailDataParser.parse(certListOID,
					3,
					mediaID));


		}

		showRefDetailDataList = AppUtils.intersectDetails(certDetailDataList, certTreeDataList);
		listSize = showRefDetailDataList.size();
		// The adapter holds XDetailData rows, which onListItemClick reads back through
		// getItemAtPosition.
		setListAdapter(new XDetailDataRowAdapter(this, showRefDetailDataList ));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		password = null;

		// Value index 2 is kept as the subject RDN and index 6 as the serial; returnBlockerResult
		// sends both back.
		XDetailData targetCert = (XDetailData)l.getItemAtPosition(position);

		subjectRdn = targetCert.getValue(2);
		serial = targetCert.getValue(6);

		// Media 401 goes to PKCS11Password with request code 90000; any other media uses the
		// password window with request code 70510.
		if ((mediaID = targetCert.getMediaID()) == 401) {
			startActivityForResult(new Intent(this, PKCS11Password.class), 90000);
		} else {
			Intent pwIntent;

			// 비밀번호 입력
			if (EnvironmentConfig.mMTransKeyUsage)
				pwIntent = new Intent(this, SignCertPasswordWindowWithXK.class);
			else
				pwIntent = new Intent(this, SignCertPasswordWindowWithXK.class);

			// The password screen gets the media ID, the certificate's value array and the
			// title_name extra copied from this activity's own intent.
			pwIntent.putExtra("call_mode_key", "rollBackData");
			pwIntent.putExtra("sign_cert_password_media_id_key", mediaID);
			pwIntent.putExtra("sign_cert_password_selected_cert_data_key", targetCert.getValueArray());
			pwIntent.putExtra("title_name", getIntent().getStringExtra("title_name"));

			CertMgr cm = CertMgr.getInstance();

			// A return of 0 counts as a successful export; only then are the raw certificate and
			// keys read and wrapped in an XCSCertificate. An initialization exception is printed
			// and ignored, and the password screen starts either way.
			if (cm.exportRawCert(mediaID, subjectRdn) == 0)	{
				signCert = cm.getExportRawSignCert();
				signKey = cm.getExportRawSignKey();
				kmCert = cm.getExportRawKmCert();
				kmKey = cm.getExportRawKmKey();

				try {
					certificate = new XCSCertificate();
					certificate.initialize(signCert, signKey, kmCert, kmKey);
				}	catch (Exception e) {
					e.printStackTrace();
				}
			}
			startActivityForResult(pwIntent, 70510);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// requestCode is not checked, so both password screens are handled alike; only RESULT_OK
		// and 2 are acted on, and any other code returns without closing.
		if (RESULT_OK == resultCode)
		{
			// 비밀번호 입력 에디트 띄우기 후 ok 눌렀을 때
			// signCert, signKey, kmCert, kmKey 제거 (보안)
			data.putExtra("target", getIntent().getStringExtra("target"));
			data.putExtra("function", getIntent().getStringExtra("function"));

			if (callMode == null) {
				// Outside blocker mode the enriched data goes back with result code 5000.
				setResult(5000, data);
			}
			else {
				// With keypad encryption the random value and encrypted data are kept instead of a
				// plain password.
				if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
					randomValue = data.getByteArrayExtra("sign_cert_password_random_value_key");
					encryptedData = data.getStringExtra("sign_cert_password_encrypted_data_key");
				} else
					password = data.getByteArrayExtra("sign_cert_password_password_key");

				returnBlockerResult();
			}
			clearSecrets();
		}
		else if (2 == resultCode)
		{
			// 비밀번호 입력 에디트 띄우기 후 cancel 눌렀을 때

			if (callMode != null)
				blockerResult.setBlockerResult(2);
		}
		else
		{
			return;
		}

		finish();
	}

	@Override
	public void onBackPressed() {
		// Drops the exported key material before closing.
		clearSecrets();

		finish();
	}

	/**
	 * Builds the blocker reply with media ID, subject RDN, serial and password, adding the random
	 * value and encrypted data when either keypad-encryption flag is set. It is called only in
	 * blocker mode, where blockerResult is non-null.
	 */
	private void returnBlockerResult() {
		final Intent blockerResultIntent = new Intent();

		blockerResultIntent.putExtra("media_id_key", mediaID);
		blockerResultIntent.putExtra("subject_rdn_key", subjectRdn);
		blockerResultIntent.putExtra("password_key", password);
		blockerResultIntent.putExtra("serial_key", serial);

		// 보안키패드 사용 시 암호화된 값도 함께 전달
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
			blockerResultIntent.putExtra("random_value_key", randomValue);
			blockerResultIntent.putExtra("encrypted_data_key", encryptedData);
		}
		else if ( EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			blockerResultIntent.putExtra("random_value_key", randomValue);
			blockerResultIntent.putExtra("encrypted_data_key", encryptedData);
		}
		else{
			blockerResultIntent.putExtra("password_key", password);
		}

		// Only stores the reply; finish hands it over through finishBlockerActivity.
		blockerResult.setBlockerResult(RESULT_OK, blockerResultIntent);
	}

	/**
	 * Nulls the raw certificate, the keys and the keypad values, then asks for a garbage
	 * collection.
	 */
	private void clearSecrets() {
		signCert = null;
		signKey = null;
		kmCert = null;
		kmKey = null;

		randomValue = null; // secure keypad
		encryptedData = null;

		System.gc();
	}

	public void onMyButtonClick(View view) {

		Intent intent = null;
		// Both buttons open CertManagerActivity and close this screen; any other view ID returns
		// without doing anything.
		switch( view.getId() ) {
			case R.id.cert_mgr_cert_delete_password_btnLeft :
				intent = new Intent(this, CertManagerActivity.class);
				break;
			case R.id.cert_mgr_cert_delete_password_btnRight :
				intent = new Intent(this, CertManagerActivity.class);
				break;
			default : return;
		}

		startActivity(intent);
		finish();
	}
}
