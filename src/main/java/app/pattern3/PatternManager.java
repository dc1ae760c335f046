/*
 * Hosts a PatternFragment in the activity's container and drives an AuthSession from the messages
 * that the fragment and session post back. Construction applies the initializer and calls start(),
 * which adds the fragment and loads launchMode 0 settings through applyBundle. A 201 message then
 * creates the session in initPattern. Each completed pattern is routed by launchMode in
 * onPatternComplete. Final outcomes go to the static result handler as a result-code bundle, and
 * screen events go to the UI handler as small integer codes. launch() switches to lookup mode 7,
 * in which a drawn pattern is returned as data.
 */
package app.pattern3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import device.uuid.DeviceUuid;
import app.pattern4.AuthSession;
import app.pattern2.PatternFragment;
import app.viewmodel.LabelViewModel;
import org.json.JSONException;
import org.json.JSONObject;
import org.alvivik.mobile.authenticator.R;
import app.prefs.ApiClient;
import errors.AuthException;
import errors.ServiceException;
import logging.ErrorLogger;
import app.viewmodel.ErrorViewModel;
import app.viewmodel.Presenter;

public class PatternManager
{

	String organCode, svcCode, useMode;
	/**
	 * These statics are shared by all instances; the last constructor call or setter wins.
	 */
	static Context context;
	int tryCount;
	boolean lockExpired;
	static Handler resultHandler;
	static Handler uiHandler;
	protected ApiClient deviceChecker;
	FragmentActivity host;

	protected AuthSession controller;
	protected FrameLayout container;
	protected Handler handler;

	/**
	 * Stays -1 until applyBundle runs. It selects both the status text and which AuthSession call
	 * a completed pattern triggers.
	 */
	protected int launchMode = -1;
	protected byte[] authKeySalt;
	protected PatternFragment fragment;

