/*
 * Forwards enveloping, de-enveloping, signing, verification and idnum setup to the static
 * CoreWrapper calls, picking a CoreWrapper variant by which optional values the overload takes
 * (issuer RDN, vid, pkcs5Info, salt, encoding). Overloads that take a String password or idnum
 * turn it into bytes, call the matching byte[] overload, and then reset that temporary array with
 * XUtil.resetByteArray. Several byte[] overloads replace a null or zero-length secret with a
 * one-byte array holding 0 before forwarding it. Signing methods get their result through a
 * one-element String array that CoreWrapper fills, and return its first slot.
 */
package com.nortevia.xecure.crypto;

import android.content.Context;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class SignEnvelopMgr {
	/**
	 * Starts null and is set only through setMCallersContext.
	 */
	private Context mCallersContext = null;
	private XCoreUtil  	mCoreUtil;

	public String deEnvelopeDataWithCert(String data, int format, String cert,
			String password)
	{
		// getBytes() uses the platform default charset, so the bytes sent for a non-ASCII password
		// depend on that charset.
		byte[] passwd = password.getBytes();
		String result = deEnvelopeDataWithCert(data, format, cert, passwd);
		// Resets only the temporary byte copy once the result is in hand; the caller's String
		// cannot be cleared.
		XUtil.resetByteArray(passwd);
		return result;
	}

	/**
	 * Uses the issuer-RDN plus KDF variant; the password and vid are passed as given, with no
	 * substitution for an empty password.
	 */
	public String deEnvelopeDataWithCert(String data, int format, String cert,
			String issuerRDN, byte[] password, String vid)
	{
		return CoreWrapper.deEnvelopeDataWithCertWithIssuerRDNWithKDF(data,
				format, cert, issuerRDN, password, vid);
	}

	public String deEnvelopeDataWithCert(String data, int format, String cert,
			byte[] password)
	{
		return CoreWrapper.deEnvelopeDataWithCert(data, format, cert, password);
	}

	/**
	 * Uses the KDF variant keyed by vid instead of the plain call of the overload above.
	 */
	public String deEnvelopeDataWithCert(String data, int format, String cert,
			byte[] password, String vid)
	{
		return CoreWrapper.deEnvelopeDataWithCertWithKDF(data, format, cert,
				password, vid);
	}

	public String deEnvelopeDataWithPasswd(String data, String password)
	{
		byte[] passwd = password.getBytes();
		String result = deEnvelopeDataWithPasswd(data, passwd);
		XUtil.resetByteArray(passwd);
		return result;
	}

	public String deEnvelopeDataWithPasswd(String data, byte[] password)
	{
		return CoreWrapper.deEnvelopeDataWithPasswd(data, password);
	}

	/**
	 * Passing pkcs5Info switches to the KDF variant of password de-enveloping.
	 */
	public String deEnvelopeDataWithPasswd(String data, byte[] password,
			String pkcs5Info)
	{
		return CoreWrapper.deEnvelopeDataWithPasswdWithKDF(data, password,
				pkcs5Info);
	}

	public int envelopIdNum(long sid, String data, int format, String cert,
			String password, int algo, String randData)
	{
		// Same convert, delegate and reset pattern as the de-envelope String overloads, via the
		// algo overload below.
		byte[] passwd = password.getBytes();
		int ret = envelopIdNum(sid, data, format, cert, passwd, algo, randData);
		XUtil.resetByteArray(passwd);
		return ret;
	}

	public int envelopIdNum(long sid, String data, int format, String cert,
			String issuerRDN, byte[] password, String randData, String vid)
	{
		return CoreWrapper.envelopIdNumWithIssuerRDNWithKDF(sid, data, format,
				cert, issuerRDN, password, randData, vid);
	}

	public int envelopIdNum(long sid, String data, int format, String cert,
			byte[] password, int algo, String randData)
	{
		// An absent or empty password becomes {0}, so the core gets at least one byte; for
		// example, new byte[0] is sent as a single zero byte.
		if(password == null || password.length == 0)
		{
			password = new byte[1];
			password[0] = 0;
		}
		return CoreWrapper.envelopIdNum(sid, data, format, cert, password,
				algo, randData);
	}

	public int envelopIdNum(long sid, String data, int format, String cert,
			byte[] password, String randData, String vid)
	{
		return CoreWrapper.envelopIdNumWithKDF(sid, data, format, cert,
				password, randData, vid);
	}

	/**
	 * Despite the shared name, this forwards to setEnvelopIdNum with the id bytes unchanged.
	 */
	public int envelopIdNum(String data, byte[] idnum)
	{
		return CoreWrapper.setEnvelopIdNum(data, idnum);
	}

	/**
	 * Unlike the other String-password methods, this passes the String straight through with no
	 * byte conversion or reset.
	 */
	public String envelopeDataWithCert(String data, int format, String cert,
			String password)
	{
		return CoreWrapper.envelopeDataWithCert(data, format, cert, password);
	}

	public String envelopeDataWithPEM(String data, int format, String pem)
	{
		return CoreWrapper.envelopeDataWithPEM(data, format, pem);
	}

	public String envelopeDataWithPasswd(String data, int format, String password)
	{
		byte[] passwd = password.getBytes();
		String result = envelopeDataWithPasswd(data, format, passwd);
		XUtil.resetByteArray(passwd);
		return result;
	}

	public String envelopeDataWithPasswd(String data, int format, byte[] password)
	{
		return CoreWrapper.envelopeDataWithPasswd(data, format, password);
	}

	public String envelopeDataWithPasswd(String data, int format,
			byte[] password, String pkcs5Info)
	{
		return CoreWrapper.envelopeDataWithPasswdWithKDF(data, format,
				password, pkcs5Info);
	}

	public String getCertInfoEx(String data, String cert, int index, int format,
			int type)
	{
		return CoreWrapper.getCertInfoEx(data, cert, index, format, type);
	}

	public int getEnvelopeTypeAndCertSerial(String data, int[] format,
			String[] cert)
	{
		return CoreWrapper.getEnvelopeTypeAndCertSerial(data, format, cert);
	}

	public int getPlainData(String data, String[] clean, String[] signer)
	{
		return CoreWrapper.getPlainData(data, clean, signer);
	}

	public String getVidInfo()
	{
		return CoreWrapper.getVidInfo();
	}

	public int setIdNum(String idnum)
	{
		byte[] data =  null;
		if(idnum != "") data = idnum.getBytes();
		else{
			data = new byte[1];
			data[0] = 0;
		}
		// The byte[] overload turns any empty array into {0}, so both branches above reach the
		// core with a non-empty id.
		int ret = setIdNum(data);
		XUtil.resetByteArray(data);
		return ret;
	}

	public int setIdNum(byte[] idnum)
	{
		if(idnum == null || idnum.length == 0)
		{
			idnum = new byte[1];
			idnum[0] = 0;
		}
		return CoreWrapper.setIdNum(idnum);
	}

	/**
	 * The idnum goes to the KDF variant unchanged; there is no empty-array substitution here.
	 */
	public int setIdNum(byte[] idnum, String vid)
	{
		return CoreWrapper.setIdNumWithKDF(idnum, vid);
	}

	public void setMCallersContext(Context CallersContext)
	{
		mCallersContext = CallersContext;
	}

	public String signDataAdd(long sid, String data, int format, String cert,
			String idnum, String cipher, int algo, int pol)
	{
		byte[] idnumbytes =  null;
		if(idnum != "") idnumbytes = idnum.getBytes();
		else{
			idnumbytes = new byte[1];
			idnumbytes[0] = 0;
		}
		String sign = signDataAdd(sid, data, format, cert, idnumbytes, cipher, algo, pol);
		XUtil.resetByteArray(idnumbytes);
		return sign;
	}

	public String signDataAdd(long sid, String data, int format, String cert,
			byte[] idnum, String cipher, int algo, int pol)
	{
		// One-slot output array: CoreWrapper writes the signature into sign[0] and its return
		// value is ignored, so an unwritten slot comes back as null.
		String[] sign = new String[1];

		if(idnum == null || idnum.length == 0)
		{
			idnum = new byte[1];
			idnum[0] = 0;
		}
		CoreWrapper.signDataAdd(sid, data, format, cert, idnum, cipher,
				sign, algo, pol);
		return sign[0];
	}

	public String signDataCMS(long sid, String data, int format, String cert,
			String idnum, String cipher, int algo, int pol)
	{
		byte[] idnumbytes =  null;
		if(idnum != "") idnumbytes = idnum.getBytes();
		else{
			idnumbytes = new byte[1];
			idnumbytes[0] = 0;
		}
		String sign = signDataCMS(sid, data, format, cert, idnumbytes, cipher, algo, pol);
		XUtil.resetByteArray(idnumbytes);
		return sign;
	}

	/**
	 * The idnum stays a String here, while the separate vidnum bytes and vid go to the issuer-RDN
	 * plus KDF call.
	 */
	public String signDataCMS(long sid, String data, int format, String cert,
			String idnum, byte[] vidnum, String vid, String cipher, int algo)
	{
		String[] sign = new String[1];

		CoreWrapper.signDataCMSWithIssuerRDNWithKDF(sid, data, format, cert,
				idnum, vidnum, vid, cipher, sign, algo);
		return sign[0];
	}

	/**
	 * Same as the overload above, but inEncoding is also forwarded to the WithCharset variant.
	 */
	public String signDataCMS(long sid, String data, int format, String cert,
			String idnum, byte[] vidnum, String vid, String cipher, int algo, String inEncoding)
	{
		String[] sign = new String[1];

		CoreWrapper.signDataCMSWithIssuerRDNWithKDFWithCharset(sid, data, format, cert,
				idnum, vidnum, vid, cipher, sign, algo, inEncoding);
		return sign[0];
	}

	public String signDataCMS(long sid, String data, int format, String cert,
			byte[] idnum, String cipher, int algo, int pol)
	{
		String[] sign = new String[1];
		// Same {0} substitution as signDataAdd before the plain CMS call.
		if(idnum == null || idnum.length == 0)
		{
			idnum = new byte[1];
			idnum[0] = 0;
		}
		CoreWrapper.signDataCMS(sid, data, format, cert, idnum, cipher, sign,
				algo, pol);
		return sign[0];
	}

	public String signDataCMS(long sid, String data, int format, String cert,
			byte[] idnum, String cipher, int algo, int pol, String inEncoding)
	{
		String[] sign = new String[1];
		if(idnum == null || idnum.length == 0)
		{
			idnum = new byte[1];
			idnum[0] = 0;
		}
		CoreWrapper.signDataCMSWithCharset(sid, data, format, cert, idnum, cipher, sign,
				algo, pol, inEncoding);
		return sign[0];
	}

	/**
	 * The vid selects the KDF variant, and idnum is forwarded without the empty-array
	 * substitution.
	 */
	public String signDataCMS(long sid, String data, int format, String cert,
			byte[] idnum, String cipher, String vid, int algo)
	{
		String[] sign = new String[1];
		CoreWrapper.signDataCMSWithKDF(sid, data, format, cert, idnum,
				cipher, vid, sign, algo);
		return sign[0];
	}

	public String signDataCMS(long sid, String data, int format, String cert,
			byte[] idnum, String cipher, String vid, int algo, String inEncoding)
	{
		String[] sign = new String[1];
		CoreWrapper.signDataCMSWithKDFWithCharset(sid, data, format, cert, idnum,
				cipher, vid, sign, algo, inEncoding);
		return sign[0];
	}

	public String signFileInfo(long sid, String data, int format, String cert,
			String idnum, byte[] idnumbytes, String vid, int algo)
	{
		// Both the String idnum and the idnumbytes are forwarded together; the signature comes
		// back through sign[0].
		String sign[] = new String[1];

		CoreWrapper.signFileInfo(sid, data, format, cert, idnum, idnumbytes,
				vid, sign, algo);
		return sign[0];
	}

	/**
	 * The extra salt argument selects the KDF variant of file-info signing.
	 */
	public String signFileInfo(long sid, String data, int format, String cert,
			String idnum, byte[] idnumbytes, String vid, String salt, int algo)
	{
		String sign[] = new String[1];
		CoreWrapper.signFileInfoWithKDF(
				sid, data, format, cert, idnum, idnumbytes, vid, salt, sign,
				algo);
		return sign[0];
	}

	public String verifySignedData(String sign, int format, String cert)
	{
		return CoreWrapper.verifySignedData(sign, format, cert);
	}
}
