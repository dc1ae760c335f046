/*
 * Runs an app integrity check off the main thread before the intro screen moves on. doInBackground
 * reads IntroConfig.verifyFlag and, unless it is "Y", goes straight to startMain. Otherwise it
 * posts an init request, passes the init reply and the Wi-Fi MAC address to AppProtect to build
 * verification data, posts that data, and acts on the reply's prefix. A failed request or a "VSN:"
 * reply shows a blocking alert whose button ends the app. The context must be an Activity, and an
 * IntroActivity whenever mode is not 1, because of the casts.
 */
package app.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.ib.asp.android.kamco.mb.a_intro.IntroActivity;
import net.ib.asp.android.kamco.mb.a_intro.IntroConfig;
import net.nshc.ap.AppProtect;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import config.AppConfig;

import app.common.Logger;

public class AppVerifyTask extends AsyncTask<String, String, String> {

  private static final String logTag = "a";

  /**
   * One DefaultHttpClient serves both requests, so the verify post goes out on the same client,
   * with the same cookie store, as the init post.
   */
  private HttpClient httpClient;

  private Context context;

  /**
   * Mode 1 suppresses every startMain call; failure alerts are still shown whatever the mode.
   */
  private int mode = 0;

  public AppVerifyTask(Context c, int mode) {
    Logger.debug(logTag, "==================VERIFY_REQUEST_TASK==================");

    context = c;
    httpClient = new DefaultHttpClient();

    this.mode = mode;

    // App Protect 클래스 생성의 주체가 되는 context 설정
    AppProtect.setContext(context);

  }

  @Override
  protected String doInBackground(String... params) {
    Logger.debug(logTag, "==================DO_IN_BACKGROUND==================");
    boolean result = false;

    try {
      // 검증 사용 여부가 'Y'가 아니면 검증 없이 다음 화면으로 넘어간다.
      String flag = IntroConfig.verifyFlag;

      // A null verifyFlag throws here and lands in the catch below, which also skips verification
      // and continues.
      if (!flag.equals("Y")) {

        ((Activity) context).runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // Posted with runOnUiThread because doInBackground runs off the main thread and
            // startMain works on the activity.
            if (mode != 1) {
              ((IntroActivity) context).startMain();
            }
          }
        });

