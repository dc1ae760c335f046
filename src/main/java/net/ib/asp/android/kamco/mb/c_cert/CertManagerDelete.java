/*
 * Lists deletable certificates and deletes one after the user confirms. loadCertList builds the
 * displayed rows from the intersection of two parsed certificate trees. A click rebuilds the list
 * with different query arguments, takes the entry at the clicked position, and opens a
 * confirmation whose DeleteConfirmListener and DeleteCallBack perform the deletion and refresh the
 * layouts. onActivityResult turns results from the activities started there into a message popup
 * and reloads the list after a cancel or a successful delete. mediaId, listSize and the two
 * layouts are package-visible because DeleteCallBack and DeleteConfirmListener use them.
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

/**
 * 	인증서 삭제 화면 Activity
 */
public class CertManagerDelete extends ListActivity {

	/**
	 * Log tag that DeleteCallBack also uses.
	 */
	static final String TAG = "CertManagerDelete";

	RelativeLayout listLayout, emptyLayout;

	int listSize;
	/**
	 * May be replaced by configuration in onCreate; DeleteConfirmListener and DeleteCallBack read
	 * it for the PKCS11 check and for the delete call.
	 */
	int mediaId = XecureSmart.mDefaultMediaID;
	TextView titleView;


	/** 인증서 삭제를 위해 컨펌창 보여주기
	 */
	private void showDeleteConfirm(final XDetailData data, final int dataType){

		// Not cancelable, so the popup closes only through the listener's Ok or Cancle.
		final PopupDialog dialog = new PopupDialog(this);
		dialog.createTitledConfirmPopup(getString(R.string.cert_mgr_popdlgTitleDelete),
				getString(R.string.cert_mgr_popdlgMsgDelete));
		dialog.setCancelable(false);
		dialog.setListener(new DeleteConfirmListener(this, data, dataType, dialog));

		dialog.show();

	}

	/** 목록 새로 불러오기
	 */
	public void reloadList() {

		// Refreshes the adapter and listSize only; DeleteCallBack toggles the list and empty
		// layouts itself afterwards.
		loadCertList(mediaId);
	}

