/*
 * Every call passes the session id fixed at construction, so cancel, getFileName and getPercent
 * act on the operation running under that id, which another thread can poll while a de-envelope
 * call runs.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/** File de-envelope operations bound to one core session; progress is polled while one runs. */
public class XSFileDeEnvelope
{
	private final long mSessionID;

	public XSFileDeEnvelope(long sessionID)
	{
		mSessionID = sessionID;
	}

	public int deenvelopeFileWithCert(String inPath, String outPath, int mediaID, String subjectDN, byte[] password)
	{
		return CoreWrapper.fileDeEnvelope(mSessionID, inPath, outPath, mediaID, subjectDN, password);
	}

	public int deenvelopeFileWithPasswd(String inPath, String outPath, byte[] password)
	{
		// Password-only decryption sends media 0 and no subject DN, leaving the password as the
		// only key input.
		return CoreWrapper.fileDeEnvelope(mSessionID, inPath, outPath, 0, null, password);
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
