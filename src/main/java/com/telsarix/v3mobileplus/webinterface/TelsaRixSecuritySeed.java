package com.telsarix.v3mobileplus.webinterface;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SEED-128/CBC with zero padding. The 16-byte key is the key string's UTF-8 bytes folded by XOR
 * (a 16-byte string is used as it is); the same bytes serve as the IV.
 */
public class TelsaRixSecuritySeed {
	private static final int BLOCK = 16;
	private final byte[] key = new byte[BLOCK];

	public TelsaRixSecuritySeed(String keyString) {
		byte[] raw = keyString.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < raw.length; i++) {
			key[i % BLOCK] ^= raw[i];
		}
	}

	public byte[] encrypt(byte[] plain) throws InvalidCipherTextException {
		return run(true, Arrays.copyOf(plain, (plain.length / BLOCK + (plain.length % BLOCK == 0 ? 0 : 1)) * BLOCK));
	}

	/** Removes the zero padding. */
	public byte[] decrypt(byte[] cipherText) throws InvalidCipherTextException {
		if (cipherText.length == 0 || cipherText.length % BLOCK != 0) {
			throw new InvalidCipherTextException("not a whole number of SEED blocks");
		}
		byte[] out = run(false, cipherText);
		int end = out.length;
		while (end > 0 && out[end - 1] == 0) {
			end--;
		}
		return Arrays.copyOf(out, end);
	}

	private byte[] run(boolean encrypt, byte[] in) throws InvalidCipherTextException {
		BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), key));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int n = cipher.processBytes(in, 0, in.length, out, 0);
		n += cipher.doFinal(out, n);
		return Arrays.copyOf(out, n);
	}
}
