/*
 * Keeps the field text and the core's token buffer in step: every recorded, deleted or cleared key
 * touches both, with one mask character per token. It also turns the core's comma-separated index
 * and newline-separated labels into the caller's arrays.
 */
package com.nortevia.xecurekeypad;

import java.security.SecureRandom;

/**
 * What the keypads do with a field and its core: record a key, delete, clear, and get the key
 * index (random tokens) and its labels from the core.
 */
public class XKKeypadInterface {
	/** Separates the labels of getIndexText; the labels themselves may contain ','. */
	static final String TEXT_SEPARATOR = "\n";

	private final XKEditText mEdit;
	private final XKCoreWrapper mCore;
	/**
	 * Replaced by initRandom, so each arrangement draws from a fresh generator.
	 */
	private SecureRandom mRandom = new SecureRandom();

	public XKKeypadInterface(XKEditText edit, XKCoreWrapper core) {
		mEdit = edit;
		mCore = core;
	}

	public void clearIndex() {
		mCore.clearIndex();
		mEdit.setText("");
	}

	public void deleteIndex() {
		mCore.deleteIndex();
		CharSequence text = mEdit.getText();
		if (text != null && text.length() > 0) {
			mEdit.setText(text.subSequence(0, text.length() - 1));
		}
	}

	/** Records the key's token and shows one mask character for it in the field. */
	public void getIndexData(XKKeyButton button) {
		int token = button.getIndex();
		// A key whose token is -1 is a blank and records nothing.
		if (token == -1) {
			return;
		}
		mCore.putIndex(String.valueOf(token));
		String mask = mEdit.getMaskString();
		// A null or empty mask falls back to "*".
		mEdit.append(mask == null || mask.length() == 0 ? "*" : mask);
	}

	public void initRandom() {
		mRandom = new SecureRandom();
	}

	/** A random int in [min, max], both ends included. */
	public int getRandom(int min, int max) {
		// Needs max >= min; getRandom(0, 11) draws one of 12 cells.
		return min + mRandom.nextInt(max - min + 1);
	}

	public int makeIndex(int[] out, int size, int type) {
		return parseIndex(mCore.makeIndex(type), out, size);
	}

	public int makeIndexE2E(int[] out, int size, int type, String url) {
		return parseIndex(mCore.makeIndexE2E(type, url), out, size);
	}

	public int getIndexText(String[] out, int size, int type) {
		String text = mCore.getIndexText(type);
		if (text == null) {
			return -1;
		}
		String[] labels = text.split(TEXT_SEPARATOR, -1);
		// Fewer than size labels fails with -1; extra labels are ignored.
		if (labels.length < size) {
			return -1;
		}
		System.arraycopy(labels, 0, out, 0, size);
		return 0;
	}

	private static int parseIndex(String index, int[] out, int size) {
		if (index == null || index.length() == 0) {
			return -1;
		}
		// "17, 4,93" with size 3 fills 17, 4 and 93. Extra tokens are dropped, and a bad number
		// returns -1 after the earlier slots have been written.
		String[] tokens = index.split(",");
		if (tokens.length < size) {
			return -1;
		}
		try {
			for (int i = 0; i < size; i++) {
				out[i] = Integer.parseInt(tokens[i].trim());
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return 0;
	}
}
