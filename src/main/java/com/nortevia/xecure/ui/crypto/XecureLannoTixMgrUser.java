/*
 * Lists user certificates for the storage medium chosen in a spinner, and opens a slide-out
 * operation menu for the tapped certificate. setSpinner builds the spinner from the
 * EnvironmentConfig flags and maps each position to a media ID held in the static mMediaID.
 * Selecting an item, or onCreate directly when the spinner is hidden, calls setUserCertItems. That
 * method expands the media ID into sub-media through CertMgr and joins their parsed certificate
 * trees into the adapter. Results of launched operations come back through onActivityResult, which
 * shows a message and, for some outcomes, reloads the list via refreshCertList.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.crypto.XecureLannoTixMgrPublic.CertMenuType;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.usim.UsimUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import lannotix.SmartUsimHandle;

/**
 * 
 * 사용자 인증서 관리 엑티비티. 
 * 사용자 인증서 리스트를 표시하고 선택된 인증서에 대한 각종 operation을 수행한다.
 *
 */
public class XecureLannoTixMgrUser extends ListActivity {
	/** 사용자인증서 관리화면 ID.*/
	public static final int mXecureLannoTixMgrUserID = 72100;
	/**
	 * Intent extra key from which onActivityResult reads the operation result code; -1 is used
	 * when the extra is absent.
	 */
	public static final String mOperationResultKey = "xecure_smart_cert_mgr_result_key";

	/**
	 * Static, so the chosen medium is shared by all instances and outlives a recreated activity;
	 * it starts at XecureSmart.mDefaultMediaID and onCreate resets it only in single-medium
	 * configurations.
	 */
	private static int mMediaID = XecureSmart.mDefaultMediaID;

	private SmartUsimHandle mSmartUsim;

	/**
	 * Spinner positions of each medium, assigned by setSpinner for the active configuration;
	 * fields that are not assigned stay 0.
	 */
	private int MEDIA_SDCARD;
	private int MEDIA_APPDATA;
	
	private int MEDIA_DREAMSECURITY_USIM;
	private int MEDIA_RAONSECURE_USIM;

	private static ProgressDialog mProgressDialog = null;
	private XSlideMenuPanel mXSlideMenuPanel;
	private int mSelectedPostion = -1;
	 private final int END_BIND = 101;
	 private final int flag_JOIN = 102;
	 /**
	  * Created on the thread that builds the activity, normally the main thread, so showToast can
	  * be called from any thread.
	  */
	 public Handler mHandler = new Handler();
	 
	 private final String serverAddress = "203.0.113.10";
	 private final int serverPort = 25189;
	

	private void emptyCertList(int mediaID) {
		ArrayList<XDetailData> userCertList = new ArrayList<XDetailData>();

		userCertList.addAll(XDetailDataParser.parse("", CertMenuType.USER_APPDATA, mediaID));
		setListAdapter(new XDetailDataRowAdapter(this, userCertList));
	}

	/**
	 * Covers three cases. A single medium without USIM collapses the spinner and returns. A single
	 * medium with USIM puts that medium at 0 and USIM at 1. SDCard plus app data puts SDCard at 0,
	 * app data at 1 and, when mUsimUse is set, USIM at 2. If both single-medium flags are set, the
	 * SDCard branch wins.
	 */
	private void setSpinner() {
		final boolean isEnableMediaTypeSDCardOnly = EnvironmentConfig.mSDCardOnlyUse;
		final boolean isEnableMediaTypeAppDataOnly = EnvironmentConfig.mAppDataOnlyUse;
		final boolean isEnableMediaTypeSDCardAppData = EnvironmentConfig.mSDCardAppDataUse;
		final boolean isEnableMediaTypeUSIMOnly = EnvironmentConfig.mUsimUse;
		Spinner spinner;
		
		if(isEnableMediaTypeSDCardOnly||isEnableMediaTypeAppDataOnly)
		{
			if(!isEnableMediaTypeUSIMOnly)
			{
				// Zero-size layout params plus INVISIBLE take the spinner out of the layout's
				// space; onCreate then loads the list itself, because no selection will arrive.
				spinner = (Spinner) findViewById(R.id.xecure_smart_cert_cert_mgr_ver_spinner);  
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,0);
				spinner.setLayoutParams(lp); 
				spinner.setVisibility(View.INVISIBLE);
				return;
			}
		}
		