	/**
	 * The order matters: the handler, uiHandler and host must be set before start(), because
	 * start() passes them to the fragment and reads the host's views. Exceptions from start() are
	 * printed, not rethrown.
	 */
	public PatternManager(Context context, Handler resultHandler, String useMode, String orgCode, String svcCode, int tryCount, boolean lockExpired, PatternInitializer building, FragmentActivity host, Handler uiHandler ) {
		PatternManager.context = context;
		PatternManager.resultHandler = resultHandler;
		this.useMode=useMode;
		this.organCode=orgCode;
		this.svcCode=svcCode;
		this.tryCount=tryCount;
		this.lockExpired=lockExpired;
		// Bound to the main looper, so onAction and the fragment transactions it commits run on
		// the UI thread.
		this.handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				onAction(msg);
			}
		};
		try {
			AuthConfig.setCustomUi(false);
			building.apply();
		} catch (AuthException e1) {
			e1.printStackTrace();
		}
		this.uiHandler=uiHandler;
		this.deviceChecker = new ApiClient(context);
		this.host = host;

		try {
			this.start();
		}
		catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * Unlike the launcher version, this does not close any screen; the caller removes the fragment
	 * separately. resultHandler must already be set.
	 */
	public static void sendResult(String resultCode, byte[] charData, String msg) {
		Message handleMsg = new Message();
		Bundle resultBundle = new Bundle();

		if (charData != null) {
			resultBundle.putByteArray("resultData", charData);
		}

		resultBundle.putString("resultCode", resultCode);

		if (msg != null) {
			resultBundle.putString("errorMessage", msg);
			DebugLog.log("[NewPatternManager] errorMessage :  " + msg);
		}

		handleMsg.setData(resultBundle);
		resultHandler.sendMessage(handleMsg);

	}

	/**
	 * 핸들러 메시지에 에러로가 전송됨.
	 */
	protected void onFailure(String info, Throwable ex) {

		// Log error
		ErrorLogger.getInstance().error(info, ex);

		// Posting 102 routes through onAction, which sends result "100", UI event 6 and removes
		// the fragment; the direct event 6 here is therefore followed by a second one.
		handler.obtainMessage(102).sendToTarget();
		uiHandler.obtainMessage(6).sendToTarget();
	}

	/**
	 * Changes only the stored mode and parameters; the fragment stays in place. The next completed
	 * pattern then hits onPatternComplete case 7, which echoes the bytes as a 101 success.
	 */
	public void launch(String pttnString) {
		this.launchMode = 7;

		Bundle extras = new Bundle();
		extras.putInt("launchMode", this.launchMode);

		String tempStr = "0123456789012345";
		extras.putByteArray("authKeySalt", tempStr.getBytes());
		extras.putString("organCode", organCode);
		extras.putString("svcCode", svcCode);
		extras.putInt("tryCount", tryCount);
		extras.putString("useMode", useMode);
		extras.putBoolean("lockExpired", true);
		extras.putString("pttnString", pttnString);

		this.applyBundle(extras);
	}

	/**
	 * Used only in error messages. For example, the initial -1 falls to the default text, and 7
	 * gives the lookup text.
	 */
	protected String getStatusText() {
		String statusText = "";

		switch (this.launchMode) {
			case 1:
			case 2:
			case 4:
				statusText = "패턴등록";
				break;
			case 3:
				statusText = "패턴인증";
				break;
			case 5:
			case 6:
				statusText = "패턴해지";
				break;
			case 7:
				statusText = "패턴조회";
				break;
			default:
				statusText = "패턴프로세스";
				break;
		}

		return statusText;
	}

	/**
	 * Defaults apply when a key is missing or holds null. For example, a null organCode put by
	 * start() becomes "" and fails validation. Fields are overwritten before validation, and only
	 * the first missing item (organ, then service, then salt) is reported.
	 */
	protected void applyBundle(Bundle bundle) {

		try {

			JSONObject obj = new JSONObject();
			for (String key : bundle.keySet()) {
				obj.put(key, bundle.get(key));
			}
		} catch (JSONException ex) {
			ErrorLogger.getInstance().warn( "[" + this.getClass().getSimpleName() + "] Intent 분석 실패(계속 진행)");
		}

		// launching mode
		this.launchMode = bundle.getInt("launchMode", 3);

		// params
		this.organCode = bundle.getString("organCode", "");
		this.svcCode = bundle.getString("svcCode", "");
		this.authKeySalt = bundle.getByteArray("authKeySalt");
		// A missing count becomes the maximum, and any larger value is clamped to it, so tryCount
		// never exceeds AuthConfig.getMaxTryCount().
		this.tryCount = bundle.getInt("tryCount", AuthConfig.getMaxTryCount());

		if (this.tryCount > AuthConfig.getMaxTryCount()) {
			this.tryCount = AuthConfig.getMaxTryCount();
		}

		this.useMode = bundle.getString("useMode", "bio");
		this.lockExpired = bundle.getBoolean("lockExpired", false);


		// 필수 파라메터 검증
		String errorMessage = null;

		if ("".equals(this.organCode)) {
			errorMessage = "[" + this.getClass().getSimpleName() + "] Intent검증 실패 - 잘못된 파라메터(orgCode=null) 전달";
		} else if ("".equals(this.svcCode)) {
			errorMessage = "[" + this.getClass().getSimpleName() + "] Intent검증 실패 - 잘못된 파라메터(svcCode=null) 전달";
		} else if (authKeySalt == null) {
			errorMessage = "[" + this.getClass().getSimpleName() + "] Intent검증 실패 - 잘못된 파라메터(authKeySalt=null) 전달";
		}

		if (errorMessage != null) {
			this.onFailure(errorMessage, null);
			return;
		}
	}
	/**
	 * Runs on message 201. The session is given this manager's handler, so its progress and
	 * results come back through onAction. When the phone-state permissions are refused, it posts
	 * 102 and initialize() is never called.
	 */
	protected void initPattern() {
		try {


			this.controller = new AuthSession(host, handler);

			if (ContextCompat.checkSelfPermission(host, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(host, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {

				ErrorLogger.getInstance().error("[" + this.getClass().getSimpleName() + "] 패턴 초기화 실패 - READ_PHONE_STATE 권한 없음", null);
				handler.obtainMessage(102).sendToTarget();
			} else {
				DeviceUuid uuid = new DeviceUuid(host);

				controller.initialize(
						uuid.getUuid(),
						this.organCode,
						this.svcCode,
						this.tryCount,
						this.useMode,
						this.lockExpired
				);
			}
		}
		catch(AuthException | ServiceException err){
			ErrorLogger.getInstance().error("[" + this.getClass().getSimpleName() + "] 패턴 초기화 실패", err);
			handler.obtainMessage(102).sendToTarget();

		}
	}

	protected void onAction( Message msg ) {
		if( msg == null ){
			this.onFailure( "[" + this.getClass().getSimpleName() + "] " + this.getStatusText() + " 실패 - 잘못된 파라메터(onAction.message=null) 전달", null );
			return;
		}

		// Message.getData() creates an empty bundle when none was set, so this line does not
		// throw.
		String strBundle = msg.getData().toString();
		DebugLog.log("Bundle : "+strBundle);
		String errorMessage = null;

		switch( msg.what ) {
			case 201:
				DebugLog.log("[NewPatternManager] ACTION_PATTERN_INIT");
				this.initPattern();
				break;

			// Switches to mode 1, so the next completed pattern calls register with the flag true.
			case 204:
				DebugLog.log("[NewPatternManager] ACTION_PATTERN_REG_AGAIN");
				this.launchMode = 1;
				break;

			case 203:
				DebugLog.log("[NewPatternManager] ACTION_PATTERN_ERR_COUNT_OVER");
				sendResult("011", null, null);
				uiHandler.obtainMessage(4).sendToTarget();
				// The fragment must already have been added by start(); otherwise remove()
				// receives null.
				host.getSupportFragmentManager().beginTransaction().remove(this.fragment).commit();
				break;

			case 202:
				DebugLog.log("[NewPatternManager] ACTION_PATTERN_COMPLETE");

				// A completion without byte[] data is reported as a failure instead of reaching
				// the session.
				if (msg.obj == null) {
					errorMessage = "[" + this.getClass().getSimpleName() + "] " + this.getStatusText() + " 실패 - 잘못된 파라메터(obj=null) 전달";
					this.onFailure(errorMessage, null);
				} else {
					if (msg.obj instanceof byte[]) {

						this.onPatternComplete((byte[]) msg.obj);

					} else {

						errorMessage = "[" + this.getClass().getSimpleName() + "] " + this.getStatusText() + " 실패 - 잘못된 파라메터(obj=" + msg.obj.getClass().getSimpleName() + ") 전달";
						this.onFailure(errorMessage, null);
					}
				}
				break;

			case 101:
				DebugLog.log("[NewPatternManager] ACTION_FINISH_SUCCESS");
				// Release modes 5 and 6 succeed without data. Every other mode needs the pattern
				// bytes; without them, result "399" and UI event 6 are sent instead.
				if (this.launchMode == 5 || this.launchMode == 6) {
					DebugLog.log("[NewPatternManager] UI Handler: EVENT_PATTERN_SUCCESS is sent.");
					uiHandler.obtainMessage(5).sendToTarget();
					sendResult("000", null, null);
				} else {
					if (msg.obj != null && msg.obj instanceof byte[]) {
						uiHandler.obtainMessage(5).sendToTarget();
						DebugLog.log("[NewPatternManager] UI Handler: EVENT_PATTERN_SUCCESS is sent.");
						sendResult("000", (byte[]) msg.obj, null);
					} else {
						sendResult("399", null, null);
						uiHandler.obtainMessage(6).sendToTarget();
					}
				}
				// In lookup mode 7 the fragment is kept, so launch() can be followed by further
				// lookups.
				if(this.launchMode != 7) {
					this.host.getSupportFragmentManager().beginTransaction().remove(this.fragment).commit();
				}
				break;

			case 103:
				DebugLog.log("[NewPatternManager] ACTION_UPDATE_VIEW");
				if (msg.obj == null) {
					errorMessage = "[" + this.getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=null) 전달";
					this.onFailure(errorMessage, null);
				} else {
					if (msg.obj instanceof Presenter) {
						if (msg.obj instanceof ErrorViewModel) {
							DebugLog.log("[NewPatternManager] message.obj instanceof ToastViewModel");

							String toastText = ((ErrorViewModel) msg.obj).getText();

							if(toastText != null) {

								// The exact-match check runs first, so text equal to that resource
								// gives event 3 even when it also contains the not-match string. A
								// null text produces no event.
								if (deviceChecker.getString(R.string.pattern_ex_not_match_reg_again).equals(toastText)) {
									uiHandler.obtainMessage(3).sendToTarget();
								} else if (toastText.contains(deviceChecker.getString(R.string.pattern_ex_not_match))) {
									uiHandler.obtainMessage(4).sendToTarget();
								} else {
									uiHandler.obtainMessage(6).sendToTarget();
								}
							}
						}
						else if (msg.obj instanceof LabelViewModel) {



							DebugLog.log("[NewPatternManager] message.obj instanceof LabelViewModel");

							DebugLog.log("[NewPatternManager] EVENT_PATTERN_REG_REDRAW");
							uiHandler.obtainMessage(1).sendToTarget();

						}
						else {
							DebugLog.log("[NewPatternManager] message.obj instanceof what");
							// Any other Presenter is handed to the fragment to render.
							fragment.initPresenter((Presenter) msg.obj);
						}
					} else {
						errorMessage = "[" + this.getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=" + msg.obj.getClass().getSimpleName() + ") 전달";
						this.onFailure(errorMessage, null);
					}
				}
				break;

			case 102:
				DebugLog.log("[NewPatternManager] ACTION_FINISH_FAIL");
				sendResult("100", null, null);
				uiHandler.obtainMessage(6).sendToTarget();
				host.getSupportFragmentManager().beginTransaction().remove(this.fragment).commit();
				break;

			default:
				DebugLog.log("[NewPatternManager] default");
				sendResult("399", null, null);
				uiHandler.obtainMessage(6).sendToTarget();
				// For an unknown code, result "399" is sent here, and onFailure then also posts
				// 102, which sends result "100" as well.
				errorMessage = "[" + this.getClass().getSimpleName() + "] " + this.getStatusText() + " 실패 - 잘못된 파라메터(actionCode=" + msg.what + ") 전달";
				this.onFailure(errorMessage, null);
				break;
		}
	}


	/**
	 * Maps launchMode to a session call: 0 re-initializes, 1 and 2 register (flag true and false),
	 * 3 and 4 authenticate (false and true), 5 releases with the pattern, 6 force-releases
	 * ignoring it, and 7 returns it unchanged.
	 */
	protected void onPatternComplete( byte[] pattern) {

		switch(this.launchMode) {
			case 0:
				if (ContextCompat.checkSelfPermission(host, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(host, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
					ErrorLogger.getInstance().error("[" + this.getClass().getSimpleName() + "] 패턴 초기화 실패 - READ_PHONE_STATE 권한 없음", null);
					handler.obtainMessage(102).sendToTarget();
					break;
				}
				DeviceUuid uuid = null;
				try {
					// The break after a ServiceException keeps a null uuid from reaching
					// initialize().
					uuid = new DeviceUuid(host);
				} catch (ServiceException err) {
					ErrorLogger.getInstance().error("[" + this.getClass().getSimpleName() + "] 패턴 초기화 실패", err);
					handler.obtainMessage(102).sendToTarget();
					break;
				}
				// Relies on controller having been created by an earlier 201 message; otherwise it
				// is null here.
				this.controller.initialize(uuid.getUuid(), this.organCode, this.svcCode, this.tryCount, this.useMode, this.lockExpired);
				break;
			case 1:
				this.controller.register(this.authKeySalt, pattern, true);
				break;
			case 2:
				this.controller.register(this.authKeySalt, pattern, false);
				break;

			case 3:
				this.controller.authenticate(this.authKeySalt, pattern, false);
				break;	//패턴인증

			case 4:
				this.controller.authenticate(this.authKeySalt, pattern, true);
				break;

			case 5:
				this.controller.release(this.authKeySalt, pattern);
				break;

			case 6:
				this.controller.forceRelease();
				break;

			case 7:
				handler.obtainMessage(101,pattern).sendToTarget();
				break;	//패턴 조회

			default:
				String errorMessage = "[" + this.getClass().getSimpleName() + "] " + this.getStatusText() + " 실패 - 잘못된 파라메터(launchMode=" + this.launchMode + ") 전달";
				this.onFailure(errorMessage, null);
		}
	}

	public void start() {
		Bundle patternSettings = new Bundle();

		// Mode 0 means the first completed pattern re-initializes the session instead of
		// registering or authenticating.
		patternSettings.putInt("launchMode", 0);

		String tempStr = "0123456789012345";
		patternSettings.putByteArray("authKeySalt", tempStr.getBytes());
		patternSettings.putString("organCode", this.organCode);
		patternSettings.putString("svcCode", this.svcCode);
		patternSettings.putInt("tryCount", this.tryCount);
		patternSettings.putString("useMode", this.useMode);
		patternSettings.putBoolean("lockExpired", true);

		// Tells the fragment which layout to inflate.
		patternSettings.putInt("fragmentResId", R.layout.kaa_pattern_fragment_new);

		Activity host = this.host;

		int containerId = R.id.kftc_pattern_fragment_container;
		this.container = (FrameLayout) host.findViewById(containerId);

		// Without the container view no fragment is added, but applyBundle still runs, so the
		// stored mode and parameters are set either way.
		if (this.container != null) {
			// An existing fragment is reused and re-armed with the current handlers and arguments.
			if (this.fragment == null) {
				fragment = new PatternFragment();
			}

			fragment.setHandler(handler);
			fragment.setHandler2(uiHandler);
			fragment.setArguments(patternSettings);

			// The static context must be a FragmentActivity, or this cast throws
			// ClassCastException.
			FragmentActivity activity = (FragmentActivity) context;

			activity
					.getSupportFragmentManager()
					.beginTransaction()
					.add(containerId, fragment)
					.commit();

		}

		this.applyBundle(patternSettings);
	}

	public  void setResultHandler(Handler resultHandler){
		PatternManager.resultHandler = resultHandler;

	}
	/**
	 * Also updates an existing fragment, so events it posts afterwards reach the new handler.
	 */
	public  void setUiHandler(Handler uiHandler){
		PatternManager.uiHandler = uiHandler;
		if(this.fragment != null) {
			this.fragment.setHandler2(uiHandler);
		}

	}
}
