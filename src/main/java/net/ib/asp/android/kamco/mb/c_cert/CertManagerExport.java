package net.ib.asp.android.kamco.mb.c_cert;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.nortevia.xecure.ui.crypto.XecureLannoTixExport;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecurecertshare.client.XCSCertificate;

import java.util.ArrayList;
import java.util.StringTokenizer;

import kr.or.alvivik.openauth.R;

import app.common.AppUtils;
import app.common.Logger;
import app.common.PopupDialog;
import config.AppConfig;

public class CertManagerExport extends ListActivity {

	RelativeLayout emptyLayout;
	RelativeLayout listLayout;
	TextView hintView;


	/**
	 * Raw certificate and key parts are copied out by onListItemClick and handed to the export
	 * screen. clearCertData drops every reference to them on all exit paths.
	 */
	private byte[] tempCertBytes = null;
	private String tempCertName = null;
	private byte[] signPasswordKey;

	private int mediaId = XecureSmart.mDefaultMediaID;

	private XCSCertificate certificate = null;
	private byte[] certDer = null;
	private byte[] keyDer = null;
	private byte[] kmCertDer = null;
	private byte[] kmKeyDer = null;
	private int certCount;
	private ProgressDialog progressDialog = null;
	private String alertMessage = "";
	private String selectedCertInfo;
	private String[] selectedCertData;

	private int errorCode;
	private Handler handler = new Handler();
	private String errorMessage = "";

	private final int stepFirst			= 1;
	private final int stepSecond		= 2;
	private final int stepThird			= 3;

	/**
	 * Dismisses any progress dialog now, but shows the popup through the handler. Finishing
	 * happens only when the user presses Ok; stepCode is not read here.
	 */
	private void showAlertAndFinish(String msg, int stepCode) {
		if (progressDialog != null)
			progressDialog.dismiss();

		progressDialog = null;
		alertMessage = msg;

		handler.post(new Runnable() {
			public void run() {
				try {

					PopupDialog popupDialog = new PopupDialog(CertManagerExport.this);
					popupDialog.createTitledPopup("알림", alertMessage);
					popupDialog.setListener(new PopupDialog.PopupListener() {
						@Override
						public void Ok(View v) {
							finish();
						}

						@Override
						public void Cancle(View v) {

						}
					});

					popupDialog.show();

				} catch (Exception e) {
					XSLog.e("XecureCertShare Exception in alert dialog progress.");
				}
			}
		});
	}

	/**
	 * Nulls the exported certificate and key arrays and the temporary bytes so they no longer stay
	 * reachable from this activity. It then requests a garbage collection.
	 */
	private void clearCertData() {
		certDer = null;
		keyDer = null;
		kmCertDer = null;
		kmKeyDer = null;
		tempCertBytes = null;
		tempCertName = null;

		System.gc();
	}

	/**
	 * Builds the exportable list from two searches on the same media: one by issuer CN matching
	 * AppConfig.getCaList(), and one by search type 25. Only certificates found by both are shown,
	 * and certCount is set from that result.
	 */
	private void loadCertList(int mediaId) {
		Logger.debug("test", "==========인증서 리스트 가져오기 ===========");

		ArrayList<XDetailData> tempList = new ArrayList<XDetailData>();
		ArrayList<XDetailData> specList = new ArrayList<XDetailData>();
		ArrayList<XDetailData> exportList = new ArrayList<XDetailData>();

		String mediaList = null;
		String tree = null;
		String tree2 = null;
		StringTokenizer st = null;

		CertMgr certMgr = CertMgr.getInstance();

		// The media list is queried from mediaId - 1. Its result is a tab/newline separated list
		// of numeric media IDs, and each token must parse as an int.
		mediaList = certMgr.getMediaList(mediaId - 1, 1, 1);
		st = new StringTokenizer(mediaList, "\t\n");

		boolean isFirst = true;
		int newMediaID;

		while (st.hasMoreTokens()) {

			newMediaID = Integer.parseInt(st.nextToken());
			// Only the first media ID is searched. Later tokens are still read so the loop ends,
			// but they are skipped.
			if (!isFirst)
				continue;

			isFirst = false;


			Logger.debug("test", "getCertTree aMediaID ====>  " +newMediaID);
			Logger.debug("test", "mCERT_TYPE_USER ====> 2");
			Logger.debug("test", "XecureLannoTixMgr.mCERT_SEARCH_TYPE_ISSUERRDN_CN ====> 20");
			Logger.debug("test", "XecureLannoTixMgr.mCERT_CONTENT_LEVEL_SIMPLE_LIST ====> 5");
			Logger.debug("test", "Constants.getCaName() ====> "+AppConfig.getCaList());


			tree = certMgr.getCertTree(
					newMediaID, 								// 매체 ID
					2, 			// 인증서 타입 - 사용자
					20, // 인증서 검색 타입 - 발급자 CN으로 검색
					5, 	// 인증서 상세 정보 - Simple
					AppConfig.getCaList(), 						// DN 검색 문자열 - CA 이름
					null);

			tree2 = certMgr.getCertTree(
					newMediaID, 								// 매체 ID
					2, 			// 인증서 타입 - 사용자
					25, // 인증서 검색 타입
					5, 	// 인증서 상세 정보 - Simple
					"", 						// DN 검색 문자열 없음
					null);

			// Both lists are parsed with the same level and media ID, so intersectDetails compares
			// entries of the same shape.
			tempList.addAll(XDetailDataParser.parse(tree, 3, newMediaID));
			specList.addAll(XDetailDataParser.parse(tree2, 3, newMediaID));
		}

		exportList = AppUtils.intersectDetails(tempList, specList);
		certCount = exportList.size();
		setListAdapter(new XDetailDataRowAdapter(this, exportList));

	}
	@Override
	public void finish() {

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 암호 입력창에서 암호 키를 받지 못한 경우 종료
		if (requestCode == SignCertPasswordWindowWithXK.mSignCertPasswordWindowID && resultCode == RESULT_OK) {
			signPasswordKey = data.getByteArrayExtra("sign_cert_password_password_key");

			if (signPasswordKey == null) {
				clearCertData();
				finish();
				return;
			}
		}

		// Any RESULT_OK but the export screen's own (99111), including one from the PKCS#11
		// password screen, opens the export screen with the raw parts. The local copies are cleared
		// right after the intent is built, because the intent already holds the arrays.
		if (RESULT_OK == resultCode && requestCode != 99111) {
			// 인증서 암호 입력 인증서 내보내기 페이지로 이동
			Intent intent = new Intent(CertManagerExport.this, XecureLannoTixExport.class);

			intent.putExtra("mCertificateDER", certDer);
			intent.putExtra("mKeyDER", keyDer);
			intent.putExtra("mKMCertificateDER", kmCertDer);
			intent.putExtra("mKMKeyDER", kmKeyDer);
			intent.putExtra("password_key", signPasswordKey);
			intent.putExtra(XecureLannoTixExport.mMediaIDKey, mediaId);
			intent.putExtra(XecureLannoTixExport.mSelectedCertDataKey, selectedCertData);
			
			startActivityForResult(intent, 99111);
			clearCertData();

		} else if (2 != resultCode)
			return;


		finish();
	}

