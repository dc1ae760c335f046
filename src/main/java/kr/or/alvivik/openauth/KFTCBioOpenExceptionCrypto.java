/*
 * Separate checked exception type so catch blocks can tell it apart; message optional.
 */
package kr.or.alvivik.openauth;

public class KFTCBioOpenExceptionCrypto extends Exception {
	private int errorCode = 0;
	
	public KFTCBioOpenExceptionCrypto(){}
	public KFTCBioOpenExceptionCrypto(String string)
	{
		super(string);
	}
	
}
