/*
 * Checked exception for general failures, built with or without a message.
 */
package kr.or.alvivik.openauth;

public class KFTCBioOpenException extends Exception {
	private int errorCode = 0;
	
	public KFTCBioOpenException(){}
	public KFTCBioOpenException(String string)
	{
		super(string);
	}
	
}
