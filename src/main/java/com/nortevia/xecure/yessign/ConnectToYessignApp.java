/*
 * Moves certificate and key pairs between this app's store and an external certificate app,
 * choosing the direction from the "ChoiceAction" extra: 0 exports, 1 imports. Export reads the
 * sign and KM certificate/key DER bytes on a worker thread, packs them into a certpush intent and
 * launches the external app through startYessignApplication, which resolves an explicit intent
 * from a trusted-application list. Import launches certget; onActivityResult stores the returned
 * bytes in the static DER fields, and importCertificate writes them to files under
 * getFilesDir()/nortevia, imports them with CertMgr, deletes the files and finishes. Failures go
 * through ErrorMessage, which posts a toast, sets the result and finishes on the shared handler.
 */
package com.nortevia.xecure.yessign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;

import java.io.File;
import java.io.FileOutputStream;

public class ConnectToYessignApp extends Activity {
	private static final String YESSIGN_PACKAGE_NAME = "com.yessign.cert.android";
	/**
	 * Missing extra gives -1, which matches neither branch in onCreate, so nothing is started and
	 * the activity stays open.
	 */
	private int mChoiceActionFlag;
	private static XDetailData mSelectedData;
	
	private ProgressDialog mProgressDialog = null;
	private Thread mExportCertificateThread = null;
	private Thread mImportCertificateThread = null;
	
	public static boolean testConfiguration = false;
	
	/**
	 * Created by ShowProgressDialog on the UI thread, so worker threads can post UI work through
	 * it; otherwise created lazily on whatever thread first needs it.
	 */
	Handler mViewControlHandler = null;
	
	/**
	 * Extra keys a caller uses to pass the media id and the selected certificate row for an
	 * export.
	 */
	public static final String mMediaIDKey = "export_cert_media_id_key";
	public static final String mSelectedCertDataKey = "export_cert_selected_cert_data_key";

	public static final int mExportCertificateID = 72900;
	public static final int mImportCertificateID = 73100;

	private static final int mExportCertificateToYessign = 0;
	private static final int mImportCertificateToYessign = 1;
	
	private int mMediaID;
	
	/**
	 * Holds the launch intent, then the last response intent from onActivityResult; ErrorMessage
	 * stamps "result" "11" on whichever it holds.
	 */
	private static Intent mIntent = null;

	/**
	 * Static, so bytes from an import response remain available to the import thread and to later
	 * instances.
	 */
	private static byte mCertificateDER[], mKeyDER[];
	private static byte mKMCertificateDER[], mKMKeyDER[];
	
	private String mResult;

