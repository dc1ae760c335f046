/*
 * Wraps one core session: fileSign runs the whole signing in the core and returns its string
 * result, while getProgressStatus, getPercent and getFileName poll that same session and cancel
 * asks it to stop.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Signs files (a list separated by '|') with a stored certificate and writes one signed file per
 * input into outDir. Progress: status 1 while hashing, 2 while signing and writing.
 */
public class XSFileSign
{
	private final long mSessionID;

	public XSFileSign(long sessionID)
	{
		mSessionID = sessionID;
	}

	public String fileSign(int signOption, String xaddr, String inFileList, String outDir, int mediaID, String subjectDN, byte[] password)
	{
		// The certificate is chosen by mediaID and subjectDN; xaddr, signOption and the password
		// pass through unchanged.
		return CoreWrapper.fileSign(mSessionID, signOption, xaddr, inFileList, outDir, mediaID, subjectDN, password);
	}

	public int getProgressStatus()
	{
		return CoreWrapper.getFileStatus(mSessionID);
	}

	public void cancel()
	{
		CoreWrapper.setFileCancel(mSessionID);
	}

	public String getFileName()
	{
		return CoreWrapper.getFileName(mSessionID);
	}

	public int getPercent()
	{
		return CoreWrapper.getFilePercent(mSessionID);
	}
}
