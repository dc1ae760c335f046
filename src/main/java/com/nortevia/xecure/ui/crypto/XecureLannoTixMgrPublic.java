/*
 * Lists certificates obtained from CertMgr.getCertTree with the PUBLIC menu type, and opens a
 * slide-out operation menu for the tapped row. onCreate inflates the layout, keeps the slide panel
 * and fills the list. onListItemClick fetches and parses the tree again, hands the row at the
 * clicked position to XecureLannoTixMgrMenu, and then shows or hides the shared panel. The Back
 * key and onPause both close the panel.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;

import java.util.ArrayList;

/**
 * 
 * 공인인증서 관리 엑티비티. 
 * 공인인증서 리스트를 표시하고 선택된 인증서에 대한 각종 operation을 수행한다.
 *
 */
public class XecureLannoTixMgrPublic extends ListActivity {
	/** 공인인증서 관리화면 ID.*/
	public static final int mXecureLannoTixMgrPublicID = 72300;
	/**
	 * Position of the last clicked row, or -1 until a row is clicked; the next click compares
	 * against it to decide whether the panel is reset first.
	 */
	private int mSelectedPostion = -1;

	/**
	 * Parsed rows behind the adapter; onListItemClick replaces this list with one parsed using
	 * different arguments.
	 */
	private ArrayList<XDetailData> mPublicCertList;
	private XSlideMenuPanel mXSlideMenuPanel;

	public static class CertMenuType {
		public static final int USER_SDCARD = 0;
		public static final int PUBLIC = 1;
		public static final int ROOT = 2;
		public static final int USER_APPDATA = 3;
		public static final int USER_USIM = 4;
	}

	/**
	 * Fetches the tree with fourth argument 5, parses it with 3 and installs a new adapter, so
	 * each call rebuilds the whole list.
	 */
	private void getPublicCertList() {
		String certTree = CertMgr.getInstance().getCertTree(CertMenuType.PUBLIC, 1, 30, 5, "", null);
		mPublicCertList = XDetailDataParser.parse(certTree, 3);
		setListAdapter(new XDetailDataRowAdapter(this, mPublicCertList));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_cert_mgr_public);

		mXSlideMenuPanel = (XSlideMenuPanel)findViewById(R.id.xslide_menu_panel);

		getPublicCertList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the panel is showing, Back only closes it and returns true to consume the key;
		// otherwise the default key handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			XSlideMenuPanel menuPanel = (XSlideMenuPanel)findViewById(R.id.xslide_menu_panel);
			if (false == menuPanel.isHide()) {
				menuPanel.untoggle();
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		CertMgr certMgr = CertMgr.getInstance();
		// Here the tree is fetched with fourth argument 0 and parsed with 0, and position indexes
		// this new list, not the adapter's; there is no bounds check, so position must be below
		// its size.
		String certTree = certMgr.getCertTree(CertMenuType.PUBLIC, 1, 30, 0, "", null);

		mPublicCertList = XDetailDataParser.parse(certTree, 0);

		XDetailData detailData = mPublicCertList.get(position);
		XecureLannoTixMgrMenu.getInstance(this).setCertOperationMenu(CertMenuType.PUBLIC, detailData, CertMenuType.PUBLIC, mXSlideMenuPanel);

		// Clicking a different row hides the panel first, so the following toggle starts from the
		// hidden state; clicking the same row again just toggles it.
		if (mSelectedPostion != position) {
			mXSlideMenuPanel.hide();
		}
		mXSlideMenuPanel.toggle();

		mSelectedPostion = position;
	}

	@Override
	protected void onPause() {
		// Hides the panel so it is not left open when the activity returns.
		mXSlideMenuPanel.hide();
		super.onPause();
	}

	public void refreshCertList() {
		getPublicCertList();
	}
}
