/*
 * Thin entry points to the core's block cipher: the text and binary variants both reach
 * CoreWrapper.blockEnc and blockDec, and the text ones convert through UTF-8 on the way in or out.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Block encryption toward the security gateway: data is encrypted under the session key agreed
 * with the gateway at serverAddr, and the gateway's answers are decrypted with it.
 */
public class BlockMgr
{
	private static final BlockMgr INSTANCE = new BlockMgr();

	public static BlockMgr getInstance()
	{
		return INSTANCE;
	}

	public String blockEncEx(long sid, String serverAddr, String path, String plain, String blockID, String extra)
	{
		// A null plain text is sent as zero bytes rather than passed on as null.
		return CoreWrapper.blockEnc(sid, serverAddr, path, plain == null ? new byte[0] : plain.getBytes(java.nio.charset.StandardCharsets.UTF_8), blockID, extra);
	}

	public String blockEncBin(long sid, String serverAddr, String path, byte[] plain, int plainLen, String blockID, String extra)
	{
		// Only the first plainLen bytes are sent, and a plainLen past the array end is cut to its
		// length; for example, 10 bytes with plainLen 16 sends 10.
		return CoreWrapper.blockEnc(sid, serverAddr, path, java.util.Arrays.copyOf(plain, Math.min(plainLen, plain.length)), blockID, extra);
	}

	public String blockDecEx(String b64Encrypted, String serverAddr, String extra)
	{
		byte[] plain = CoreWrapper.blockDec(b64Encrypted, serverAddr);
		// A null result from the core comes back as the empty string.
		return plain == null ? "" : new String(plain, java.nio.charset.StandardCharsets.UTF_8);
	}

	public byte[] blockDecBin(String b64Encrypted, String serverAddr)
	{
		return CoreWrapper.blockDec(b64Encrypted, serverAddr);
	}

	public String hashData(String message, int hashAlgo)
	{
		return CoreWrapper.hashData(message, hashAlgo);
	}
}