	/**
	 * Splits the media list from MediaId - 1 on tabs and newlines and, for each media, intersects
	 * the CA-filtered tree with the unfiltered one. For "5\t7" both media are queried and pooled.
	 * A non-numeric token throws NumberFormatException.
	 */
	private void loadCertList(int MediaId) {
		ArrayList certDetailDataList = new ArrayList();
		ArrayList certTreeDataList = new ArrayList();
		ArrayList showRefDetailDataList = new ArrayList();

		CertMgr cmgr = CertMgr.getInstance();

		String listCurrentMediaIDtring = cmgr.getMediaList(MediaId - 1, 1, 1);
		StringTokenizer mediaIDand = new StringTokenizer(listCurrentMediaIDtring, "\t\n");

		while (mediaIDand.hasMoreTokens()) {
			int mediaID = Integer.parseInt(mediaIDand.nextToken());

			String certList2 = cmgr.getCertTree(mediaID, 2, 20, 5, AppConfig.getCaList(), null);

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
		setListAdapter(new XDetailDataRowAdapter(this, showRefDetailDataList));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Stays -1 when there is no data or no result extra; with any result code other than 0 or
		// 2 that falls to the default case and no popup is shown.
		int mgrResult = -1;

		if (data != null)
		{
			mgrResult = data.getIntExtra("xecure_smart_cert_mgr_result_key", -1);
		}

		String popupDialogMessage;
		// Result codes 2 and 0 show error messages whatever mgrResult holds; otherwise mgrResult 0
		// reports success, 1 reports a cancel and reloads, 3 reports a delete and reloads, and any
		// other value returns silently.
		if (2 == resultCode) {
			popupDialogMessage = getString(R.string.cert_mgr_popdlgMsgCertErrorAppData);
		} else if (resultCode == 0) {
			popupDialogMessage = getString(R.string.cert_mgr_popdlgMsgCertError);
		} else {
			switch (mgrResult) {
				case 0:
					popupDialogMessage = getString(R.string.cert_mgr_popDlgMsgResultSuperSucsess);
					break;
				case 1 : //성공적으로 취소
					popupDialogMessage = getString(R.string.cert_mgr_popDlgMsgResultCancel);
					reloadList();
					break;
				case 3:
					popupDialogMessage = getString(R.string.cert_mgr_popDlgMsgResultDeleteSuccess);
					reloadList();
					break;
				default:
					return;
			}
		}
		// The popup is shown only when the chosen message is non-empty.
		if (popupDialogMessage.length() > 0) {
			final PopupDialog dialog = new PopupDialog(this);
			dialog.createTitledPopup("알림", popupDialogMessage);
			// Ok dismisses the popup and Cancle does nothing.
			dialog.setListener(new PopupDialog.PopupListener() {
				@Override
				public void Cancle(View view) {
				}

				@Override
				public void Ok(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	public void onBackPressed() {
		super.onBackPressed();
	}


	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.f03_cert_activity_cert_manager_delete);

		listLayout = (RelativeLayout) findViewById(R.id.linearLayout2);
		emptyLayout = (RelativeLayout) findViewById(R.id.linearLayout1);

		// Same precedence as the login screen: the SD-card-only setting wins over the
		// app-data-only setting, and otherwise the default media ID is kept.
		if(EnvironmentConfig.mSDCardOnlyUse)
			mediaId=  101;
		else if(EnvironmentConfig.mAppDataOnlyUse)
			mediaId=  1401;


		loadCertList(mediaId);

		if(listSize > 0) {
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}

		String text = new String("공동인증서관리 > 인증서가져오기에\n서 인증서를 가져오신후 이용하세요.");
		SpannableString str = new SpannableString(text);

		str.setSpan(new ForegroundColorSpan (getResources().getColor(R.color.darkBlue)), 10, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 10, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		titleView = (TextView) findViewById(R.id.textView2);
		titleView.setText(str);

	}


	/**
	 * 인증서 삭제 리스트 중에선택되면 (클릭하면) 불림.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		ArrayList certDetailDataList = new ArrayList();
		ArrayList certTreeDataList = new ArrayList();
		ArrayList showRefDetailDataList = new ArrayList();

		super.onListItemClick(l, v, position, id);

		// Takes the mediaId field here, whereas DeleteCallBack reads the field again when the
		// deletion runs.
		final int currentMediaID = mediaId;

		CertMgr cmgr = CertMgr.getInstance();
		// Rebuilds the list with argument 0 where the displayed list used 1, 5 and 3, and takes
		// the entry by position from this rebuilt list rather than from the adapter.
		String listCurrentMediaIDtring = cmgr.getMediaList(currentMediaID - 1, 1, 0);
		StringTokenizer mediaIDand = new StringTokenizer(listCurrentMediaIDtring, "\t\n");

		while (mediaIDand.hasMoreTokens()) {
			int mediaID = Integer.parseInt(mediaIDand.nextToken());

			String certList2 = cmgr.getCertTree(mediaID, 2, 20, 0, AppConfig.getCaList(), null);

			String certListOID = cmgr.getCertTree(mediaID, 2, 25, 0, "", null);

			certDetailDataList.addAll(XDetailDataParser.parse(certList2,
					0,
					mediaID));

			certTreeDataList.addAll(XDetailDataParser.parse(certListOID,
					0,
					mediaID));

		}

		showRefDetailDataList = AppUtils.intersectDetails(certDetailDataList,certTreeDataList);

		final XDetailData data = (XDetailData)showRefDetailDataList.get(position);
		// dataType goes to DeleteCallBack, which refreshes the layouts only when it is 0.
		final int dataType = data.getDataType();
		showDeleteConfirm(data, dataType);


	}

}