        Logger.debug(logTag, "\uac80\uc99d \ud328\uc2a4");
        return null;
      }
    } catch (Exception e) {
      // Any exception while reading the flag is treated the same as the flag being off: startup
      // goes on without a check.
      Logger.error(logTag, "CEHCK_AP Exception : " + e.toString());
      ((Activity) context).runOnUiThread(new Runnable() {

        @Override
        public void run() {
          if (mode != 1) {
            ((IntroActivity) context).startMain();
          }
        }
      });
      return null;
    }

    Logger.debug(logTag, "\uac80\uc99d\uc2dc\uc791!");

    // response를 받을 StringBuffer
    StringBuffer responseData = new StringBuffer();

    // 초기 요청을 보냄
    result = this.requestVerifyInit(responseData);

    Logger.debug(logTag, "======== here ======== ");

    // A failed init request, meaning a non-200 status or an I/O error, ends the app once the user
    // taps the alert button; nothing is retried.
    if (!result) {
      Logger.debug(logTag, "requestVerifyInit FAIL");
      ((Activity) context).runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // 종료
          AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
          alert_confirm.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              ((Activity) context).finish();
              Intent com = new Intent(Intent.ACTION_MAIN);
              com.addCategory(Intent.CATEGORY_HOME);
              com.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              ((Activity) context).startActivity(com);

              // The activity is finished and the home screen is launched before killProcess, so
              // the user lands on the launcher when the process ends.
              android.os.Process.killProcess(android.os.Process.myPid());
            }
          });
          alert_confirm.setMessage("\uc571 \uc704\ubcc0\uc870 \uc11c\ubc84\uc640 \ud1b5\uc2e0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
          // Back presses and outside taps can't dismiss the alert, so its button is the only way
          // out.
          alert_confirm.setCancelable(false);
          alert_confirm.show();
        }

      });

      return null;
    }

    // AP에서 데이터를 요청했던 초기 데이터(String)를 저장하자.
    String initResponse = responseData.toString().trim();

    Logger.debug(logTag, "initResponse : " + initResponse);

    // 검증 결과(verify) 받을 StringBuffer 선언
    responseData = new StringBuffer();

    WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(
        Context.WIFI_SERVICE);
    // The MAC address is part of the verification input; a null result becomes an empty string so
    // the call below always gets a string.
    String macAddress = manager.getConnectionInfo().getMacAddress();
    if (macAddress == null) {
      macAddress = "";
    }

    // If getApVerifyData throws, apVdata stays null and is still passed to requestVerify, so the
    // server reply decides the outcome.
    String apVdata = null;
    try {
      // Needs the trimmed reply from the init request, which is why the init step must succeed
      // first; MD5 is chosen as the hash algorithm.
      apVdata = AppProtect.getInstance().getApVerifyData(initResponse, "DEFAULT", "YOUR_APP_ID", "",
          macAddress, AppProtect.HashAlgorithm.HASH_MD5);
      Logger.debug(logTag, "apVdata : " + apVdata);

    } catch (Exception e) {
      Logger.error(logTag, "apVdata Exception : " + e.toString());
    }

    // 검증 데이터를 보냄
    result = this.requestVerify(apVdata, responseData);

    // Uses the same exit path as a failed init request.
    if (!result) {
      Logger.debug(logTag, "requestVerify FAIL");
      ((Activity) context).runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // 종료
          AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
          alert_confirm.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              ((Activity) context).finish();
              Intent com = new Intent(Intent.ACTION_MAIN);
              com.addCategory(Intent.CATEGORY_HOME);
              com.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              ((Activity) context).startActivity(com);

              android.os.Process.killProcess(android.os.Process.myPid());
            }
          });
          alert_confirm.setMessage("\uc571 \uc704\ubcc0\uc870 \uc11c\ubc84\uc640 \ud1b5\uc2e0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
          alert_confirm.setCancelable(false);
          alert_confirm.show();
        }

      });
      return null;
    }

    // The trimmed copy is used for the prefix checks. The split below works on the untrimmed
    // buffer and only feeds debug logging.
    String verifyResponse = responseData.toString().trim();

    Logger.debug(logTag, "verifyResponse : " + verifyResponse);

    String[] values = responseData.toString().split("::");

    for (String data : values) {
      Logger.debug(logTag, "values => " + data);
    }

    // "VSY:" continues to the main screen and "VSN:" shows the blocking alert. Any other reply
    // does neither, so the intro screen stays as it is.
    if (verifyResponse.startsWith("VSY:")) {
      ((Activity) context).runOnUiThread(new Runnable() {

        @Override
        public void run() {
          if (mode != 1) {
            ((IntroActivity) context).startMain();
          }
        }
      });

    } else if (verifyResponse.startsWith("VSN:")) {
      ((Activity) context).runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // 종료
          AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
          alert_confirm.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              ((Activity) context).finish();
              Intent com = new Intent(Intent.ACTION_MAIN);
              com.addCategory(Intent.CATEGORY_HOME);
              com.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              ((Activity) context).startActivity(com);

              android.os.Process.killProcess(android.os.Process.myPid());
            }
          });
          alert_confirm.setMessage("\uc571\uc774 \ubcc0\uacbd\ub418\uc5c8\uac70\ub098 \ubcc0\uacbd\ub41c OS(\ub8e8\ud305)\uc758 \uc2a4\ub9c8\ud2b8\ud3f0\uc5d0\uc11c\ub294 \uc11c\ube44\uc2a4\ub97c \uc774\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
          alert_confirm.setCancelable(false);
          alert_confirm.show();
        }
      });
    }

    Logger.error("APPProtect", "\uc571 \uac80\uc99d \uc885\ub8cc!");

    // Always returns null; every outcome is delivered through the UI-thread posts above.
    return null;
  }

  /**
   * 초기화 단계에서 받은 데이터로 만든 검증 데이터를 검증 서버로 전송한다.
   *
   * @param initData : 서버로 보낼 검증 데이터
   * @param responseData : 검증 결과를 저장할 버퍼
   */
  public boolean requestVerify(String initData, StringBuffer responseData) {
    Logger.debug(logTag, "==================REQUEST_VERIFY==================");

    Logger.debug(logTag, "initData : " + initData);

    Logger.debug(logTag, "responseData : " + responseData);

    try {

      String verifyURL = AppConfig.getAppProtectVerifyUrl();

      Logger.debug(logTag, "verifyURL : " + verifyURL);

      List<NameValuePair> params = new ArrayList<NameValuePair>();

      // The verification data goes out as a single form field named data, URL-encoded as UTF-8.
      params.add(new BasicNameValuePair("data", initData));

      Logger.debug(logTag, "params : " + params.toString());

      HttpPost post = new HttpPost(verifyURL);

      post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

      HttpResponse requestVerify = httpClient.execute(post);

      Logger.debug(logTag, "response : " + requestVerify.getStatusLine().getStatusCode());

      // Only status 200 counts as success. The body is appended rather than assigned, so the
      // caller passes an empty buffer to get just this reply.
      if (HttpStatus.SC_OK == requestVerify.getStatusLine().getStatusCode()) {
        // The Set-Cookie headers are only logged here; nothing is read from them.
        Header[] headers = requestVerify.getHeaders("Set-Cookie");

        Logger.debug(logTag, "headers ==> " + headers);
        for (Header header : headers) {
          Logger.debug(logTag, "headers =====>>>> " + header);
        }
        // Reads the whole response body; an IOException while reading it also makes the method
        // return false.
        String str = EntityUtils.toString(requestVerify.getEntity());

        responseData.append(str);

        Logger.debug(logTag, "verifyData : " + str);

        return true;
      } else {
        return false;
      }
    } catch (UnsupportedEncodingException e) {
      Logger.error(logTag, "UnsupportedEncodingException : " + e);
      return false;
    } catch (ClientProtocolException e) {
      Logger.error(logTag, "ClientProtocolException : " + e);
      return false;
    } catch (IOException e) {
      Logger.error(logTag, "IOException : " + e);
      return false;
    }
  }

  /**
   * 검증 요청 전에 초기화 요청을 보내고, 응답받은 초기 데이터를 저장한다.
   *
   * @param responseData : 응답받은 초기 데이터를 저장하기 위한 버퍼
   */
  public boolean requestVerifyInit(StringBuffer responseData) {
    Logger.debug(logTag, "==================REQUEST_VERIFY_INIT==================");

    Logger.debug(logTag, "responseData : " + responseData);

    try {

      // verify 초기요청에 사용할 url주소
      String initURL = AppConfig.getAppProtectInitUrl();

      Logger.debug(logTag, "initURL : " + initURL);

      List<NameValuePair> params = new ArrayList<NameValuePair>();

      // The init request sends fixed form fields, data=A and aplib=11, and needs no input from the
      // caller.
      params.add(new BasicNameValuePair("data", "A"));

      params.add(new BasicNameValuePair("aplib", "11"));

      Logger.debug(logTag, "params : " + params.toString());
      Logger.debug(logTag, "params TEST1 ");

      HttpPost post = new HttpPost(initURL);
      Logger.debug(logTag, "params TEST11 ");
      post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
      Logger.debug(logTag, "params TEST111 ");

      HttpResponse requestVerify = httpClient.execute(post);
      Logger.debug(logTag, "params TEST1111 ");

      Logger.debug(logTag, "response : " + requestVerify.getStatusLine().getStatusCode());

      // A non-200 response returns false without reading the body.
      if (HttpStatus.SC_OK == requestVerify.getStatusLine().getStatusCode()) {
        // This body becomes the init data that doInBackground trims and passes to getApVerifyData.
        String str = EntityUtils.toString(requestVerify.getEntity());

        responseData.append(str);

        Logger.debug(logTag, "initData : " + str);

        return true;
      } else {
        return false;
      }
    } catch (ClientProtocolException e) {
      Logger.error(logTag, "ClientProtocolException : " + e);
      return false;
    } catch (IOException e) {
      Logger.error(logTag, "IOException : " + e);
      return false;
    }
  }

}
