/*
 * Lists the user certificates that turn up in two searches of each media from getMediaList, one by
 * issuer CN against AppConfig.getCaList() and one by search type 25, keeping only those found by
 * both via AppUtils.intersectDetails. A tap rebuilds that intersection and opens a password change
 * screen for the row at the tapped position, or shows an alert for media 401. The result of that
 * screen becomes a popup message, and result values 1 and 3 also reload the list. The view lookups
 * in onCreate must run before loadCertList, which writes to listView.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.crypto.XecureSmartChangePassword;
import com.nortevia.xecure.ui.transkey.XecureSmartChangePasswordWithTransKey;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;

import java.util.ArrayList;
import java.util.StringTokenizer;

import kr.or.alvivik.openauth.R;

import app.common.AppUtils;
import app.common.PopupDialog;
import config.AppConfig;

public class CertManagerPassChange extends ActivityGroup {

	private ListView listView;
	RelativeLayout emptyLayout;
	RelativeLayout listLayout;
	TextView hintView;
	/**
	 * Starting media ID. onCreate may replace it with 101 or 1401, and getMediaList is called with
	 * one less than it.
	 */
	private int mediaId = XecureSmart.mDefaultMediaID;

	/**
	 * Size of the intersected list from the last loadCertList. onCreate reads it to choose between
	 * the empty layout and the list layout.
	 */
	private int certCount;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Shown in place of the password change screen when the selected certificate is on media 401.
	 */
	private void showAlertDialog() {
		PopupDialog popupDialog = new PopupDialog(CertManagerPassChange.this);
		popupDialog.createTitledPopup(getString(2131624328),
				getString(2131624228));
		popupDialog.show();
	}

	private void startChangePassword(XDetailData data) {

		// Media 401 rows get the alert, and no password screen is started for them.
		if (data.getMediaID() == 401) {
			showAlertDialog();
			return;
		}

		Intent intent;

		// Both branches receive the same extras; only the target screen depends on
		// mMTransKeyUsage.
		if (EnvironmentConfig.mMTransKeyUsage)
			intent = new Intent(CertManagerPassChange.this, XecureSmartChangePasswordWithTransKey.class);
		else
			intent = new Intent(CertManagerPassChange.this, XecureSmartChangePassword.class);

		// The media ID passed on is the one of the selected row.
		intent.putExtra("xecure_smart_changepw_media_id_key", data.getMediaID());
		intent.putExtra("xecure_smart_changepw_data_key", data.getValueArray());
		intent.putExtra("call_mode_key", "call_mode_renew");

		// onActivityResult does not check this request code, so it handles any returning result
		// the same way.
		startActivityForResult(intent, 78000);
	}

	private void selectCertAt(int position) {
		ArrayList<XDetailData> tempList = new ArrayList<XDetailData>();
		ArrayList<XDetailData> specList = new ArrayList<XDetailData>();
		ArrayList<XDetailData> exportList = new ArrayList<XDetailData>();

		String mediaList = null;
		String tree = null;
		String tree2 = null;
		StringTokenizer st = null;

		CertMgr certMgr = CertMgr.getInstance();

		// Unlike loadCertList, the third argument here is 0, and the searches below use detail
		// level 0 and parse argument 0. Only the media ID and value array of the chosen row are
		// used afterwards.
		mediaList = certMgr.getMediaList(mediaId - 1, 1, 0);
		st = new StringTokenizer(mediaList, "\t\n");

		int newMediaID;

		while (st.hasMoreTokens()) {

			newMediaID = Integer.parseInt(st.nextToken());

			{
				tree = certMgr.getCertTree(
						newMediaID, // 매체 ID
						2, // 인증서 타입 - 사용자
						20, // 인증서 검색 타입 - 발급자 CN으로 검색
						0, // 인증서 상세 정보
						AppConfig.getCaList(), // DN 검색 문자열 - CA 이름
						null);

				tree2 = certMgr.getCertTree(
						newMediaID, // 매체 ID
						2, // 인증서 타입 - 사용자
						25, // 인증서 검색 타입
						0, // 인증서 상세 정보
						"", // DN 검색 문자열 없음
						null);


				specList.addAll(XDetailDataParser.parse(tree, 0, newMediaID));
				exportList.addAll(XDetailDataParser.parse(tree2, 0, newMediaID));
			}
		}

		// The tapped position indexes into this fresh intersection, so it must list the same
		// certificates in the same order as the one loadCertList showed. A position past its end
		// makes ArrayList.get throw.
		specList	= AppUtils.intersectDetails(specList, exportList);
		XDetailData selectedData = (XDetailData) specList.get(position);

		startChangePassword(selectedData);
	}

	//listView list item 불러오기
	private void loadCertList(int mediaId) {

		ArrayList<XDetailData> tempList = new ArrayList<XDetailData>();
		ArrayList<XDetailData> specList = new ArrayList<XDetailData>();
		ArrayList<XDetailData> exportList = new ArrayList<XDetailData>();

		String mediaList = null;
		String tree = null;
		String tree2 = null;
		StringTokenizer st = null;

		CertMgr certMgr = CertMgr.getInstance();

		mediaList = certMgr.getMediaList(mediaId - 1, 1, 1);
		st = new StringTokenizer(mediaList, "\t\n");

		int newMediaID;

		// Every media ID in the list is searched and its results are appended, so certificates
		// from all listed media end up in one list.
		while (st.hasMoreTokens()) {
			newMediaID = Integer.parseInt(st.nextToken());

			{
				tree = certMgr.getCertTree(
						newMediaID, // 매체 ID
						2, // 인증서 타입 - 사용자
						20, // 인증서 검색 타입 - 발급자 CN으로 검색
						5, // 인증서 상세 정보 - Simple
						AppConfig.getCaList(), // DN 검색 문자열 - CA 이름
						null);

				tree2 = certMgr.getCertTree(
						newMediaID, // 매체 ID
						2, // 인증서 타입 - 사용자
						25, // 인증서 검색 타입
						5, // 인증서 상세 정보 - Simple
						"", // DN 검색 문자열 없음
						null);

				tempList.addAll(XDetailDataParser.parse(tree, 3, newMediaID));
				specList.addAll(XDetailDataParser.parse(tree2, 3, newMediaID));
			}
		}

        ArrayList<XDetailData>  changeList	= AppUtils.intersectDetails(tempList, specList);
		certCount = changeList.size();

		// The click listener is set again on each reload and replaces the previous one.
		listView.setAdapter(new XDetailDataRowAdapter(CertManagerPassChange.this, changeList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectCertAt(position);
			}
		});
	}

	public void refreshCertList() {
		loadCertList(mediaId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With no data intent, resultValue stays -1. A RESULT_OK return with null data then
		// reaches the final else and returns without a popup.
		int resultValue = -1;
		String message = "";
		if (data != null) {
			resultValue = data.getIntExtra("xecure_smart_cert_mgr_result_key", -1);
		}

		// Result code 2 and RESULT_CANCELED get fixed messages whatever the result value; only
		// other codes look at resultValue.
		if (2 == resultCode) {
			message = getString(2131624277);
		}
		else if (RESULT_CANCELED == resultCode) {
			message = getString(2131624276);
		}
		else {
			if (resultValue == 0) {
				message = getString(2131624344);
			} else if (resultValue == 1) {
				message = getString(2131624326);
				refreshCertList();
			} else if (resultValue == 3) {
				message = getString(2131624343);
				refreshCertList();
			} else {
				// Any result value other than 0, 1 and 3 shows nothing and leaves the list as it
				// is.
				return;
			}

		}

		if(message.length() > 0)
			new PopupDialog(this).createPopup(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(2131492900);

		listView = (ListView) findViewById(android.R.id.list);
		emptyLayout = (RelativeLayout) this.findViewById(R.id.alert_empty);
		listLayout = (RelativeLayout) this.findViewById(2131296387);

		// SD-card-only takes priority if both flags are set. With neither flag, the default media
		// ID stays.
		if (EnvironmentConfig.mSDCardOnlyUse) {
			mediaId = 101;
		}
		else if (EnvironmentConfig.mAppDataOnlyUse) {
			mediaId = 1401;
		}

		loadCertList(mediaId);

		// Visibility is chosen only here. refreshCertList updates certCount but does not switch
		// these layouts.
		if(certCount==0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}
		else {
			emptyLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		}

		SpannableString strSpannable = new SpannableString("공동인증서관리 > 인증서가져오기에\n서 인증서를 가져오신후 이용하세요.");

		// Span 10 to 17 covers the seven characters of the menu name after "> ", 인증서가져오기, and
		// colors and bolds them.
		strSpannable.setSpan(
				  new ForegroundColorSpan(getResources().getColor(2131099699))
				, 10, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 10, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		hintView = (TextView) findViewById(R.id.textView2);
		hintView.setText(strSpannable);
	}

}
