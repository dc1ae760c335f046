/*
 * Shared constants for reporting certificate operation results: one intent extra key and integer
 * result codes. Codes are grouped by operation in separate ranges, import 2 to 11, export 12 to
 * 13, export by XCS 22 to 25 and import by XCS 32 to 34, so every value in the class is distinct.
 */
package com.nortevia.xecure.ui.browser;

public class TBrowser {
	/*
	 * static 변수 모음
	 */
	public static final String mOperationResultKey = "xecure_smart_result_key";

	/**
	 * Plain import codes, 2 through 11, each a distinct outcome.
	 */
	public static final int mResultForImportCertOK = 2;
	public static final int mResultForImportCertFail = 3;
	public static final int mResultForImportCertCancel = 4;
	public static final int mResultForImportCertCopyFail = 5;
	public static final int mResultForImportCertNotExistSDCard = 6;
	public static final int mResultForImportCertCopyingFail = 7;
	public static final int mResultForImportCertCreateCNumFail = 8;
	public static final int mResultForImportCertConnectionDone = 9;
	public static final int mResultForImportCertWrongVID = 10;
	public static final int mResultForImportCertNetworkError = 11;
	
	/**
	 * Plain export has only success and failure codes.
	 */
	public static final int mResultForExportCertOK = 12;
	public static final int mResultForExportCertFail = 13;
	
	/**
	 * XCS export and import codes sit in their own ranges, 22 to 25 and 32 to 34, leaving gaps
	 * between groups.
	 */
	public static final int mResultForExportCertByXCSOK = 22;
	public static final int mResultForExportCertByXCSFail = 23;
	public static final int mResultForExportCertByXCSCancel = 24;
	public static final int mResultForExportCertByXCSCreateCNumFail = 25;
	
	public static final int mResultForImportCertByXCSOK = 32;
	public static final int mResultForImportCertByXCSFail = 33;
	public static final int mResultForImportCertByXCSCreateCNumFail = 34;

}