		if(isEnableMediaTypeSDCardOnly||isEnableMediaTypeAppDataOnly)
		{
			if(isEnableMediaTypeSDCardOnly)
			{
				MEDIA_SDCARD = 0;
				MEDIA_DREAMSECURITY_USIM = 1;
				MEDIA_RAONSECURE_USIM = 2;
				

				spinner = (Spinner) findViewById(R.id.xecure_smart_cert_cert_mgr_ver_spinner);

				ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> item = new HashMap<String, Object>();
				Integer image;
				String showText;

				image = R.drawable.media_sdcard;
				showText = "SDCard";
				item.put("image", image);
				item.put("text", showText);
				itemList.add(item);

				image = R.drawable.media_ubikey;
				showText = "유심(드림)";
				
				item = new HashMap<String, Object>();
				
				item.put("image", image);
				item.put("text", showText);
				itemList.add(item);
				
				spinner.setAdapter(new ImageTextSpinnerAdapter(this, itemList));
				
				final XecureLannoTixMgrUser ac = this;
				// The spinner also reports its initial selection through this listener, which is
				// how the list is first filled when the spinner is shown; for example, position 1
				// sets mMediaID to 901 before reloading.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == MEDIA_SDCARD) {
							mMediaID = 101;
						} 
						else if (position == MEDIA_DREAMSECURITY_USIM) 
						{

							mMediaID = 901;
						}
						else if (position == MEDIA_RAONSECURE_USIM) 
						{
							mMediaID = 902;
						}
						ac.setUserCertItems(mMediaID);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}
			else if(isEnableMediaTypeAppDataOnly)
			{
				MEDIA_APPDATA = 0;
				MEDIA_DREAMSECURITY_USIM = 1;
				MEDIA_RAONSECURE_USIM = 2;

				
				spinner = (Spinner) findViewById(R.id.xecure_smart_cert_cert_mgr_ver_spinner);

				ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> item = new HashMap<String, Object>();
				Integer image;
				String showText;

				image = R.drawable.media_cellphone;
				showText = "앱데이터";
				item.put("image", image);
				item.put("text", showText);
				itemList.add(item);

				image = R.drawable.media_ubikey;
				showText = "유심(드림)";
				
				item = new HashMap<String, Object>();
				item.put("image", image);
				item.put("text", showText);
				itemList.add(item);
				
				spinner.setAdapter(new ImageTextSpinnerAdapter(this, itemList));
				
				final XecureLannoTixMgrUser ac = this;
				// Same mapping as the SDCard branch, except that position 0 selects 1401.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == MEDIA_APPDATA) {
							mMediaID = 1401;
						} 
						else if (position == MEDIA_DREAMSECURITY_USIM) 
						{

							mMediaID = 901;
						}
						else if (position == MEDIA_RAONSECURE_USIM) 
						{
							mMediaID = 902;
						}
						ac.setUserCertItems(mMediaID);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}
			else
				return;
		}
		
		else if(isEnableMediaTypeSDCardAppData)
		{
			// With mUsimUse set, the items are SDCard, app data and USIM, so positions 0, 1 and 2
			// give 101, 1401 and 901 in the listener below.
			MEDIA_SDCARD = 0;
			MEDIA_APPDATA = 1;
			MEDIA_DREAMSECURITY_USIM = 2;
			MEDIA_RAONSECURE_USIM = 3;
	
			spinner = (Spinner) findViewById(R.id.xecure_smart_cert_cert_mgr_ver_spinner);

			ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item = new HashMap<String, Object>();
			Integer image;
			String showText;

			image = R.drawable.media_sdcard;
			showText = "SDCard";
			item.put("image", image);
			item.put("text", showText);
			itemList.add(item);
	        
			image = R.drawable.media_cellphone;
			showText = "앱데이터";
			item = new HashMap<String, Object>();
			item.put("image", image);
			item.put("text", showText);
			itemList.add(item);
			
			
			if(isEnableMediaTypeUSIMOnly)
			{
				
				image = R.drawable.media_ubikey;
				showText = "유심(드림)";
				
				item = new HashMap<String, Object>();
				item.put("image", image);
				item.put("text", showText);
				itemList.add(item);
			}
			
			
			spinner.setAdapter(new ImageTextSpinnerAdapter(this, itemList));
			
			final XecureLannoTixMgrUser ac = this;
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == MEDIA_SDCARD) {
						mMediaID = 101;
					}
					else if (position == MEDIA_APPDATA)
					{
						mMediaID = 1401;
					}
					else if (position == MEDIA_DREAMSECURITY_USIM) 
					{
						mMediaID = 901;
					}
					else if (position == MEDIA_RAONSECURE_USIM) 
					{
						mMediaID = 902;
					}
					
					ac.setUserCertItems(mMediaID);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}

			});
		}
	}

	public void showToast(final String msg)
	{
		// Posting through mHandler runs the Toast on the handler's thread, which lets background
		// code report messages.
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(XecureLannoTixMgrUser.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Rebuilds the adapter for mediaID. getMediaList is called with mediaID - 1 and returns
	 * sub-media numbers separated by tabs or newlines; each number gets its own certificate tree,
	 * and the parsed rows are appended in token order. For example, mediaID 101 queries 100, and
	 * the tokens "3\t4" would yield the certificates of sub-media 3 followed by those of 4.
	 */
	private void setUserCertItems(int mediaID) {
		ArrayList<XDetailData> userCertList = new ArrayList<XDetailData>();
		
		boolean bindmode = UsimUtil.mSamrtUsimBindSwitch;
		CertMgr certMgr = CertMgr.getInstance();

		String mediaList = certMgr.getMediaList(mediaID - 1, 1, 1);
		
		StringTokenizer st = new StringTokenizer(mediaList, "\t\n");
		
		int certListTab;
		// The third getCertTree argument is 25 when mExcludeExpiredCert is set and 0 otherwise;
		// onListItemClick chooses it the same way.
		if(EnvironmentConfig.mExcludeExpiredCert)
			certListTab = 25;
		else certListTab = 0;
		
		while (st.hasMoreTokens()) {
			// A non-numeric token throws NumberFormatException; an empty media list yields no
			// tokens and an empty adapter.
			int nSubMedia = Integer.parseInt(st.nextToken());
			String certtree = certMgr.getCertTree(nSubMedia, 2, certListTab, 5, "", null);
			userCertList.addAll(XDetailDataParser.parse(certtree, XecureLannoTixMgrPublic.CertMenuType.USER_APPDATA, nSubMedia));
		}

		setListAdapter(new XDetailDataRowAdapter(this, userCertList));
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// -1 means no result extra, either because intent is null or because it lacks the key.
		int result = -1;
		if (null != intent) {
			result = intent.getIntExtra(mOperationResultKey, -1);
		}

		String retString = "";
		// resultCode is tested before the extra, so 2 and 0 take priority whatever result holds;
		// only after that are result values mapped to messages, and 1, 3 and 8 also reload the
		// list.
		if (2 == resultCode) {
			retString = getString(2131624277);
		} else if (0 == resultCode) {
			// cancel
			retString = getString(2131624276);
		} else if (0 == result) {
			retString = getString(2131624344);
		} else if (1 == result) {
			retString = getString(2131624326);
			refreshCertList();
		} else if (3 == result) {
			retString = getString(2131624343);
			refreshCertList();
		} else if (4 == result) {
			retString = getString(2131624207);
		} else if (5 == result) {
			retString = getString(2131624206);
		} else if (6 == result) {
			retString = getString(2131624196);
		} else if (7 == result) {
			retString = "USIM에 동일한 인증서가 이미 존재합니다.";
		} else if (8 == result) {
			retString = getString(2131624198);
			refreshCertList();
		} else if (9 == result) {
			retString = getString(2131624197);
		} else if (11 == result) {
			retString = getString(2131624212);
		} else if (10 == result) {
			retString = getString(2131624213);
		} else if (-1 != resultCode) {
			return ;
		
		} else {
			refreshCertList();
			retString = "요청하신 작업이 정상적으로 처리되었습니다.";
		}

		// The dialog appears only for a non-empty message; its button has no listener, so tapping
		// it just dismisses the dialog.
		if (0 < retString.length()) {
			new AlertDialog.Builder(this)
			.setTitle("알림")
			.setPositiveButton("확인", null)
			.setMessage(retString)
			.show();		
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Always finishes without calling super.
		boolean bindmode = UsimUtil.mSamrtUsimBindSwitch;
		
			finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_cert_mgr_user);

		// setContentView must come first so that the panel and spinner views can be found.
		mXSlideMenuPanel = (XSlideMenuPanel)findViewById(R.id.xslide_menu_panel);
		
		// Single-medium configurations preset mMediaID, so the direct load below uses the right
		// medium even when the spinner is hidden.
		if(EnvironmentConfig.mSDCardOnlyUse)
				mMediaID = 101;
		else if(EnvironmentConfig.mAppDataOnlyUse)
				mMediaID = 1401;
		
		setSpinner();

		// With a single medium and no USIM, the spinner is hidden and sends no selection, so the
		// list is loaded here and the second spinner view is collapsed the same way.
		if(EnvironmentConfig.mSDCardOnlyUse || EnvironmentConfig.mAppDataOnlyUse)
		{
			boolean isEnableMediaTypeUSIMOnly = EnvironmentConfig.mUsimUse;
			if(!isEnableMediaTypeUSIMOnly)
			{
				setUserCertItems(mMediaID);
				View spinner = findViewById(R.id.xecure_smart_cert_cert_mgr_d_spinner);  
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,0);
				spinner.setLayoutParams(lp); 
				spinner.setVisibility(View.INVISIBLE);
			}
		}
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
		ArrayList<XDetailData> userCertList = new ArrayList<XDetailData>();
		super.onListItemClick(l, v, position, id);
		// Snapshot of the static media ID, used for both the lookup and the menu.
		int localMediaId = mMediaID;
		
		XDetailData detailData;
		int certListTab;
		if(EnvironmentConfig.mExcludeExpiredCert) certListTab = 25;
		else certListTab = 0;
			
		// USIM media lists are not loaded here
		if (localMediaId != 901 && localMediaId != 902) {
			CertMgr certMgr = CertMgr.getInstance();
			
			// Unlike setUserCertItems, the media list is requested with last argument 0, the sort
			// argument is USER_SDCARD and rows are parsed with USER_SDCARD; position indexes this
			// rebuilt list, not the adapter.
			String mediaList = certMgr.getMediaList(localMediaId - 1, 1, 0);
			StringTokenizer st = new StringTokenizer(mediaList, "\t\n");
			
			while (st.hasMoreTokens()) {
				int nSubMedia = Integer.parseInt(st.nextToken());
				String certtree = certMgr.getCertTree(nSubMedia, 2, certListTab, CertMenuType.USER_SDCARD, "", null);
				userCertList.addAll(XDetailDataParser.parse(certtree, CertMenuType.USER_SDCARD, nSubMedia));
			}
		}
		// A position past the rebuilt list leaves the menu untouched; this covers every click
		// while 901 or 902 is selected, because the list then stays empty.
		if (position >= userCertList.size()) {
			return;
		}
		detailData = userCertList.get(position);
		XecureLannoTixMgrMenu.getInstance(this).setCertOperationMenu(localMediaId, detailData, CertMenuType.USER_SDCARD, mXSlideMenuPanel);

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
	
	/**
	 * Reloads the list for the current mMediaID; onActivityResult calls it after results 1, 3, 8
	 * and a plain success.
	 */
	public void refreshCertList() {
		setUserCertItems(mMediaID);
	}
}
