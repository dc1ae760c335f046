/*
 * Hosts three certificate lists as tabs, each tab running its own activity through an Intent.
 * Holds public integer constants for certificate locations, types, content levels, search types
 * and result codes. onCreate adds the tabs in the order of mTABS: user, public, then root.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class XecureLannoTixMgr extends TabActivity {

	public static final int mXecureLannoTixMgrID = 72000;

	public static final int mCERT_LOCATION_HDD = 1;
	public static final int mCERT_LOCATION_SDCARD = 101;
	public static final int mCERT_LOCATION_PKCS11 = 401;
	public static final int mCERT_LOCATION_APPDATA = 1401;
	public static final int mCERT_DREAMSECURE_USIM = 901;
	public static final int mCERT_RAONSECURE_USIM= 902;
	
	/**
	 * Root is 0, and mCERT_TYPE_ALL equals mCERT_TYPE_CA | mCERT_TYPE_USER (1 | 2 = 3).
	 */
	public static final int mCERT_TYPE_ROOT = 0x00000000;
	public static final int mCERT_TYPE_CA= 0x00000001;
	public static final int mCERT_TYPE_USER= 0x00000002;
	public static final int mCERT_TYPE_ALL= 0x00000003;
	
	public static final int mCERT_CONTENT_LEVEL_FULL = 0;
	public static final int mCERT_CONTENT_LEVEL_SIMPLE_LIST = 5;
	
	/**
	 * In decimal these search values are 0, 30, 50, 25, 14 and 20, so several share set bits and
	 * are not independent flags.
	 */
	public static final int mCERT_SEARCH_TYPE_ANY = 0x00000000;
	public static final int mCERT_SEARCH_TYPE_OFFICAIL_ANY = 0x0000001e;
	public static final int mCERT_SEARCH_TYPE_PRIVATE_ANY = 0x00000032;
	public static final int mCERT_SEARCH_TYPE_ANY_EXCLUDE_EXPIRE = 0x00000019;
	public static final int mCERT_SEARCH_TYPE_SUBJECTRDN_FULL = 0x0000000e;
	public static final int mCERT_SEARCH_TYPE_ISSUERRDN_CN = 0x00000014;
	
	/**
	 * Result codes run from 0 to 11 without gaps or repeats, so each outcome can be told apart by
	 * its value alone.
	 */
	public static final int mResultForVerifyOwner = 0;
	public static final int mResultForChangePassword = 1;
	public static final int mResultForInputVID = 2;
	public static final int mResultForMoveCertificateAppData = 3;	
	public static final int mResultPwPinLock = 4;
	public static final int mResultPwPinInitState = 5;
	public static final int mResultCopyCertToUsim= 6;
	public static final int mResultCopyCertToUsimFail = 7;
	public static final int mResultDeleteUsimCertSuccess = 8;
	public static final int mResultDeleteUsimCertFail = 9;
	public static final int mResultVerifyCertOwnerSuccess = 10;
	public static final int mResultVerifyCertOwnerFail = 11;
	
	/**
	 * Tab tags are indexed 0 to 2 in the same order the tabs are added below; the indices used in
	 * onCreate must stay in step with the addTab calls.
	 */
	private static final String[] mTABS = { "XecureLannoTixMgrUser", "XecureLannoTixMgrPublic", "XecureLannoTixMgrRoot" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492935);
		
		// Default tab index 0 is set before any tab exists and refers to the first tab added, the
		// user list.
		this.setDefaultTab(0);
		
		final TabHost tabHost = getTabHost();
		
		Resources res = getResources();
		
		Intent userCertMgrIntent = new Intent().setClass(this, XecureLannoTixMgrUser.class);
		// Each tab pairs a text label and drawable with an Intent whose activity class supplies
		// the tab's content.
		TabHost.TabSpec userCertMgrTab = tabHost.newTabSpec(mTABS[0]).setIndicator("개인인증서", res.getDrawable(2131231269))
				.setContent(userCertMgrIntent);
		tabHost.addTab(userCertMgrTab);
		
		Intent publicCertMgrIntent = new Intent().setClass(this, XecureLannoTixMgrPublic.class);
		TabHost.TabSpec publicCertMgrTab = tabHost.newTabSpec(mTABS[1]).setIndicator("공동인증기관", res.getDrawable(2131231267))
				.setContent(publicCertMgrIntent);
		tabHost.addTab(publicCertMgrTab);
		
		Intent rootCertMgrIntent = new Intent().setClass(this, XecureLannoTixMgrRoot.class);
		TabHost.TabSpec rootCertMgrTab = tabHost.newTabSpec(mTABS[2]).setIndicator("최상위인증기관", res.getDrawable(2131231268))
				.setContent(rootCertMgrIntent);
		tabHost.addTab(rootCertMgrTab);
	}

}