	public static final int RESULT_EXPORT_CERT_FAIL = 2;
	public static final int RESULT_EXPORT_CERTIFICATE_OK = 4;
	public static final int RESULT_EXPORT_CERTIFICATE_FAIL = 6;
	public static final int RESULT_IMPORT_CERTIFICATE_FAIL = 7;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Export passes requestCode 0 and import 1, the same values onActivityResult switches on.
		mChoiceActionFlag = getIntent().getIntExtra("ChoiceAction", -1);
		mIntent = getIntent();
    	if(mChoiceActionFlag == mExportCertificateToYessign){
    		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
    		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
    		exportCertificate();
    	}else if(mChoiceActionFlag == mImportCertificateToYessign){
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yessign-cert-gw://localhost/certget"));
    		startYessignApplication(intent, 1);
    	}
	}

	/**
	 * The dialog is indeterminate, not cancelable, and shown only once; later calls keep the first
	 * message but still replace the handler.
	 */
	private void ShowProgressDialog(String aMessage) {
		String aDisplayMessage = aMessage;
		mViewControlHandler = new Handler();
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "Waiting", aDisplayMessage, true, false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	private String aProgressDialogMessage = "";
	
	private void startYessignApplication(final Intent intent, final int requestCode) {
		// testConfiguration is forwarded to the trusted-list query; the listener decides whether
		// to launch the external app or fail.
		YessignApplicationUtil.queryTrustedApplicationList(getApplicationContext(), testConfiguration, 
			new YessignApplicationUtil.OnCompleteListener<byte[]>() {
			
			@Override
			public void onComplete(byte[] value, Exception e) {
				if (mProgressDialog != null) mProgressDialog.dismiss();
				
				if(e != null){
					if(mChoiceActionFlag == mExportCertificateToYessign){
						ErrorMessage(e.getMessage(), 1);
					}else{
						ErrorMessage(e.getMessage(), 0);
					}
				}else{
					// A null explicit intent means the request matched no trusted installed app.
					Intent explicitIntent = YessignApplicationUtil.getExplicitIntent(getApplicationContext(), value, intent, null);
					if(explicitIntent != null) startActivityForResult(explicitIntent, requestCode);
					
					if(explicitIntent == null){
						try {
							// getPackageInfo succeeding means the package is installed but was not
							// matched, so an invalid-package error is reported instead of a store
							// redirect.
							getPackageManager().getPackageInfo(YESSIGN_PACKAGE_NAME, 0 );
							if(mChoiceActionFlag == mExportCertificateToYessign){
								ErrorMessage(getString(R.string.invalid_yessign_package), 1);
							}else{
								ErrorMessage(getString(R.string.invalid_yessign_package), 0);
							}
						} catch (PackageManager.NameNotFoundException notfountex) {
							try{
								// Opens the store page through the market scheme; if no activity
								// handles it, the web store URL is tried instead, and in both
								// cases the activity then reports failure and finishes.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+YESSIGN_PACKAGE_NAME)) );
								if(mChoiceActionFlag == mExportCertificateToYessign){
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 1);
								}else{
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 0);
								}		
							}catch(ActivityNotFoundException Ex){
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+YESSIGN_PACKAGE_NAME)) );
								if(mChoiceActionFlag == mExportCertificateToYessign){
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 1);
								}else{
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 0);
								}								
							}
						}
					}
				}
			}
		});
	}

	private void toastIntent(final String aTitle, final String aReturnCode, final byte[] aSignCert, final byte[] aKmCert) {
		// Lazily created if no dialog was shown yet, bound to the calling thread's looper.
		if (mViewControlHandler == null) {
			mViewControlHandler = new Handler();
		}

		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder();
					sb.append(aTitle);

					if (aReturnCode != null) {
						sb.append("\n");
						sb.append("결과:");
						sb.append(aReturnCode);
					}
					
					// A sign certificate of 0 or 1 bytes falls back to the KM certificate's
					// subject under the same label; any exception while building the text is
					// logged and no toast appears.
					if(aSignCert != null && aSignCert.length > 1){
						sb.append("\n");
						sb.append("서명용인증서:");
						sb.append(YessignApplicationUtil.getCertSubjectDn(aSignCert));						
					}else{
						sb.append("\n");
						sb.append("서명용인증서:");
						sb.append(YessignApplicationUtil.getCertSubjectDn(aKmCert));
					}
					
					Toast.makeText(ConnectToYessignApp.this, sb.toString(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					XSLog.e(e.getMessage());
				}
			}
		});
	}
	
	// aIdentifier 0 reports an import failure, any other value an export failure
	private void ErrorMessage(final String aMessage, final int aIdentifier) {
		if (mViewControlHandler == null) {
			mViewControlHandler = new Handler();
		}
		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder();
					sb.append(aMessage);
					
					// Marks the held intent with "result" "11" and logs it before the activity
					// result is set.
					mIntent.putExtra("result", "11");
					YessignApplicationUtil.printIntent("BANK-SEND-RESP", mIntent);
					
					if(mProgressDialog != null){ mProgressDialog.dismiss(); }
					Intent it = getIntent();
					// Import failure returns RESULT_OK with xecure_smart_result_key 3; export
					// failure returns RESULT_EXPORT_CERTIFICATE_FAIL with no data.
					if(aIdentifier == 0){
						it.putExtra("xecure_smart_result_key", 3);
						setResult(RESULT_OK, it);
					}else{
						setResult(RESULT_EXPORT_CERTIFICATE_FAIL);
					}
					
					// Empty messages (and one-character ones) skip both the toast and the sleep;
					// otherwise the posting thread is held for a second before finish so the toast
					// is seen.
					if(sb.length() > 1){
						Toast.makeText(ConnectToYessignApp.this, sb.toString(), Toast.LENGTH_LONG).show();
						Thread.sleep(1000);
					}
					finish();
				} catch (Exception e) {
					XSLog.e(e.getMessage());
				}
			}
		});
	}

	/**
	 * Runs on the UI thread so the dialog and handler are created there; the DER reads happen on a
	 * worker thread.
	 */
	protected void exportCertificate() {
		aProgressDialogMessage = "인증서를 공용앱으로 내보내는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);
		mExportCertificateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Alias comes from field 7 of the selected row passed in onCreate.
					String aAlias = mSelectedData.getValue(7);
					
					mCertificateDER = CoreWrapper.getExportRawSignCert(mMediaID, aAlias);
					mKeyDER = CoreWrapper.getExportRawSignKey(mMediaID, aAlias);
					
					mKMCertificateDER = CoreWrapper.getExportRawKmCert(mMediaID, aAlias);
					mKMKeyDER = CoreWrapper.getExportRawKmKey(mMediaID, aAlias);

					// Both certificates empty posts an export failure, which finishes the activity
					// once the handler runs it.
					if(mCertificateDER.length < 1 && mKMCertificateDER.length < 1){
						ErrorMessage("", 1);
					}
					
					toastIntent("공용앱이 XecureSmart로부터 인증서 가져오기(요청)", "00", mCertificateDER, mKMCertificateDER);

					// Carries all four DER arrays under cert/key/kmcert/kmkey with result "00";
					// the response arrives in onActivityResult under requestCode 0.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yessign-cert-gw://localhost/certpush"));
					intent.putExtra("result", "00");
					intent.putExtra("cert", mCertificateDER);
					intent.putExtra("key", mKeyDER);
					intent.putExtra("kmcert", mKMCertificateDER);
					intent.putExtra("kmkey", mKMKeyDER);
					
					startYessignApplication(intent, mExportCertificateToYessign);
				} catch (Exception e) {
					ErrorMessage("", 1);
				}
			}
		});
		mExportCertificateThread.start();
	}

	/**
	 * Relies on the static DER fields filled by onActivityResult; it is called from there on the
	 * UI thread.
	 */
	protected void importCertificate() {
		aProgressDialogMessage = "공용앱으로 부터 가져온 인증서를 저장하는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);
		mImportCertificateThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					File aSignCertFile = null;
					File aSignPriFile = null;
					File aKmSignCertFile = null;
					File aKmSignPriFile = null;
					
					// All four file references start as the base directory and are narrowed to the
					// nortevia files only inside the write blocks.
					File aBaseDir = getFilesDir();
					aSignCertFile = aBaseDir;
					aSignPriFile = aBaseDir;
					aKmSignCertFile = aBaseDir;
					aKmSignPriFile = aBaseDir;
					
					File sdCardFile = null;
					FileOutputStream aFI = null, aFO = null;
					
					try {
						// Import proceeds when at least one certificate and key pair is complete;
						// only when both pairs are incomplete does the thread report a failure
						// and return.
						if(mCertificateDER == null || mKeyDER == null){
							if(mKMCertificateDER == null || mKMKeyDER == null){
								ErrorMessage("", 0);
								return;
							}
						}
						
						// At this point aSignCertFile is still getFilesDir(), so this checks that
						// the base directory is writable.
						if (aSignCertFile.canWrite() == false) {
							ErrorMessage("", 0);
							return;
						}

						// Subfolder that both write blocks and the importCert paths below resolve
						// against.
						sdCardFile = new File(aBaseDir, "nortevia");
						if(sdCardFile.exists() == false){
							boolean result = sdCardFile.mkdir();
							XSLog.d(this.getClass().getName() + "::Make directory result : " + result);
						}
						
						// Each pair is written only when both its certificate and key are present;
						// write errors are printed and the import still proceeds.
						if (mCertificateDER != null && mKeyDER != null) {
							try {
								aSignCertFile = new File(aSignCertFile, "nortevia/SignCert.der");
								aSignPriFile = new File(aSignPriFile, "nortevia/SignPri.key");
								aFI = new FileOutputStream(aSignCertFile);
								aFO = new FileOutputStream(aSignPriFile);
								aFI.write(mCertificateDER);
								aFO.write(mKeyDER);
							} catch (NullPointerException e) {
								System.out.println("Error : " + e);
							} catch (Exception e) {
								System.out.println("Error : " + e);
							} finally {
								if (aFI != null) aFI.close();
								if (aFO != null) aFO.close();
							}
						}

						// Reuses aFI and aFO; the earlier pair's streams were already closed in
						// the previous finally.
						if (mKMCertificateDER != null && mKMKeyDER != null) {
							try {
								aKmSignCertFile = new File(aKmSignCertFile, "nortevia/KmSignCert.der");
								aKmSignPriFile = new File(aKmSignPriFile, "nortevia/KmSignPri.key");
								aFI = new FileOutputStream(aKmSignCertFile);
								aFO = new FileOutputStream(aKmSignPriFile);
								aFI.write(mKMCertificateDER);
								aFO.write(mKMKeyDER);
							} catch (NullPointerException e) {
								System.out.println("Error : " + e);
							} catch (Exception e) {
								System.out.println("Error : " + e);
							} finally {
								if (aFI != null) aFI.close();
								if (aFO != null) aFO.close();
							}
						}

						int aResult = 0;
						// Target media id depends only on EnvironmentConfig.mSDCardOnlyUse.
						if(EnvironmentConfig.mSDCardOnlyUse){
							mMediaID = 101; 
						}else{
							mMediaID = 1401;
						}
						
						// With a complete KM pair both pairs are imported; otherwise only the sign
						// pair is imported with null KM paths.
						if (mKMCertificateDER != null && mKMKeyDER != null) {
							// without a sign certificate nothing is imported and the files are kept
							if(mCertificateDER != null && mKMCertificateDER != null){
								// Paths come from sdCardFile, the "nortevia" folder under
								// getFilesDir(), which is where the writes above placed the files.
								aResult = CertMgr.getInstance().importCert(mMediaID, null, null, null, new File(sdCardFile, "SignCert.der").getPath(), new File(sdCardFile, "SignPri.key").getPath(), new File(sdCardFile, "KmSignCert.der").getPath(), new File(sdCardFile, "KmSignPri.key").getPath());
								aSignCertFile.delete();
								aSignPriFile.delete();
								aKmSignCertFile.delete();
								aKmSignPriFile.delete();
								// File.delete removes the nortevia folder only once it is empty,
								// so it must follow the file deletions.
								sdCardFile.delete();
							}
						}else{
							aResult = CertMgr.getInstance().importCert(mMediaID, null, null, null, new File(sdCardFile, "SignCert.der").getPath(), new File(sdCardFile, "SignPri.key").getPath(), null, null);
							aSignCertFile.delete();
							aSignPriFile.delete();
							sdCardFile.delete();
						}
						
						// importCert returning -1 is treated as failure; any other value sets
						// xecure_smart_result_key 2 and finishes.
						if(aResult != -1){	
							if (mProgressDialog != null) mProgressDialog.dismiss();
							Intent it = getIntent();
							it.putExtra("xecure_smart_result_key", 2);
							setResult(RESULT_OK, it);
							finish();
						}else{
							ErrorMessage("", 0);
						}
					} catch (Exception e) {
						ErrorMessage("", 0);
					}

				} catch (Exception e) {
					ErrorMessage("", 0);
				}
			}			
		});
		mImportCertificateThread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent aData){
		// A null response means the external app returned no data; the bottom branch maps that to
		// a failure per request code.
		if(aData != null){
			mIntent = aData;
			YessignApplicationUtil.printIntent("BANK-RECV-RESP", aData);
			
			switch(requestCode){
			case mExportCertificateToYessign:	
				mResult = aData.getExtras().getString("result");
				toastIntent("XecureSmart가 공용앱으로 인증서 내보내기(응답)", mResult, mCertificateDER, mKMCertificateDER);
				super.onActivityResult(requestCode, resultCode, aData);
				// Only a "00" response counts as export success and returns
				// RESULT_EXPORT_CERTIFICATE_OK; any other code returns RESULT_OK with
				// xecure_smart_result_key 13.
				if(mResult.equals("00") == false){
					Intent it = getIntent();
					it.putExtra("xecure_smart_result_key", 13);
					setResult(RESULT_OK, it);
				}else{
					setResult(RESULT_EXPORT_CERTIFICATE_OK);
				}
				break;
			case mImportCertificateToYessign:
				mResult = aData.getExtras().getString("result");
				// Fills the static fields that importCertificate reads from its worker thread, so
				// they must be set before it is called.
				mCertificateDER = aData.getExtras().getByteArray("cert");
				mKeyDER = aData.getExtras().getByteArray("key");
				
				mKMCertificateDER = aData.getExtras().getByteArray("kmcert");
				mKMKeyDER = aData.getExtras().getByteArray("kmkey");
				
				// A response missing "cert" or "kmcert" counts that certificate as empty here.
				if((mCertificateDER == null || mCertificateDER.length < 1) && (mKMCertificateDER == null || mKMCertificateDER.length < 1)){
					// Failure is posted to the handler, so it runs after this method returns.
					aData.putExtra("result", "11");
					ErrorMessage("인증서 가져오기에 실패하였습니다.", 0);
				}
				
				toastIntent("XecureSmart가 공용앱으로부터 인증서 가져오기(응답)", mResult, mCertificateDER, mKMCertificateDER);
				
				importCertificate();
				super.onActivityResult(requestCode, resultCode, aData);
				// the import thread finishes the activity
				return;
			// Unknown request codes return without finishing.
			default:
				return;
			}
		}else{
			switch(requestCode){
			case mExportCertificateToYessign: 
				setResult(RESULT_EXPORT_CERTIFICATE_FAIL);
				break;
			case mImportCertificateToYessign: 
				Intent it = getIntent();
				it.putExtra("xecure_smart_result_key", 3);
				setResult(RESULT_OK, it);
				break;
			}
		}
		// Reached by the export case and both null-data cases; the import case returns earlier.
		finish();
	}
}
