/*
 * Keeps the local registration records in a SQLite table, and stores key material, random values
 * and certificate tokens as files under the app's data directory. An instance must call open()
 * before any of its row methods, because open() builds the helper and stores the writable database
 * in the static mDB that every insert, update, delete and query uses. close() closes that same
 * shared handle, so it affects every instance. The static file methods need only a Context: each
 * builds dataDir/<path>/<fileName>. The RSA and CERT helpers choose the directory and prefix the
 * file name with the service domain code.
 */
package kr.or.alvivik.openauth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class KFTCBioOpenDBManager
{
	private static final String DATABASE_NAME	= "kftcbioopen.db";
	private static final String FILE_NAME		= "savedData";
	private static final String FILE_PATH		= "savedPath";
	
	private static final String FILE_PATH_RSA = "RSA";
	private static final String FILE_NAME_PUBLIC_KEY = "PublicKey";
	private static final String FILE_NAME_PRIVATE_KEY = "PrivateKey";
	private static final String FILE_NAME_RANDOM_VALUE = "RandomValue";
	private static final String FILE_PATH_CERT = "CERT";
	private static final String FILE_NAME_CERT_TOKEN = "CertToken";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade only has
	 * a step for databases at version 1.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Static, so all instances share one handle: the last open() replaces it, and close() on any
	 * instance closes it for all.
	 */
	public static SQLiteDatabase mDB;
	
	private Context mDbCtx = null;
	
	private DatabaseHelper mDBHelper;
	
	public KFTCBioOpenDBManager(Context _Ctx)
	{
		this.mDbCtx = _Ctx;
	}
	
	/**
	 * onCreate runs the current schema, which already has ERR_CNT; onUpgrade brings a version-1
	 * database to the same shape.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context _mCtx, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(_mCtx, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(KFTCBioOpenDataBases.CreateDB._CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			KFTCBioOpenDebug.print("Database onUpgrade Old Version : " + oldVersion + ", New Version : " + newVersion);
			
			// A fresh install never reaches this because the create statement already includes
			// ERR_CNT. Existing version-1 rows receive 0 from the column default.
			if(oldVersion == 1)
			{
				db.execSQL("ALTER TABLE " + KFTCBioOpenDataBases.CreateDB._TABLENAME + " ADD COLUMN ERR_CNT integer default 0");
			}
		}
	}
	
	public KFTCBioOpenDBManager open()
	{
		mDBHelper	= new DatabaseHelper(this.mDbCtx, DATABASE_NAME, null, DATABASE_VERSION);
		// getWritableDatabase runs onCreate when the database file is first made, or onUpgrade
		// when the stored version is below 2.
		mDB			= mDBHelper.getWritableDatabase();
		
		return this;
	}

	public void close()
	{
		mDB.close();
	}

	// Insert DB
	public long insertColumn(String siteId, String partSvcCode, String techCode, String regWayCode, String E_NIDCN)
	{
		ContentValues values = new ContentValues();
		values.put(KFTCBioOpenDataBases.COL_SITEID, siteId);
		values.put(KFTCBioOpenDataBases.COL_SVCID, partSvcCode);
		values.put(KFTCBioOpenDataBases.COL_AUTHTECHCODE, techCode);
		values.put(KFTCBioOpenDataBases.COL_REGWAYCODE, regWayCode);
		values.put(KFTCBioOpenDataBases.COL_ENIDCN, E_NIDCN);
		
		// Returns the new row's _ID, which updateColumn, updateErrCnt, deleteColumn(long) and
		// getColumn(int) take. Android's insert returns -1 on failure, for example when a null
		// breaks a not-null column. ERR_CNT keeps its default of 0.
		return mDB.insert(KFTCBioOpenDataBases.CreateDB._TABLENAME, null, values);
	}
	
	// Update DB
	public boolean updateColumn(long rowId, String siteId, String partSvcCode, String techCode, String regWayCode, String E_NIDCN, String errCnt)
	{
		// A null argument leaves that column unchanged, so passing nulls for the rest changes only
		// ERR_CNT. Here errCnt arrives as text, unlike the int taken by updateErrCnt.
		ContentValues values = new ContentValues();
		
		if(siteId != null)		// Site ID
			values.put(KFTCBioOpenDataBases.COL_SITEID, siteId);
		if(partSvcCode != null)	// Part Svc Code
			values.put(KFTCBioOpenDataBases.COL_SVCID, partSvcCode);
		if(techCode != null)	// Tech Code
			values.put(KFTCBioOpenDataBases.COL_AUTHTECHCODE, techCode);
		if(regWayCode != null)	// RegMeth
			values.put(KFTCBioOpenDataBases.COL_REGWAYCODE, regWayCode);
		if(E_NIDCN != null)		// eNidCn
			values.put(KFTCBioOpenDataBases.COL_ENIDCN, E_NIDCN);
		if(errCnt != null)
			values.put(KFTCBioOpenDataBases.COL_ERRCNT, errCnt);
		
		// True when at least one row with this _ID changed; an unknown rowId gives false.
		return mDB.update(KFTCBioOpenDataBases.CreateDB._TABLENAME, values, BaseColumns._ID + "=" + rowId, null) > 0;
	}
	
	// Update ErrCount
	public boolean updateErrCnt(long rowId, int errCnt)
	{
		ContentValues values = new ContentValues();
		values.put(KFTCBioOpenDataBases.COL_ERRCNT, errCnt);
		
		return mDB.update(KFTCBioOpenDataBases.CreateDB._TABLENAME, values, BaseColumns._ID + "=" + rowId, null) > 0;
	}

	// Delete DB
	public boolean deleteColumn(long rowID)
	{
		return mDB.delete(KFTCBioOpenDataBases.CreateDB._TABLENAME, BaseColumns._ID + "=" + rowID, null) > 0;
	}

	/**
	 * Removes only rows that match all three values together, using bound arguments; rows matching
	 * just some of them stay. Returns true if one or more rows were deleted.
	 */
	public boolean deleteColumn(String siteId, String partSvcCode, String techCode)
	{
		String siteIdKey = KFTCBioOpenDataBases.COL_SITEID;
		String svcIdKey = KFTCBioOpenDataBases.COL_SVCID;
		String authTechKey = KFTCBioOpenDataBases.COL_AUTHTECHCODE;
		
		String where =  siteIdKey + "=? and " + svcIdKey + "=? and " + authTechKey + "=?";
		String[] args = new String[]{siteId, partSvcCode, techCode};
		
		return mDB.delete(KFTCBioOpenDataBases.CreateDB._TABLENAME, where, args) > 0;
	}

	// Read DB All Table
	public Cursor getAllColumn()
	{
		// Every column of every row; the caller owns the returned cursor and must close it.
		return mDB.query(KFTCBioOpenDataBases.CreateDB._TABLENAME, null, null, null, null, null, null);
	}

	public Cursor getColumn(int nId)
	{
		// Selects all columns of the row with this _ID; the cursor is empty when no row has it.
		String sql_where = "SELECT * from KFTC_BIO_OPEN where " + BaseColumns._ID + "=" + nId;
		Cursor rs = mDB.rawQuery(sql_where, null);
		
		return rs;
	}
	
	public Cursor getColumn(Boolean bSiteId, Boolean bPartSvcCode, Boolean bTechCode, Boolean bRegMeth, Boolean bENidCn)
	{
		// The five flags choose which columns to fetch besides _ID, which always comes first. Each
		// flag is unboxed by the comparison with true, so none may be null. Example: bSiteId and
		// bTechCode true and the others false give nIdx 2, so the array has length 3: _ID,
		// SITE_ID, AUTH_TECH_CODE.
		int nIdx = 0;
		if(bSiteId == true)		// Site ID
			nIdx += 1;
		if(bPartSvcCode == true)	// Part Svc Code
			nIdx += 1;
		if(bTechCode == true)	// Tech Code
			nIdx += 1;
		if(bRegMeth == true)	// RegMeth
			nIdx += 1;
		if(bENidCn == true)		// eNidCn
			nIdx += 1;
		
		String[] strArray = new String[nIdx + 1];
		strArray[0] = BaseColumns._ID;
		// Reset to 1 so filling starts after the _ID slot. This pass tests the flags in the same
		// order as the counting pass, which fills exactly the counted slots.
		nIdx = 1;
		if(bSiteId == true)		// Site ID
			strArray[nIdx++] = KFTCBioOpenDataBases.COL_SITEID;
		if(bPartSvcCode == true)	// Part Svc Code
			strArray[nIdx++] = KFTCBioOpenDataBases.COL_SVCID;
		if(bTechCode == true)	// Tech Code
			strArray[nIdx++] = KFTCBioOpenDataBases.COL_AUTHTECHCODE;
		if(bRegMeth == true)	// RegMeth
			strArray[nIdx++] = KFTCBioOpenDataBases.COL_REGWAYCODE;
		if(bENidCn == true)		// eNidCn
			strArray[nIdx++] = KFTCBioOpenDataBases.COL_ENIDCN;
		
		Cursor rs = mDB.query(KFTCBioOpenDataBases.CreateDB._TABLENAME, strArray, null, null, null, null, null);
		
		return rs;
	}

	public Cursor getColumn(String siteId, String partSvcCode, String techCode, String regWayCode, String E_NIDCN)
	{
		String sql_where;
		sql_where = "SELECT * from KFTC_BIO_OPEN where ";
		// Each non-null, non-empty argument appends a "column=? and " clause and adds its value to
		// args in the same order. Null or empty arguments add no filter.
		List<String> args = new ArrayList<String>();

		if (siteId != null && siteId.length() != 0)
		{ // SITE_ID
			sql_where = sql_where + KFTCBioOpenDataBases.COL_SITEID + "=? and ";
			args.add(siteId);
		}
		
		if (partSvcCode != null && partSvcCode.length() != 0)
		{ // PART_SVC_CODE
			sql_where = sql_where + KFTCBioOpenDataBases.COL_SVCID + "=? and ";
			args.add(partSvcCode);
		}
		
		if (techCode != null && techCode.length() != 0)
		{ // TECH_CODE
			sql_where = sql_where + KFTCBioOpenDataBases.COL_AUTHTECHCODE + "=? and ";
			args.add(techCode);
		}

		if (regWayCode != null && regWayCode.length() != 0)
		{ // REG_WAY_CODE
			sql_where = sql_where + KFTCBioOpenDataBases.COL_REGWAYCODE + "=? and ";
			args.add(regWayCode);
		}

		if (E_NIDCN != null && E_NIDCN.length() != 0)
		{ // ENID
			sql_where = sql_where + KFTCBioOpenDataBases.COL_ENIDCN + "=? and ";
			args.add(E_NIDCN);
		}

		// Strip the trailing "where" or "and" keyword
		StringTokenizer st = new StringTokenizer(sql_where);
		String tmp = null;
		while (st.hasMoreTokens() == true)
		{
			tmp = st.nextToken();
		}

		// The last token is "where" when no filter was added, and "and" otherwise. Example: with
		// only siteId "A" the text ends "SITE_ID=? and ", and cutting 4 characters removes "and ".
		// With no filters, cutting 6 characters removes "where ", so the query returns every row.
		if (tmp != null && tmp.equals("where") == true)
		{
			sql_where = sql_where.substring(0, sql_where.length() - 6);
		}

		if (tmp != null && tmp.equals("and") == true)
		{
			sql_where = sql_where.substring(0, sql_where.length() - 4);
		}

		// args holds one value for each ?, in the order the clauses were appended.
		return mDB.rawQuery(sql_where, args.toArray(new String[0]));
	}
	
	public static void writeInApp(Context context, byte[] input)
			throws KFTCBioOpenException
	{
		// Default location savedPath/savedData, for callers that store a single blob.
		writeInApp(context, FILE_PATH, FILE_NAME, input);
	}
	
	public static void writeInApp(Context context, String path, String fileName, byte[] input)
			throws KFTCBioOpenException
	{
		// Slashes are removed from both path and fileName, so the file lands in one directory
		// directly under dataDir; for example, path "a/b" becomes "ab".
		String fullPath = context.getApplicationInfo().dataDir + "/" + path.replaceAll("/", "") + "/";
		File file = new File(fullPath);
		
		// The directory is made only when it is missing, and mkdir creates just that one level.
		if (file.exists() == false)
		{
			file.setExecutable(false);
			file.setWritable(true, true);
			file.setReadable(true, true);
			
			file.mkdir();
		}
		
		FileOutputStream fos = null;
		try
		{
			// FileOutputStream replaces any existing content of the file with input.
			fos = new FileOutputStream(fullPath + fileName.replaceAll("/", ""));
			fos.write(input);
		}
		catch (IOException e)
		{
			// Every failure, whether I/O or otherwise, reaches the caller as KFTCBioOpenException
			// with a fixed message.
			throw new KFTCBioOpenException("Write File Fail");
		}
		catch (Exception e)
		{
			throw new KFTCBioOpenException("Write File Fail");
		}
		finally
		{
			// The stream is closed even after a failed write; a failure to close is also thrown as
			// KFTCBioOpenException.
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					throw new KFTCBioOpenException("Close File Fail");
				}
			}
		}
	}
	
	public static byte[] readInApp(Context context)
			throws KFTCBioOpenException
	{
		return readInApp(context, FILE_PATH, FILE_NAME);
	}
	
	public static byte[] readInApp(Context context, String path, String fileName)
			throws KFTCBioOpenException
	{
		String fullPath = context.getApplicationInfo().dataDir + "/" + path.replaceAll("/", "") + "/";
		
		File file = new File(fullPath + fileName.replaceAll("/", ""));
		// A missing file is an error here, unlike in deleteInApp, which does nothing in that case.
		if (file.exists() == false)
		{
			throw new KFTCBioOpenException("File does Not Exist");
		}
		
		// The buffer is sized from the file length, cast to int, before the stream opens.
		byte[] output = new byte[(int) file.length()];
		
		FileInputStream fis = null;
		
		try
		{
			fis = new FileInputStream(fullPath + fileName.replaceAll("/", ""));
			fis.read(output);
			
			KFTCBioOpenDebug.printHex("output", output);
		}
		catch (IOException e)
		{
			throw new KFTCBioOpenException("Read File Fail because of IOException");
		}
		catch (Exception e)
		{
			throw new KFTCBioOpenException("Read File Fail");
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					throw new KFTCBioOpenException("Closing Read File Fail");
				}
			}
		}
		return output;
	}
	
	/**
	 * Synchronized on the class, so calls to deleteInApp run one at a time; nothing happens when
	 * the file is absent.
	 */
	public static synchronized void deleteInApp(Context context, String path, String fileName)
	{
		String fullPath = context.getApplicationInfo().dataDir + "/" + path.replaceAll("/", "") + "/";
		
		File file = new File(fullPath + fileName.replaceAll("/", ""));
		if (file.exists() == true)
		{
			file.delete();
			KFTCBioOpenDebug.print("Delete Success : " + fullPath + fileName.replaceAll("/", ""));
		}
	}
	
	public static void writeEncPrivKey(Context context, String serviceDomainCode, byte[] input)
			throws KFTCBioOpenException
	{
		KFTCBioOpenDebug.print("[writeEncPrivKey] Start");
		// Stored as RSA/<serviceDomainCode>PrivateKey. writeRsaKeyPair writes its private key to
		// this same file, and readRsaPrivateKey reads it.
		writeInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PRIVATE_KEY, input);
	}
	
	public static byte[] readRsaPrivateKey(Context context, String serviceDomainCode)
			throws KFTCBioOpenException
	{
		KFTCBioOpenDebug.print("[readRsaPrivateKey] Start");
		byte[] readPrivateKey = readInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PRIVATE_KEY);
		return readPrivateKey;
	}
	
	public static byte[] readRsaPublicKey(Context context, String serviceDomainCode)
			throws KFTCBioOpenException
	{
		byte[] readPublicKey = readInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PUBLIC_KEY);
		return readPublicKey;
	}
	
	public static void delEncPrivKey(Context context, String serviceDomainCode)
	{
		KFTCBioOpenDebug.print("[delEncPrivKey] Start");
		deleteInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PRIVATE_KEY);
	}
	
	public static void writeRsaKeyPair(Context context, String serviceDomainCode, byte[] publicKey, byte[] privateKey)
			throws KFTCBioOpenException
	{
		// The public key is written first; if that write throws, the private key file stays as it
		// was.
		writeInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PUBLIC_KEY, publicKey);
		writeInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PRIVATE_KEY, privateKey);
	}
	
	public static void delRsaKey(Context context, String serviceDomainCode)
	{
		// Removes both key files, and either may already be absent.
		deleteInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PUBLIC_KEY);
		deleteInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_PRIVATE_KEY);
	}
	
	public static void writeRandoemValue(Context context, String serviceDomainCode, byte[] input)
			throws KFTCBioOpenException
	{
		KFTCBioOpenDebug.print("[writeRandoemValue] Start");
		// The random value sits beside the keys in the RSA directory as
		// <serviceDomainCode>RandomValue, so delRsaKey leaves it in place.
		writeInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_RANDOM_VALUE, input);
	}
	
	public static byte[] readRandomValue(Context context, String serviceDomainCode)
			throws KFTCBioOpenException
	{
		KFTCBioOpenDebug.print("[readRandomValue] Start");
		byte[] readRandomValue = readInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_RANDOM_VALUE);
		return readRandomValue;
	}
	
	public static void delRandeomValue(Context context, String serviceDomainCode)
	{
		KFTCBioOpenDebug.print("[delRandeomValue] Start");
		deleteInApp(context, FILE_PATH_RSA, serviceDomainCode + FILE_NAME_RANDOM_VALUE);
	}
	
	public static void writeCertTokenValue(Context context, String serviceDomainCode, byte[] input)
			throws KFTCBioOpenException
	{
		KFTCBioOpenDebug.print("[writeCertTokenValue] Start");
		// Cert tokens use their own CERT directory, separate from the RSA files.
		writeInApp(context, FILE_PATH_CERT, serviceDomainCode + FILE_NAME_CERT_TOKEN, input);
	}
	
	public static byte[] readCertTokenValue(Context context, String serviceDomainCode)
			throws KFTCBioOpenException
	{
		KFTCBioOpenDebug.print("[readCertTokenValue] Start");
		byte[] readCertTokenValue = readInApp(context, FILE_PATH_CERT, serviceDomainCode + FILE_NAME_CERT_TOKEN);
		return readCertTokenValue;
	}
	
	public static void delCertTokenValue(Context context, String serviceDomainCode)
	{
		KFTCBioOpenDebug.print("[delCertTokenValue] Start");
		deleteInApp(context, FILE_PATH_CERT, serviceDomainCode + FILE_NAME_CERT_TOKEN);
	}
}
