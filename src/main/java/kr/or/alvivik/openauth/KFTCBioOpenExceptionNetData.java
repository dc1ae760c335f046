/*
 * Separate checked exception type with an optional message and an errorCode field left at 0.
 */
package kr.or.alvivik.openauth;

public class KFTCBioOpenExceptionNetData extends Exception {
	private int errorCode = 0;
	
	public KFTCBioOpenExceptionNetData(){}
	public KFTCBioOpenExceptionNetData(String string)
	{
		super(string);
	}
	
}
