/*
 * Wraps the shared V3MobilePlusCtl in a lazily created singleton that starts and stops it with a
 * license key kept from the last start call. startV3MobilePlus stores the key, registers this
 * object as result listener, sends command 1 and may launch the market installer.
 * isRunV3MobilePlus and stopV3MobilePlus reuse the stored key, so they depend on a prior start
 * call. The listener callbacks do nothing.
 */
package com.telsarix.v3mobileplus;

import android.content.Context;

import com.telsarix.v3mobileplus.interfaces.V3MobilePlusCtl;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusResultListener;
import com.telsarix.v3mobileplus.interfaces.V3MobilePlusRootCheckResultListener;

public class V3Interface implements V3MobilePlusResultListener, V3MobilePlusRootCheckResultListener{
	private static Context mCtx;
	private static V3Interface instance;
	
	private V3MobilePlusCtl mV3MPlusCtl = null;
	private String mLicenseKey = null;
	
	private V3Interface(Context ctx) {
		mCtx = ctx;
		mV3MPlusCtl = V3MobilePlusCtl.getInstance(mCtx);
	}
	
	/** V3Interface Instance */
	public static V3Interface getInstance(Context ctx) {
		// Only the first call's context is kept; later calls return the existing instance and
		// ignore ctx.
		if(instance == null) { 
			synchronized(V3Interface.class) {
				if(instance == null) {
					instance = new V3Interface(ctx);
				}
			}
		}
     	return instance;
 	}
	
	/** V3 스레드 상태 체크 */
	public boolean isRunV3MobilePlus(){
		if(mV3MPlusCtl == null)
			return false;
		
		// Before any start call mLicenseKey is still null, and null is what gets passed here.
		return mV3MPlusCtl.isV3MobileRunning(mLicenseKey);
	}
	
	@Override
	public void OnPatchState(boolean state) {
		
	}

	@Override
	public void OnV3MobilePlusStarted() {
		
	}

	@Override
	public void OnV3MobilePlusStatus(int status, String message) {
		
	}

	@Override
	public void onScanResult(int code, int subCode, String info, int flags) {
		
	}

	/** V3 시작 */
	public int startV3MobilePlus(String licenseKey){
		int intLastRet = -1;
		
		if(mV3MPlusCtl == null)
			return intLastRet;
		
		mLicenseKey = licenseKey;
		
		mV3MPlusCtl.registerResultListener(this);
		intLastRet = mV3MPlusCtl.RmCtlV3MobilePlus(1, mLicenseKey);
		
		// For result 101 the installer's return value replaces the result; for 107 the installer
		// is launched but 107 is still returned.
		if (101 == intLastRet){  
			intLastRet = mV3MPlusCtl.startProductMarketInstaller();
		}else if (107==intLastRet){
			mV3MPlusCtl.startProductMarketInstaller();
		}
		
		return intLastRet;
	}
	
	/** V3 중지 */
	public int stopV3MobilePlus(){
		int intLastRet = -1;
		
		if(mV3MPlusCtl != null){
			intLastRet = mV3MPlusCtl.RmCtlV3MobilePlus(2, mLicenseKey);
			// Unregistering after the stop command mirrors the registration done in
			// startV3MobilePlus.
			mV3MPlusCtl.unRegisterResultListener(this); 
		}
		
		return intLastRet;
	}
}
