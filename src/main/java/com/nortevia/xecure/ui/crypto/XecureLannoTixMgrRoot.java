/*
 * Shows a certificate list built from CertMgr.getCertTree and, when a row is tapped, sets up the
 * shared operation menu with the ROOT category and opens the slide panel. onCreate caches the
 * CertMgr singleton before the first fill, and both showCertList and the click handler depend on
 * it. Back and onPause close the panel the same way as in XecureLannoTixMgrPublic.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.crypto.XecureLannoTixMgrPublic.CertMenuType;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;

import java.util.ArrayList;

/**
 * 
 * ROOT 인증서 관리 엑티비티.
 *
 */
public class XecureLannoTixMgrRoot extends ListActivity {
	/** ROOT 인증서 관리 화면 ID.*/
	public static final int mXecureLannoTixMgrRootID = 72400;

	/**
	 * Set in onCreate; every list fetch goes through it, so showCertList must not run before
	 * onCreate.
	 */
	private CertMgr mCertMgr;
	private int mSelectedPostion = -1;
	private XSlideMenuPanel mXSlideMenuPanel;
	
	/**
	 * Passes PUBLIC with second argument 0 and sort key 5, parses the result with USER_APPDATA (3)
	 * and swaps in a fresh adapter.
	 */
	private void showCertList() {
		ArrayList<XDetailData> rootCertList = null;

		int sortKey = 5;
		String certTree = mCertMgr.getCertTree(XecureLannoTixMgrPublic.CertMenuType.PUBLIC, 0, 30, sortKey, "", null);
		rootCertList = XDetailDataParser.parse(certTree, XecureLannoTixMgrPublic.CertMenuType.USER_APPDATA);
		setListAdapter(new XDetailDataRowAdapter(this, rootCertList));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_cert_mgr_root);
		
		mXSlideMenuPanel = (XSlideMenuPanel)findViewById(R.id.xslide_menu_panel);

		mCertMgr = CertMgr.getInstance();
		showCertList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

		// Fetches the tree again with fourth argument USER_SDCARD (0), parses it with USER_SDCARD,
		// and indexes that list by position with no bounds check; the menu receives PUBLIC as its
		// first argument and ROOT as the category.
		String certTree = mCertMgr.getCertTree(CertMenuType.PUBLIC, 0, 30, CertMenuType.USER_SDCARD, "", null);
		ArrayList<XDetailData> rootCertList = XDetailDataParser.parse(certTree, CertMenuType.USER_SDCARD);

		XDetailData detailData = rootCertList.get(position);
		XecureLannoTixMgrMenu.getInstance(this).setCertOperationMenu(CertMenuType.PUBLIC, detailData, CertMenuType.ROOT, mXSlideMenuPanel);

		// A different row hides the panel before the toggle; the same row only toggles it.
		if (mSelectedPostion != position) {
			mXSlideMenuPanel.hide();
		}
		
		mXSlideMenuPanel.toggle();
		
		mSelectedPostion = position;
	}

	@Override
	protected void onPause() {
		// Hides the panel so it is not left open across a pause.
		mXSlideMenuPanel.hide();
		super.onPause();
	}
	


	public void refreshCertList() {
		showCertList();
	}
}
