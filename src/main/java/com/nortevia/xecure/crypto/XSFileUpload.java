/*
 * Wraps one upload session: the ID fixed at construction is passed to every CoreWrapper upload
 * call, so progress queries, size queries, file-name lookup and cancel all refer to the same
 * session as uploadFile. The two uploadFile overloads differ only in forwarding a cookie string.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

public class XSFileUpload 
{
	/**
	 * Assigned once by the constructor and never changed afterward.
	 */
	private long mSessionID = 0;
	
	public XSFileUpload(long sessionID)
	{
		mSessionID = sessionID;
	}
	
	public int cancel()
	{
		return CoreWrapper.setUploadIsCancel(mSessionID);
	}

	/**
	 * Returns a long, like getTotalSize, so sizes beyond the int range are not cut short.
	 */
	public long getDoneSize()
	{
		return CoreWrapper.getUploadDoneSize(mSessionID);
	}
	
	public String getFileName()
	{
		return CoreWrapper.getUploadFileName(mSessionID);
	}
	
	public int getPercent()
	{
		return CoreWrapper.getUploadPercent(mSessionID);
	}
	
	public long getTotalSize()
	{
		return CoreWrapper.getUploadTotalSize(mSessionID);
	}
	
	public String uploadFile(String a_data, String r_data, String url, String id_value, int method_type, String cipher, String path, int nReserved)
	{
		return CoreWrapper.uploadFile(mSessionID, a_data, r_data, url, id_value, method_type, cipher, path, nReserved);
	}
	
	public String uploadFile(String a_data, String r_data, String url, String id_value, int method_type, String cipher, String filePath, String cookies, int nReserved)
	{
		return CoreWrapper.uploadFileCookie(mSessionID, a_data, r_data, url, id_value, method_type, cipher, filePath, cookies, nReserved);
	}
}
