/*
 * Receives certificates and private keys pushed by a calling app, checks the caller against a
 * trusted application list, and imports them into CertMgr storage before replying with a result
 * code. A button click in onCreate starts verifyReceivedIntent, whose asynchronous callback runs
 * processReceivedIntent. That method reads the DER extras into static fields and starts the worker
 * thread in importCertificate. The thread writes the bytes to temporary files in the cache
 * directory, passes their paths to CertMgr, deletes the files and reports "00", while failures
 * shown through ErrorMessage report "11". ShowProgressDialog must run before ErrorMessage or
 * toastIntent because it creates the Handler they post to.
 */
package com.nortevia.xecure.yessign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.io.File;
import java.io.FileOutputStream;

public class ImportCertificateToYessign
  extends Activity
{
  /**
   * Static, so the request, the DER bytes and the media ID are shared by every instance and
   * outlive a single activity within the process; the worker thread reads the byte arrays after
   * processReceivedIntent sets them.
   */
  private static Intent mIntent;
  private static int mMediaID;
  private static String mResult;
  private static byte[] mCertificateDER;
  private static byte[] mKeyDER;
  private static byte[] mKMCertificateDER;
  private static byte[] mKMKeyDER;
  private Thread mImportCertificateThread;
  private String aProgressDialogMessage = "";
  private ProgressDialog mProgressDialog;
  /**
   * Created by ShowProgressDialog on the thread that calls it and null until then, so ErrorMessage
   * and toastIntent depend on that call having happened first.
   */
  Handler mViewControlHandler;

  /**
   * Posts to the UI handler so it can be called from the worker thread. The dialog's button writes
   * result "11" into mIntent, closes any progress dialog and finishes with RESULT_OK (-1), so the
   * caller reads failure from the extra, not from the result code.
   */
  private void ErrorMessage(final String msg)
  {
    this.mViewControlHandler.post(new Runnable() {
      public void run() {
        try {
          new AlertDialog.Builder(ImportCertificateToYessign.this).setMessage(msg).setPositiveButton("확인", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which) {
              ImportCertificateToYessign.mIntent.putExtra("result", "11");
              YessignApplicationUtil.printIntent("BANK-SEND-RESP", ImportCertificateToYessign.mIntent);
              if (ImportCertificateToYessign.this.mProgressDialog != null) {
                ImportCertificateToYessign.this.mProgressDialog.dismiss();
              }
              ImportCertificateToYessign.this.setResult(-1, ImportCertificateToYessign.mIntent);
              ImportCertificateToYessign.this.finish();
            }
          }).show();
        } catch (Exception e) {
          // A failure to show the dialog is only logged, and the activity then stays open.
          XSLog.e(e.getMessage());
        }
      } } );
  }

  /**
   * Replaces the Handler on every call but opens a progress dialog only when none exists, so a
   * second call keeps the first dialog and its message. The dialog is indeterminate and cannot be
   * cancelled.
   */
  private void ShowProgressDialog(String message) {
    this.mViewControlHandler = new Handler();
    if (this.mProgressDialog == null) {
      this.mProgressDialog = ProgressDialog.show(this, "Waiting", message, true, false);
      this.mProgressDialog.setCanceledOnTouchOutside(false);
    }
  }

  /**
   * Copies the four byte-array extras and the "result" string into the static fields. When both
   * certificates are missing or empty the error dialog is queued, yet importCertificate still
   * starts; if they are null, the worker returns at its first check without writing anything.
   */
  private void processReceivedIntent(Intent intent) {
    YessignApplicationUtil.printIntent("BANK-RECV-REQ", intent);
    mCertificateDER = intent.getExtras().getByteArray("cert");
    mKeyDER = intent.getExtras().getByteArray("key");
    mKMCertificateDER = intent.getExtras().getByteArray("kmcert");
    mKMKeyDER = intent.getExtras().getByteArray("kmkey");
    mResult = intent.getExtras().getString("result");

    if (((mCertificateDER == null) || (mCertificateDER.length < 1)) && ((mKMCertificateDER == null) || (mKMCertificateDER.length < 1))) {
      ErrorMessage("인증서 저장에 실패하였습니다.");
    }

    importCertificate();
    // Assigned after the thread starts; result extras added later by importCertificate,
    // ErrorMessage or onBackPressed go into whichever intent mIntent holds when they run.
    mIntent = new Intent("android.intent.action.VIEW", Uri.parse("yessign-cert-gw://localhost/certpush"));
  }

  /**
   * Shows the request's result text and one certificate's subject DN in a long toast posted to the
   * UI handler. The signing certificate is used when it has more than one byte, otherwise the KM
   * certificate, under the same label.
   */
  private void toastIntent(final String title, final String result, final byte[] certificate, final byte[] kmCertificate) {
    this.mViewControlHandler.post(new Runnable() {
      public void run() {
        try {
          StringBuilder sb = new StringBuilder();
          sb.append(title);
          if (result != null) {
            sb.append("\n");
            sb.append("결과:");
            sb.append(result);
          }

          if ((certificate != null) && (certificate.length > 1)) {
            sb.append("\n");
            sb.append("서명용인증서:");
            sb.append(YessignApplicationUtil.getCertSubjectDn(certificate));
          } else {
            sb.append("\n");
            sb.append("서명용인증서:");
            sb.append(YessignApplicationUtil.getCertSubjectDn(kmCertificate));
          }
          Toast.makeText(ImportCertificateToYessign.this, sb.toString(), 1).show();
        } catch (Exception e) {
          XSLog.e(e.getMessage());
        }
      }
    });
  }

  /**
   * Stores the incoming intent and shows the progress dialog, which also creates the Handler that
   * later dialogs need. The trusted application list is fetched asynchronously; the callback
   * dismisses the dialog on every branch, then either processes the intent when
   * checkReceivedIntent accepts the caller package or shows an error.
   */
  private void verifyReceivedIntent(final String callingPackage, Intent intent) {
    mIntent = intent;

    this.aProgressDialogMessage = "인증서를 저장하는 중 입니다.";
    ShowProgressDialog("인증서를 저장하는 중 입니다.");

    YessignApplicationUtil.queryTrustedApplicationList(getApplicationContext(), ConnectToYessignApp.testConfiguration, new YessignApplicationUtil.OnCompleteListener<byte[]>()
    {
      public void onComplete(byte[] data, Exception e) {
        if (e != null) {
          if (ImportCertificateToYessign.this.mProgressDialog != null) {
            ImportCertificateToYessign.this.mProgressDialog.dismiss();
          }
          ImportCertificateToYessign.this.ErrorMessage(e.getMessage());
          return;
        }
        if (YessignApplicationUtil.checkReceivedIntent(ImportCertificateToYessign.this.getApplicationContext(), data, callingPackage, ImportCertificateToYessign.mIntent)) {
          if (ImportCertificateToYessign.this.mProgressDialog != null) {
            ImportCertificateToYessign.this.mProgressDialog.dismiss();
          }
          ImportCertificateToYessign.this.processReceivedIntent(ImportCertificateToYessign.mIntent);
        } else {
          if (ImportCertificateToYessign.this.mProgressDialog != null) {
            ImportCertificateToYessign.this.mProgressDialog.dismiss();
          }
          ImportCertificateToYessign.this.ErrorMessage(ImportCertificateToYessign.this.getString(2131624204));
        }
      }
    });
  }

  /**
   * Runs the file writes and the CertMgr import off the UI thread. Toasts and dialogs reach the UI
   * by posting to the Handler, while setResult and finish are called directly from this thread.
   */
  protected void importCertificate()
  {
    this.mImportCertificateThread = new Thread(new Runnable()
    {
      public void run()
      {
        try {
          File filePath_sign = ImportCertificateToYessign.this.getCacheDir();
          File filePath_sign2 = ImportCertificateToYessign.this.getCacheDir();
          File filePath_kmSign = ImportCertificateToYessign.this.getCacheDir();
          File filePath_kmSign2 = ImportCertificateToYessign.this.getCacheDir();
          File dir = null;
          // Returns with no reply or dialog unless at least one certificate arrived with its key;
          // for example, a signing certificate with only a KM key present returns here.
          if (((ImportCertificateToYessign.mCertificateDER == null) || (ImportCertificateToYessign.mKeyDER == null)) && 
            ((ImportCertificateToYessign.mKMCertificateDER == null) || (ImportCertificateToYessign.mKMKeyDER == null))) {
            return;
          }
          try
          {
            if (filePath_sign.canWrite()) {
              // Every file is written under getCacheDir()/nortevia. If the cache directory cannot
              // be written, no file is written and the failure dialog below is shown.
              dir = new File(filePath_sign, "nortevia");
              if (!dir.exists())
              {
                boolean createResult = dir.mkdir();
                XSLog.d(getClass().getName() + "::Make directory result : " + createResult);
              }

              // Until the files are created these still point at the cache directory
              File signCert = filePath_sign;
              File signKey = filePath_sign2;
              // Each pair is written only when both halves are present. A write error is printed,
              // the streams are still closed, and the import continues with whatever reached disk.
              if ((ImportCertificateToYessign.mCertificateDER != null) && (ImportCertificateToYessign.mKeyDER != null)) {
                FileOutputStream fciOut = null;
                FileOutputStream fckOut = null;
                try {
                  signCert = new File(filePath_sign, "nortevia/SignCert.der");
                  signKey = new File(filePath_sign2, "nortevia/SignPri.key");
                  fciOut = new FileOutputStream(signCert);
                  fckOut = new FileOutputStream(signKey);
                  fciOut.write(ImportCertificateToYessign.mCertificateDER);
                  fckOut.write(ImportCertificateToYessign.mKeyDER);
                } catch (NullPointerException e) {
                  System.out.println("Error : " + e);
                } catch (Exception e) {
                  System.out.println("Error : " + e);
                } finally {
                  if (fciOut != null) {
                    fciOut.close();
                  }
                  if (fckOut != null) {
                    fckOut.close();
                  }
                }
              }
              File kmSignCert = filePath_kmSign;
              File kmSignKey = filePath_kmSign2;
              if ((ImportCertificateToYessign.mKMCertificateDER != null) && (ImportCertificateToYessign.mKMKeyDER != null)) {
                FileOutputStream fckOut = null;
                FileOutputStream fkmKOut = null;
                try {
                  kmSignCert = new File(filePath_kmSign, "nortevia/KmSignCert.der");
                  kmSignKey = new File(filePath_kmSign2, "nortevia/KmSignPri.key");

                  fckOut = new FileOutputStream(kmSignCert);
                  fkmKOut = new FileOutputStream(kmSignKey);

                  fckOut.write(ImportCertificateToYessign.mKMCertificateDER);
                  fkmKOut.write(ImportCertificateToYessign.mKMKeyDER);
                } catch (NullPointerException e) {
                  System.out.println("Error : " + e);
                } catch (Exception e) {
                  System.out.println("Error : " + e);
                } finally {
                  if (fckOut != null) {
                    fckOut.close();
                  }
                  if (fkmKOut != null) {
                    fkmKOut.close();
                  }
                }
              }

              // Starts at 0, so success is reported unless importCert returns -1; when the KM pair
              // is present but the signing certificate is null, importCert is not called and 0
              // reaches the success branch. The media ID passed to importCert depends on
              // EnvironmentConfig.mSDCardOnlyUse.
              int result = 0;
              if (EnvironmentConfig.mSDCardOnlyUse)
                ImportCertificateToYessign.mMediaID = 101;
              else {
                ImportCertificateToYessign.mMediaID = 1401;
              }

              // With a complete KM pair, all four paths are imported in one call; otherwise only
              // the signing pair is imported, with null KM paths.
              if ((ImportCertificateToYessign.mKMCertificateDER != null) && (ImportCertificateToYessign.mKMKeyDER != null))
              {
                if ((ImportCertificateToYessign.mCertificateDER != null) && (ImportCertificateToYessign.mKMCertificateDER != null)) {
                  // The paths are rebuilt from dir rather than taken from signCert and signKey, so
                  // they name the "nortevia" files even when a write above failed; importCert
                  // then sees whatever those files hold.
                  result = CertMgr.getInstance().importCert(ImportCertificateToYessign.mMediaID, null, null, null, new File(dir, "SignCert.der").getAbsolutePath(), new File(dir, "SignPri.key").getAbsolutePath(), new File(dir, "KmSignCert.der").getAbsolutePath(), new File(dir, "KmSignPri.key").getAbsolutePath());

                  // File.delete returns false instead of throwing, and dir.delete succeeds only
                  // after the four files are gone, so any file left behind keeps the directory.
                  signCert.delete();
                  signKey.delete();
                  kmSignCert.delete();
                  kmSignKey.delete();
                  dir.delete();
                }

              }
              else
              {
                // Reached only with a complete signing pair, because the check at the top of run
                // returns when both pairs are incomplete.
                result = CertMgr.getInstance().importCert(ImportCertificateToYessign.mMediaID, null, null, null, new File(dir, "SignCert.der").getAbsolutePath(), new File(dir, "SignPri.key").getAbsolutePath(), null, null);

                signCert.delete();
                signKey.delete();
                dir.delete();
              }

              // Adds result "00" to the reply, shows a summary toast, closes the dialog and
              // finishes with RESULT_OK.
              if (result != -1) {
                ImportCertificateToYessign.mIntent.putExtra("result", "00");
                YessignApplicationUtil.printIntent("BANK-SEND-RESP", ImportCertificateToYessign.mIntent);
                ImportCertificateToYessign.this.toastIntent("공용앱이 XecureSmart로 인증서 내보내기(요청)", ImportCertificateToYessign.mResult, ImportCertificateToYessign.mCertificateDER, ImportCertificateToYessign.mKMCertificateDER);
                if (ImportCertificateToYessign.this.mProgressDialog != null) {
                  ImportCertificateToYessign.this.mProgressDialog.dismiss();
                }
                ImportCertificateToYessign.this.setResult(-1, ImportCertificateToYessign.mIntent);
                ImportCertificateToYessign.this.finish();
                return;
              }
            }

            // Reached when the cache directory is not writable or importCert returned -1.
            ImportCertificateToYessign.this.ErrorMessage("인증서 저장에 실패하였습니다.");
          } catch (Exception e) {
            // Catches any exception, including an IOException from closing a stream, and shows the
            // same failure dialog.
            ImportCertificateToYessign.this.ErrorMessage("인증서 저장에 실패하였습니다.");
          }
        } catch (Exception e) {
          ImportCertificateToYessign.this.ErrorMessage("인증서 저장에 실패하였습니다.");
        }
      }
    });
    this.mImportCertificateThread.start();
  }
  @Override
  public void onBackPressed() {
    if (mIntent != null) {
      mIntent.putExtra("result", "11");
      YessignApplicationUtil.printIntent("BANK-SEND-RESP", mIntent);
      if (this.mProgressDialog != null) {
        this.mProgressDialog.dismiss();
      }
      setResult(-1, mIntent);
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131492962);

    XUtil.initializeXecureCoreConfig(getApplicationContext(), false);

    Button btnPositive = (Button)findViewById(2131296676);
    btnPositive.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // With no calling activity the dialog is opened here with a different message, and
        // verifyReceivedIntent's own call keeps it because ShowProgressDialog opens one only when
        // none exists.
        if (ImportCertificateToYessign.this.getCallingActivity() == null) {
          ImportCertificateToYessign.this.ShowProgressDialog(ImportCertificateToYessign.this.getString(2131624200));
        }

        ImportCertificateToYessign.this.verifyReceivedIntent(ImportCertificateToYessign.this.getCallingPackage(), ImportCertificateToYessign.this.getIntent());
      }
    });
  }
}
