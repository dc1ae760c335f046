/*
 * Lets a calling app take a certificate and its private keys out of the Xecure store after the
 * user picks which one to send. Pressing the send button first checks the caller against a
 * trusted-app list. If the caller passes, the activity opens SelectExportCertificateList for a
 * result, and a result value of 1 starts a worker thread. That thread reads the signing and KM
 * certificates and keys and hands them back in the result intent. Static fields carry state
 * between screens: the caller's intent, and the certificate and media id stored through
 * setCertificate, which must be called before the export runs.
 */
package com.nortevia.xecure.yessign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

public class ExportCertificateToYessign extends Activity {

	/**
	 * Extra key and value that the selection screen returns; onActivityResult treats only the
	 * value 1 as success.
	 */
	public static final String mOperationResultKey = "xecure_smart_result_key";
	public static final int mResultForExportCertOK = 1;

	/**
	 * The intent that started this activity, kept so failure results can be written back onto it.
	 */
	private static Intent mIntent;

	// 선택된 인증서 정보, 인증서 매체
	private static XDetailData mCertificateInfo;
	// 매체 id
	private static int mMediaID;

	// 완료 핸들러
	Handler mViewControlHandler;

	// 시간이 걸리는 작업을 위한 프로그래스 다이얼로그
	private ProgressDialog mProgressDialog;
	// 진행중에 대한 메시지
	private String aProgressDialogMessage = "";

	/*
	 * 인증서와 개인키를 담는 변수
	 */
	private static byte[] mCertificateDER;
	private static byte[] mKeyDER;

	/*
	 * 암호화 용도 인증서와 개인키를 담는 변수
	 */
	private static byte[] mKMCertificateDER;
	private static byte[] mKMKeyDER;

	// 인증서 내보내기 위한 스레드
	private Thread mExportCertificateThread;

