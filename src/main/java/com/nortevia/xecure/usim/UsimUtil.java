/*
 * Holds operation-type codes, bit flags and static helpers for the USIM screens. asHex renders
 * bytes as lowercase hex, and getNextMonth moves a date one calendar month ahead.
 */
package com.nortevia.xecure.usim;

import android.annotation.SuppressLint;

import com.nortevia.xecure.util.XSLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lannotix.SmartUsimHandle;

public class UsimUtil {
	
	public static final int Type_SIGN = 0;
	public static final int Type_Save_Cert = 1;
	public static final int Type_Del_Cert = 2;
	public static final int Type_Verify_VID = 3;
	public static final int Type_Change_Smart_Password = 4;
	/**
	 * Single-bit flags that can be OR-ed together: USIM_FVIEW_USE_PKCS1 | USIM_FVIEW_USE_VID is
	 * 0x00800004.
	 */
	public static final int USIM_FVIEW_USE_PKCS1			= (0x00800000);	//PKCS1
	public static final int USIM_FVIEW_USE_VID 				= (0x00000004);	//VID
	public static  boolean mSamrtUsimBindSwitch = true;
	
	private static SmartUsimHandle mSmartUsim;

    public static void setUsim(SmartUsimHandle usim){
	}
	
	public static String ConvertDreamCertToXS( int nIndex){
		
		for (int i = 0; i < nIndex; i++) {
			
			
		}
		
		return null;
	}

	/**
	 * Masking with 0xff turns negative bytes into 0..255, and values below 0x10 get a leading zero
	 * so each byte is two digits. Example: {0x0A, (byte)0xFF} gives "0aff"; a null array throws
	 * NullPointerException.
	 */
	public static String asHex(byte buf[]) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		int i;

		for (i = 0; i < buf.length; i++) {
			if (((int) buf[i] & 0xff) < 0x10)
				strbuf.append("0");

			strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
		}

		return strbuf.toString();
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getCertStatus(int type) {
		Date validTo = null;
		String status = "1";
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			validTo = format.parse(null);
		} catch (Exception e) {
			XSLog.e(e.getMessage());
		}
		Date current = new Date();
		if(validTo.compareTo(current) < 0) {
			status = "2";
		} else if(validTo.compareTo(getNextMonth(current)) > 0) {
			status = "0";
		}
		
		return status;
	}
	
	/**
	 * Calendar.add clamps to the last valid day, so January 31 becomes February 28, or February 29
	 * in a leap year.
	 */
	private static Date getNextMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, 1);
		return calendar.getTime();
	}
	
}
