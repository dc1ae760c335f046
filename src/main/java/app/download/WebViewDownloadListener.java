/*
 * Handles WebView downloads: onDownloadStart works out a file name, shows a progress dialog and
 * starts an AsyncTask that fetches the URL over HTTPS in the background. The task saves the body
 * in the public Downloads directory under a name not yet taken, and returns that name or a failure
 * marker. On the main thread it then dismisses the dialog, opens the file and posts a notification
 * whose tap views the file through a FileProvider.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import androidx.core.app.NotificationCompat;

import app.common.FileOpener;
import app.common.Logger;
import app.common.NotificationHelper;
import util.ProgressHelper;

public class WebViewDownloadListener implements DownloadListener {

    final String logTag = WebViewDownloadListener.class.getSimpleName();
    private Context context;
    private WebView webView;
    /**
     * Returned by the task in place of a file name on any failure; onPostExecute checks for it to
     * pick the notification text.
     */
    private final String downloadFailMessage = "FILE_DOWNLOAD_FAIL";


    public WebViewDownloadListener(WebView webView, Context activity){
        this.webView = webView;
        this.context = activity;
    }

    /**
     * The task's directory and savedFileName fields are set in doInBackground and read in
     * onPostExecute, which AsyncTask runs after it on the main thread; params[0] is the URL and
     * params[1] the name.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadFileAsync(String strUrl, String FileName){

        Logger.debug(logTag, "downloadFileAsync url : " + strUrl + " , filename : " + FileName);

        new AsyncTask<String, Void, String>() {
            String directory = "";
            String savedFileName ;
            @Override
            protected String doInBackground(String... params) {

                try {

                    Logger.debug(logTag, "doInBackgorund");
                    URL url = new URL(params[0]);

                    // Only https URLs pass this cast; an http URL throws ClassCastException and
                    // ends as the failure marker.
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                    // Set before connect() so it covers this handshake: it accepts only three
                    // fixed host names, and each must also pass the default verifier.
                    conn.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return  (hostname.equalsIgnoreCase("www.agency.example")
                                    || hostname.equalsIgnoreCase("m.auction.example")
                                    || hostname.equalsIgnoreCase("learn.auction.example"))
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    });

                    conn.setRequestMethod("GET");
                    conn.setDoOutput(false);
                    conn.connect();

                    directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

                    // 같은 이름의 파일이 있으면 이름 뒤에 (번호)를 붙여 없는 파일명을 찾음
                    int num = 0;
                    File file = null;
                    // Keeps only the text after the last slash, so "docs/report.pdf" is saved as
                    // "report.pdf".
                    String baseName = params[1].substring(params[1].lastIndexOf('/') + 1);
                    do {
                        if (num>0) {
                            int dot = baseName.lastIndexOf(".");
                            String fileNameNoExt = dot < 0 ? baseName : baseName.substring(0, dot);
                            // With report.pdf present, num 1 gives report(1).pdf, then
                            // report(2).pdf; a name without a dot gets the counter at the end, as
                            // readme(1).
                            savedFileName = fileNameNoExt + ("(" + num + ")") + baseName.replace(fileNameNoExt, "");
                        }else{
                            String fileName = baseName;
                            int dot = fileName.lastIndexOf(".");
                            String fileNameNoExt = dot < 0 ? fileName : fileName.substring(0, dot);
                            savedFileName = fileNameNoExt + fileName.replace(fileNameNoExt, "") ;
                        }

                        file = new File(directory , savedFileName);
                        num++;

                    } while(file.exists());

                    FileOutputStream fos = new FileOutputStream(file,true /*append*/);
                    InputStream inputStream = conn.getInputStream();


                    int read = 0;

                    byte[] buffer = new byte[1024];
                    while ((read = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        Logger.debug(logTag, "process :  "+read);
                    }
                    fos.flush();
                    fos.close();
                    inputStream.close();


                } catch (Exception e) {
                    // A bad URL, a rejected host or an I/O error all end here: the dialog is
                    // dismissed and the failure marker becomes the result.
                    Logger.debug(logTag, "Exception e : "  +e);
                    ProgressHelper.getInstance().dismiss();
                    savedFileName = downloadFailMessage;
                }


                return savedFileName;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.debug(logTag, "onPreExecute");
            }

            @Override
            protected void onPostExecute(String s) {
                Logger.debug(logTag, "onPostExecute");

                ProgressHelper.getInstance().dismiss();
                Intent notifyIntent = new Intent();

                String resultMessage = s.equals(downloadFailMessage) ? "다운로드 실패" : "다운로드 성공";
                // Only an existing file is opened and given a view intent; otherwise the
                // notification carries an empty Intent.
                if(new File(directory , s).exists()) {
                    FileOpener fileOpener = new FileOpener(context,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),s);
                    fileOpener.openFile();
                    Logger.debug(logTag, "파일 있음 파일 오픈 호출 ");
                    // The authority packageName + ".provider" must match the app's declared
                    // FileProvider, or getUriForFile throws; the grant flags let the viewer open
                    // the URI.
                    notifyIntent = new Intent(android.content.Intent.ACTION_VIEW, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(directory + File.separator + s)));
                    notifyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    notifyIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                }else{
                    Logger.debug(logTag, "파일 없음 ");
                }

                NotificationHelper notificationHelper = new NotificationHelper(context, false);

                NotificationCompat.Builder nb = notificationHelper
                        .buildNotification("onbid", resultMessage, PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), false);
                // The id is the day, hour, minute and second read as one number, e.g. day 31 at
                // 23:59:59 gives 31235959, inside int range; downloads finishing in different
                // seconds of a month get separate notifications.
                notificationHelper.getNotificationManager().notify(Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date())), nb.build());



            }
        }.execute(strUrl, FileName);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            ProgressHelper.getInstance().show(context);
            String strUrlSplit[] = url.split("/");
            Logger.debug(logTag,"test ===========+> "+ strUrlSplit[2]);
            String decodeContentDisposition="";
            if(strUrlSplit[2].equalsIgnoreCase("www.agency.example")){
                decodeContentDisposition = URLDecoder.decode(strUrlSplit[(strUrlSplit.length -1)],"UTF-8");
            }else {
                decodeContentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
            }
            String FileName = decodeContentDisposition.replace("attachment; filename=","");

            Logger.debug(logTag, "decode to contentDisposition ===> "+decodeContentDisposition);
            Logger.debug(logTag, "FileName ===> "+FileName);
            Logger.debug(logTag, "================================" + "onDownloadStart" + "========================================");
            Logger.debug(logTag, "URL                 : " + url);
            Logger.debug(logTag, "USER_AGENT          : " + userAgent);
            Logger.debug(logTag, "CONTENTDISPOSITION  : " + decodeContentDisposition);
            Logger.debug(logTag, "MIMETYPE            : " + mimetype);
            Logger.debug(logTag, "CONTENTLENGTH       : " + contentLength);

            try {

                // Only errors in starting the task reach this catch; download failures are handled
                // inside the task.
                downloadFileAsync(url, FileName);

            }catch (Exception e){
                Logger.debug(logTag,"Exception            : "+e);
                ProgressHelper.getInstance().dismiss();
            }


        } catch (Exception e) {
            ProgressHelper.getInstance().dismiss();
            Toast.makeText(context,"저장소 권한이 거부되어있습니다.",Toast.LENGTH_SHORT).show();
            Logger.error(logTag, "MWebViewDownloadLIstener Exception : " + e);
        }
    }



}
