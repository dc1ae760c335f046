package com.nortevia.xecurekeypad;

/**
 * Keys, codes and defaults shared by the keypad field, the keypad activities and their hosts.
 */
public class XKConstants {
	/** Longest input a field takes unless setXKKeypadMaxLength says otherwise. */
	public static final int XKKeypadDefaultMaxLength = 56;
	/** Intent extra that carries the XKParcelableParams to the keypad activity. */
	public static final String XKKeypadParcelableParams = "com.nortevia.xecurekeypad.XKParcelableParams";
	/** Request code of the keypad activity; distinct from the hosts' other requests. */
	public static final int XKKeypadRequestCode = 77100;
	/** Result code of a keypad whose index could not be made. */
	public static final int XKKeypadResultIndexFail = 200000;
}
