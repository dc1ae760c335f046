/*
 * Names the columns of the registration table and holds its create statement.
 * KFTCBioOpenDBManager's helper runs this statement on a fresh database, and its queries use these
 * column names.
 */
package kr.or.alvivik.openauth;

import android.provider.BaseColumns;

public final class KFTCBioOpenDataBases
{
	public static final String COL_SITEID = "SITE_ID";
	public static final String COL_SVCID = "SVC_ID";
	public static final String COL_AUTHTECHCODE = "AUTH_TECH_CODE";
	public static final String COL_REGWAYCODE = "REG_WAY_CODE";
	public static final String COL_ENIDCN = "E_NIDCN";
	public static final String COL_ERRCNT = "ERR_CNT";

	static final class CreateDB implements BaseColumns
	{
		public static final String _TABLENAME = "KFTC_BIO_OPEN";
		/**
		 * _ID autoincrements to supply the row IDs that the update and delete methods take. The
		 * five text columns are not null, and ERR_CNT starts at 0 unless it is set.
		 */
		public static final String _CREATE =
				"create table " + _TABLENAME + "(" 
						+ _ID + " integer primary key autoincrement, " 
						+ COL_SITEID + " text not null, " 
						+ COL_SVCID + " text not null, " 
						+ COL_AUTHTECHCODE + " text not null, " 
						+ COL_REGWAYCODE + " text not null, " 
						+ COL_ENIDCN + " text not null,"
						+ COL_ERRCNT + " integer default 0" + ");";

		public CreateDB()
		{
		}
	}
}
