/*
 * The three envelope forms share one core call and differ only in the fixed mode number and in
 * which of the two string slots carry data. The session id kept from construction ties cancel and
 * progress polling to the running operation.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/** File envelope operations bound to one core session; progress is polled while one runs. */
public class XSFileEnvelope
{
	private final long mSessionID;

	public XSFileEnvelope(long sessionID)
	{
		mSessionID = sessionID;
	}

	public int envelopeFileWithPasswd(String inPath, String outPath, byte[] password)
	{
		return CoreWrapper.fileEnvelope(mSessionID, inPath, outPath, 2, null, null, password);
	}

	public int envelopeFileWithPEM(String inPath, String outPath, String pemData, String pemFile)
	{
		return CoreWrapper.fileEnvelope(mSessionID, inPath, outPath, 3, pemData, pemFile, null);
	}

	public int envelopeFileWithCert(String inPath, String outPath, String mediaIdList, String subjectDnList)
	{
		// Here the two string slots carry the media id list and the subject DN list, each as one
		// string, and no password is sent.
		return CoreWrapper.fileEnvelope(mSessionID, inPath, outPath, 1, mediaIdList, subjectDnList, null);
	}

	public int getEnvelopedFileInfo(String path, int[] headerType, String[] certSerial, String[] origFileName)
	{
		// Reads a file's header without using the session; the results come back through the out
		// arrays the caller passes.
		return CoreWrapper.getEnvelopedFileInfo(path, headerType, certSerial, origFileName);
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
