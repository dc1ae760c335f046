/*
 * An Activity that is also used as a plain helper built with a Context. check() sends start
 * command 1 with a fixed key. When the result is 101 and the "isV3Agree" preference is true or
 * unset, it shows an install dialog and returns false; any other result sets the preference back
 * to true. As a running Activity, onCreate starts the control and onDestroy unregisters and sends
 * command 2. A status callback of 1 starts a root check with this object as its listener.
 */
package com.telsarix.v3mobileplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telsarix.v3mobileplus.interfaces.V3MobilePlusCtl;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusResultListener;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusRootCheckResultListener;

import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.a_intro.IntroActivity;

import app.common.Logger;
import app.common.PopupDialog;
import app.common.PreferenceStore;

public class V3MobilePlus extends Activity implements V3MobilePlusResultListener, V3MobilePlusRootCheckResultListener {
	
    private static final String TAG = V3MobilePlus.class.getSimpleName();
    
	/**
	 * Static, so each new instance overwrites the context seen by all instances.
	 */
	private static Context mCtx;
	
	private V3MobilePlusCtl mV3MPlusCtl = null;
	
	/**
	 * Only check() sets this to false and nothing resets it, so after one 101 result later check()
	 * calls on the same object keep returning false.
	 */
	private boolean	isCheck = true;
	private int				result = 0;
	
	public V3MobilePlus(Context ctx){
		Logger.debug(TAG, "V3MobilePlus");
		mCtx = ctx;
	}
	
	/**
	 * 설치 alert
	 */
	private void alertInstall() {
		Logger.debug(TAG, "alertInstall");
		
		PopupDialog dialog = new PopupDialog(mCtx);
		dialog.createTitledConfirmPopup("알림", mCtx.getString(R.string.str_alert_popup_msg_14));
		dialog.setListener(new PopupDialog.PopupListener() {
			@Override
			public void Ok(View v) {
				// mV3MPlusCtl is assigned in check() before alertInstall runs, so it is set here.
				mV3MPlusCtl.startProductMarketInstaller();
				dialog.dismiss();
			}
			
			@Override
			public void Cancle(View v) {
				dialog.dismiss();
				// Storing false means a later 101 result in check() skips the dialog until some
				// non-101 result restores true.
				PreferenceStore ps = new PreferenceStore(mCtx);
				ps.putBoolean("isV3Agree", false);
				
				Toast.makeText(mCtx, "V3백신 체크 해제합니다.", Toast.LENGTH_SHORT).show();
				
				((Activity)mCtx).startActivity(new Intent(mCtx, IntroActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		dialog.show();
	}
	
	@Override
	public void OnPatchState(boolean state) {
		
	}

	@Override
	public void OnV3MobilePlusStarted() {
	}

	@Override
	public void OnV3MobilePlusStatus(int status, String message) {
		Logger.debug(TAG, "OnV3MobilePlusStatus ====");
		Log.d("test","== status ===> " + status);
		
		if(status == 1){
			// When the object was not attached as an Activity, getBaseContext() is null and the
			// static context is used instead.
			Context ctx = getBaseContext() != null ? getApplicationContext() : mCtx;
			V3MobilePlusCtl.getInstance(ctx).registerRootCheckResultListener(this);
			V3MobilePlusCtl.getInstance(ctx).startRootcheck(7);
		}
	}

	@Override
	public void onScanResult(int code, int subCode, String info, int flags) {
		
	}
	
	public boolean check() {
		Logger.debug(TAG, "check");		
		
		mV3MPlusCtl = V3MobilePlusCtl.getInstance(mCtx);
		
		mV3MPlusCtl.registerResultListener(this);
		result = mV3MPlusCtl.RmCtlV3MobilePlus(1, "V3_LICENSE_KEY_PLACEHOLDER");
		
		Log.d("test","== result ===> " + result);
		
		PreferenceStore ps = new PreferenceStore(mCtx);
		if (101 == result) {
			// The default of true makes an unset preference behave as agreed, so a first 101
			// result shows the dialog.
			if ( ps.getBoolean("isV3Agree", true)) {
				isCheck = false;
				// 설치로 이동
				alertInstall();
			}
		} else {
			if( !ps.getBoolean("isV3Agree", true))	// 체크 하지 않은 상태이면
				ps.putBoolean("isV3Agree", true);
		}
		
		return isCheck;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startV3MobilePlus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Listener is removed before the stop command, matching registration in startV3MobilePlus.
		V3MobilePlusCtl.getInstance(getApplicationContext()).unRegisterResultListener(this);
		V3MobilePlusCtl.getInstance(getApplicationContext()).RmCtlV3MobilePlus(2, "V3_LICENSE_KEY_PLACEHOLDER");
	}

	public void startV3MobilePlus() {
		Logger.debug(TAG, "startV3MobilePlus ====");	
		int intLastRet = -1;
		V3MobilePlusCtl.getInstance(getApplicationContext()).registerResultListener(this);
		intLastRet = V3MobilePlusCtl.getInstance(getApplicationContext()).RmCtlV3MobilePlus(1, "V3_LICENSE_KEY_PLACEHOLDER");
		
		// Same 101/107 handling as V3Interface.startV3MobilePlus, but the result is discarded.
		if (101 == intLastRet){
			intLastRet = V3MobilePlusCtl.getInstance(getApplicationContext()).startProductMarketInstaller();
		}else if (107==intLastRet){
			V3MobilePlusCtl.getInstance(getApplicationContext()).startProductMarketInstaller();
		}
	}
}
