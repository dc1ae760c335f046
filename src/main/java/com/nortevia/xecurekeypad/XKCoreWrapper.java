/*
 * Collects keypad input indexes in an ordered list and hands them, joined by commas, together with
 * the session ID to XKCoreWrapperToJni to get encrypted or unpacked data. makeIndexE2E parses a
 * pipe-separated native result into the E2E session ID, index, token and session time that the E2E
 * getters later return. Refresh flags set by the two setters are read once by isExistSessionID,
 * which records the outcome for useSessionTimeRefresh.
 */
package com.nortevia.xecurekeypad;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class XKCoreWrapper {
	private String mSessionID;
	private String mE2ESessionID = null;
	private String mE2EToken = null;
	private int mE2ESessionTime = 0;
	/**
	 * Entries keep input order; deleteIndex removes from the end, so it acts like a backspace.
	 */
	private ArrayList<String> mInputIndexArray = null;

	private boolean mUseSessionTimeRefresh = false;
	private boolean mUseSessionRefresh = false;
	private boolean mUseRefresh = false;

	private XKCoreWrapperToJni mCoreWrapperToJni = null;

	public XKCoreWrapper(String sessionID) {
		mSessionID = sessionID;
		mInputIndexArray = new ArrayList<String>();
		mCoreWrapperToJni = new XKCoreWrapperToJni();
	}

	/**
	 * Maps 0 to number, 2 to numberRandom and every other value, including 1, to qwertysmart.
	 */
	private String getKeypadType(int keypadType) {
		switch (keypadType) {
		case 0:
			return "number";
		case 2:
			return "numberRandom";
		default:
			return "qwertysmart";
		}
	}

	public void clearIndex() {
		mInputIndexArray.clear();
	}

	/**
	 * Does nothing on an empty list instead of throwing.
	 */
	public void deleteIndex() {
		if (getIndexCount() > 0) {
			mInputIndexArray.remove(getIndexCount() - 1);
		}
	}

	public String getE2ESessionID() {
		return mE2ESessionID;
	}

	public int getE2ESessionTime() {
		return mE2ESessionTime;
	}

	public String getE2EToken() {
		return mE2EToken;
	}

	/**
	 * Indexes "3" and "7" are joined to "3,7" with no trailing comma; an empty list sends "" to
	 * the native call. A null native result becomes "" so callers never get null.
	 */
	public String getEncryptedData(byte[] key) {
		StringBuffer sb = new StringBuffer();
		String index = null;
		int size = mInputIndexArray.size();

		for (int i = 0; i < size; i++) {
			sb.append(mInputIndexArray.get(i));
			if ((i + 1) < size) {
				sb.append(",");
			}
		}

		String inputData = sb.toString();
		index = mCoreWrapperToJni.getEncryptedData(mSessionID, inputData, key);

		if(index == null)
			index = "";

		return index;
	}

	public String getExternalEncryptedData(String modulePath, byte[] key) {
		String inputData = null;
		String encrytptedData = null;

		StringBuffer sb = new StringBuffer();
		int size = mInputIndexArray.size();

		for (int i = 0; i < size; i++) {
			sb.append(mInputIndexArray.get(i));
			if ((i + 1) < size) {
				sb.append(",");
			}
		}

		inputData = sb.toString();

		encrytptedData = mCoreWrapperToJni.getExternalEncryptedData(modulePath, mSessionID, inputData, key);

		if (encrytptedData == null) {
			encrytptedData = "";
		}

		return encrytptedData;
	}

	public String getIndex() {
		return mCoreWrapperToJni.getIndex(mSessionID);
	}

	public int getIndexCount() {
		return mInputIndexArray.size();
	}

	public String getIndexE2E() {
		// Uses the session ID from the last makeIndexE2E call, which is null until one has parsed
		// a first token.
		return mCoreWrapperToJni.getIndexE2E(mE2ESessionID);
	}

	public String getIndexText(int type){
		return mCoreWrapperToJni.getIndexText(getKeypadType(type));
	}
	
	public String getUnpackedData() {
		StringBuffer sb = new StringBuffer();
		String index = null;
		int size = mInputIndexArray.size();

		for (int i = 0; i < size; i++) {
			sb.append(mInputIndexArray.get(i));
			if ((i + 1) < size) {
				sb.append(",");
			}
		}

		String inputData = sb.toString();
		index = mCoreWrapperToJni.getUnpackedData(mSessionID, inputData);

		if(index == null)
			index = "";

		return index;
	}

	/**
	 * An empty list returns an empty array without calling native code; a non-empty one returns
	 * the native result unchanged, which may be null.
	 */
	public byte[] getUnpackedDataByte() {
		StringBuffer sb = new StringBuffer();
		byte[] bIndex = null;
		int size = mInputIndexArray.size();

		for (int i = 0; i < size; i++) {
			sb.append(mInputIndexArray.get(i));
			if ((i + 1) < size) {
				sb.append(",");
			}
		}

		String inputData = sb.toString();
		if(inputData.equals("")){
			bIndex = "".getBytes();
		}else{
			bIndex = mCoreWrapperToJni.getUnpackedDataByte(mSessionID, inputData);
		}
		return bIndex;
	}
	
	/**
	 * Returns the same comma-joined string the other methods send to native code, without any
	 * native call.
	 */
	public String getpackedData() {
		StringBuffer sb = new StringBuffer();
		int size = mInputIndexArray.size();

		for (int i = 0; i < size; i++) {
			sb.append(mInputIndexArray.get(i));
			if ((i + 1) < size) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns false when either refresh flag is set and records that in mUseSessionTimeRefresh.
	 * Only mUseRefresh is cleared here, so setUseRefresh(true) affects one call while
	 * setUseSessionRefresh(true) keeps every call returning false until it is reset.
	 */
	public boolean isExistSessionID() {
		boolean bResult = true;

		if (mUseSessionRefresh || mUseRefresh) {
			bResult = false;
			mUseSessionTimeRefresh = true;

		} else {
			mUseSessionTimeRefresh = false;
		}

		mUseRefresh = false;
		return bResult;
	}

	public String makeIndex(int type) {
		return mCoreWrapperToJni.makeIndex(mSessionID, getKeypadType(type));
	}

	/**
	 * Expects at least four tokens: session ID, index, token and seconds. "123|abc|tok|30" gives
	 * session "00000123", index "abc", token "tok" and time 30. StringTokenizer skips empty
	 * tokens, so "a||b" yields two.
	 */
	public String makeIndexE2E(int type, String sid) {
		String index = "";
		String jniResult = mCoreWrapperToJni.makeIndexE2E(getKeypadType(type), sid);

		try {
			StringTokenizer strTok = new StringTokenizer(jniResult, "|");
			mE2ESessionID = strTok.nextToken();
			// Left-pad the session ID with zeros to 8 characters
			int jumByuneSize = 8 - mE2ESessionID.length();
			String jumbyune = "";
			for(int i = 0; i < jumByuneSize; i++){
				jumbyune += "0";
			}
			if(!(mE2ESessionID.length() == 8)){
				mE2ESessionID = jumbyune + mE2ESessionID;
			}			
			index = strTok.nextToken();
			mE2EToken = strTok.nextToken();
			mE2ESessionTime = Integer.parseInt(strTok.nextToken());
		} catch (NullPointerException | NoSuchElementException | NumberFormatException e) {
			index = "";
		}

		return index;
	}

	public void putIndex(String index) {
		mInputIndexArray.add(index);
	}

	public void setUseRefresh(boolean useRefresh) {
		mUseRefresh = useRefresh;
	}

	public void setUseSessionRefresh(boolean useSessionRefresh) {
		mUseSessionRefresh = useSessionRefresh;
	}

	public boolean useSessionTimeRefresh() {
		return mUseSessionTimeRefresh;
	}
}
