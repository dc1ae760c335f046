/*
 * Separate checked exception type; every failure in sendRequest is reported as this.
 */
package kr.or.alvivik.openauth;

public class KFTCBioOpenExceptionNetCon extends Exception {
	private int errorCode = 0;
	
	public KFTCBioOpenExceptionNetCon(){}
	public KFTCBioOpenExceptionNetCon(String string)
	{
		super(string);
	}
	
}