	// 에러 메시지 처리
	private void ErrorMessage(final String message) {
		// Needs ShowProgressDialog to have run first, because the handler stays null until then;
		// the dialog is then shown on the thread that created the handler.
		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(ExportCertificateToYessign.this)
					.setMessage(message)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {

							// Failure is reported as result "11" on the caller's own intent, while
							// success in exportCertificate uses "00" on a new intent.
							mIntent.putExtra("result", "11");
							YessignApplicationUtil
							.printIntent("BANK-SEND-RESP",
									mIntent);

							if (mProgressDialog != null)
								mProgressDialog
								.dismiss();

							ExportCertificateToYessign.this
							.setResult(
									RESULT_OK,
									mIntent);
							finish();

						}
					}).show();
				} catch (Exception e) {
					XSLog.e(e.getMessage());
				}
			}
		});
	}

	// 진행 다이얼로그 보여주기, UI 처리를 위한 핸들러를 초기화
	private void ShowProgressDialog(String message) {
		// Replaced on every call and bound to the calling thread's looper, so a call from the UI
		// thread makes later posts from the worker thread run on the UI thread.
		mViewControlHandler = new Handler();

		// Only the first call creates a dialog. Later calls keep the existing one, even after it
		// was dismissed, so their message is not shown.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "Waiting", message,
					true, false);

			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}

	/* execution */
	private void processReceivedIntent() {
		exportCertificate();
	}

	/*
	 * SelectExportCertificateList 화면의 사용자 선택 인증서 정보 및 매체 아이디 저장
	 */
	public static void setCertificate(XDetailData certificate, int mediaID) {
		mCertificateInfo = certificate;
		mMediaID = mediaID;
	}

	// 결과를 토스트로 표시(성공여부, 서명용 서명인증서, 암호화용 서명인증서)
	private void toastIntent(final String title, final String result,
			final byte[] klSignCert, final byte[] klEncryptCert) {
		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder message = new StringBuilder();

					message.append(title);
					if (result != null) {
						message.append("\n");
						message.append("결과:");
						message.append(result);
					}

					// Uses the signing certificate's subject when it has more than one byte;
					// otherwise it falls back to the KM certificate.
					if (klSignCert != null && klSignCert.length > 1) {
						message.append("\n");
						message.append("서명용인증서:");
						message.append(YessignApplicationUtil
								.getCertSubjectDn(klSignCert));
					} else {
						message.append("\n");
						message.append("서명용인증서:");
						message.append(YessignApplicationUtil
								.getCertSubjectDn(klEncryptCert));
					}

					Toast.makeText(ExportCertificateToYessign.this,
							message.toString(), Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					XSLog.e(e.getMessage());
				}

			}
		});
	}

	// 호출한 앱이 신뢰할수 있는 앱인지 검증
	private void verifyReceivedIntent(final String packageName) {
		aProgressDialogMessage = "호출한 앱이 신뢰할수 있는 앱인지 검증하는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);

		YessignApplicationUtil.queryTrustedApplicationList(
				getApplicationContext(), ConnectToYessignApp.testConfiguration,
				new YessignApplicationUtil.OnCompleteListener<byte[]>() {
					@Override
					public void onComplete(byte[] result, Exception e) {

						if (e != null) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}

							ErrorMessage(e.getMessage());

						} else {
							// The check compares the caller's package and intent with the trusted
							// list returned in result; a mismatch ends with result "11".
							if (!YessignApplicationUtil.checkReceivedIntent(
									getApplicationContext(), result,
									packageName, mIntent)) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}

								ErrorMessage(getString(R.string.err_exception));
							} else {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}

								// The selection screen is started through the handler, so it opens
								// on the handler's thread rather than the callback's thread.
								mViewControlHandler.post(new Runnable() {
									@Override
									public void run() {
										startSelectExportCertificateList();
									}
								});
							}
						}
					}
				});
	}

	// 검증된 호출에 대해 내보낼 인증서 선택 화면 호출
	private void startSelectExportCertificateList() {
		Intent aCallActivity = new Intent(
				ExportCertificateToYessign.this,
				SelectExportCertificateList.class);
		aCallActivity
		.putExtra(
				"ChoiceAction",
				2);

		// The request code is not compared in onActivityResult, so any returning result is handled
		// the same way.
		startActivityForResult(aCallActivity, 72800);
	}

	// 선택된 인증서를 스레드에서 추출하여 결과 intent로 내보내는 부분
	protected void exportCertificate() {
		aProgressDialogMessage = "인증서를 공용앱으로 내보내는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);

		// The export runs off the UI thread; the error and toast paths reach the UI only through
		// the handler's posts.
		mExportCertificateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 인증서 고유 일련번호
					String aCertUniqueSerialNo = mCertificateInfo
							.getValue(2);
					// All four reads use the media id and the value at index 2 of the chosen
					// entry, both set earlier through setCertificate.
					mCertificateDER = CoreWrapper.getExportRawSignCert(
							mMediaID, aCertUniqueSerialNo);
					mKeyDER = CoreWrapper.getExportRawSignKey(mMediaID,
							aCertUniqueSerialNo);
					mKMCertificateDER = CoreWrapper.getExportRawKmCert(
							mMediaID, aCertUniqueSerialNo);
					mKMKeyDER = CoreWrapper.getExportRawKmKey(mMediaID,
							aCertUniqueSerialNo);

					// Export fails only when both certificates are empty; a null array throws here
					// and is caught below as the same failure.
					if (mCertificateDER.length < 1
							&& mKMCertificateDER.length < 1) {
						ErrorMessage("인증서 내보내기에 실패하였습니다.");
						return;
					}

					toastIntent("공용앱이 XecureSmart로부터 인증서 가져오기(요청)", "00",
							mCertificateDER, mKMCertificateDER);

					// Success returns a new VIEW intent carrying result "00" and all four byte
					// arrays, not the caller's intent.
					Intent mIntentResult = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("yessign-cert-gw://localhost/certget"));

					mIntentResult.putExtra("result", "00");
					mIntentResult.putExtra("cert", mCertificateDER);
					mIntentResult.putExtra("key", mKeyDER);
					mIntentResult.putExtra("kmcert", mKMCertificateDER);
					mIntentResult.putExtra("kmkey", mKMKeyDER);

					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					YessignApplicationUtil.printIntent("BANK-RECV-REQ",
							mIntent);
					setResult(RESULT_OK, mIntentResult);

					finish();

				} catch (Exception e) {
					ErrorMessage("인증서 내보내기에 실패하였습니다.");
				}
			}
		});
		mExportCertificateThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A default of -1 means a missing data intent or extra counts as failure; for example,
		// backing out of the selection screen with no data leads to ErrorMessage.
		int aResultValue = -1;

		if (data != null) {
			aResultValue = data.getIntExtra(mOperationResultKey, aResultValue);
		}

		if (aResultValue == mResultForExportCertOK)
			processReceivedIntent();
		else
			ErrorMessage("인증서 내보내기에 실패하였습니다.");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_certificate_to_application);

		XUtil.initializeXecureCoreConfig(getApplicationContext(), false);

		mIntent = getIntent();

		Button aSelectCertBtn = (Button) findViewById(R.id.certificate_send);
		aSelectCertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// getCallingActivity and getCallingPackage are non-null only when this activity
				// was started for a result.
				if (getCallingActivity() == null) {
					ShowProgressDialog(getString(R.string.title_dialog_wait_common));
				}
				verifyReceivedIntent(getCallingPackage());
			}
		});
	}
}
