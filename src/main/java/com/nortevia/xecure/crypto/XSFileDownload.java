/*
 * Wraps one download session: the ID given to the constructor goes into every CoreWrapper download
 * call, so cancel, getPercent and getFileName act on the same session as downloadFile. The two
 * downloadFile overloads differ only in whether a cookie string is forwarded.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

public class XSFileDownload 
{
	/**
	 * Assigned once by the constructor and never changed afterward.
	 */
	private long mSessionID = 0;

	public XSFileDownload(long sessionID)
	{
		mSessionID = sessionID;
	}
	
	public int cancel()
	{
		return CoreWrapper.setDownloadIsCancel(mSessionID);
	}

	public String downloadFile(String a_data, String r_data, String url,String id_value, int method_type, String cipher, String extra1, String extra2, int nReserved)
	{
		return CoreWrapper.downloadFile(mSessionID, a_data, r_data, url, id_value, method_type, cipher,  extra1,  extra2,  nReserved);
	}
	
	public String downloadFile(String a_data, String r_data, String url, String id_value, int method_type, String cipher, String extra1, String extra2, String cookies, int nReserved)
	{
		// Same arguments as the overload above plus cookies, routed to the cookie-aware call.
		return CoreWrapper.downloadFileCookie(mSessionID, a_data, r_data, url, id_value, method_type, cipher, extra1, extra2, cookies, nReserved);
	}
	
	public String getFileName()
	{
		return CoreWrapper.getDownloadFileName(mSessionID);
	}
	
	public int getPercent()
	{
		return CoreWrapper.getDownloadPercent(mSessionID);
	}
}