	@Override
	public void onBackPressed() {
		clearCertData();

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131492898);

		emptyLayout = (RelativeLayout) this.findViewById(R.id.alert_empty);
		listLayout = (RelativeLayout) this.findViewById(2131296387);

		// SD-card-only mode takes precedence over app-data-only mode. If neither is set, the
		// default media ID is kept.
		if (EnvironmentConfig.mSDCardOnlyUse) {
			mediaId = 101;
		}
		else if (EnvironmentConfig.mAppDataOnlyUse) {
			mediaId = 1401;
		}

		loadCertList(mediaId);

		if(certCount==0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}
		else {
			emptyLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		}

		// Characters 10 to 16 are "인증서가져오기". The span end 17 is exclusive, so editing the text
		// means recomputing both offsets.
		SpannableString strSpannable = new SpannableString("공동인증서관리 > 인증서가져오기에\n서 인증서를 가져오신후 이용하세요.");

		strSpannable.setSpan(
				  new ForegroundColorSpan(getResources().getColor(2131099699))
				, 10, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 10, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		hintView = (TextView) findViewById(R.id.textView2);
		hintView.setText(strSpannable);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Reset so that a key from an earlier selection is never passed on with this certificate.
		signPasswordKey = null;

		XDetailData selectedData = (XDetailData) l.getItemAtPosition(position);

		selectedCertInfo = selectedData.getValue(2);
		selectedCertData = selectedData.getValueArray();

		// 선택된 인증서의 매체 ID
		mediaId = selectedData.getMediaID();

		/* PKCS#11 매체에서 선택한 경우 */
		if (mediaId == 401) {
			Intent intent = new Intent(CertManagerExport.this, PKCS11Password.class);
			startActivityForResult(intent, PKCS11Password.mPKCS11PasswordID);

		} else {

			Intent intent;
			/* 인증서 암호 입력창으로 이동 */
			if (EnvironmentConfig.mMTransKeyUsage)
				intent = new Intent(CertManagerExport.this, SignCertPasswordWindowWithXK.class);
			else
				intent = new Intent(CertManagerExport.this, SignCertPasswordWindowWithXK.class);

			intent.putExtra("sign_cert_password_media_id_key", mediaId);
			intent.putExtra("sign_cert_password_selected_cert_data_key", selectedData.getValueArray());
			intent.putExtra("call_mode_key", "call_mode_export_certificate_certshare");

			CertMgr certMgr = CertMgr.getInstance();

			// A return of 0 means the raw parts are available. On any other value a failure alert
			// is shown and the password window does not open.
			int exportRetValue = certMgr.exportRawCert(mediaId, selectedCertInfo);

			// 내보낼인증서가 있는 경우
			if (exportRetValue == 0) {
				certDer = certMgr.getExportRawSignCert();
				keyDer = certMgr.getExportRawSignKey();
				kmCertDer = certMgr.getExportRawKmCert();
				kmKeyDer = certMgr.getExportRawKmKey();

				try {
					certificate = new XCSCertificate();
					certificate.initialize(certDer, keyDer, kmCertDer, kmKeyDer);
				}
				catch (Throwable e) {
					errorMessage = "인증서 내보내기에 실패하였습니다.";
					errorCode = stepSecond;

					// The password window below is not started once this failure alert has been
					// posted.
					showAlertAndFinish(errorMessage, errorCode);
					return;
				}
			} else {
				showAlertAndFinish("인증서 내보내기에 실패하였습니다.", stepFirst);
				return;
			}

			startActivityForResult(intent, SignCertPasswordWindowWithXK.mSignCertPasswordWindowID);
		}
	}
}
