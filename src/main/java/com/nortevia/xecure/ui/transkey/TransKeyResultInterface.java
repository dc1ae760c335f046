/*
 * Two overloads separate the plain and encrypted forms of a result, and the index tells which
 * bound field the result belongs to.
 */
package com.nortevia.xecure.ui.transkey;

/**
 * Implemented by every screen whose fields TransKeyUtil binds to the secure keypad: the result of
 * field index i arrives as plain bytes or, in encryption mode, as the encrypted string; doNext
 * follows each result.
 */
public interface TransKeyResultInterface {
	void setTransKeyResult(int index, byte[] plain);

	void setTransKeyResult(int index, String encrypted);

	void doNext();
}
