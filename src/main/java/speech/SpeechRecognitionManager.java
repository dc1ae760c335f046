/*
 * Runs one ko-KR speech recognition session at a time behind a modal dialog and passes the first
 * recognized phrase to the main web view through a JavaScript call. getInstance returns the single
 * shared instance. startListening records the caller's package, then on the UI thread shows the
 * dialog and starts the recognizer with the shared listener. The result path, the error path and
 * the dialog's stop button each end in stopListening, which destroys the recognizer and dismisses
 * the dialog so that a later start is allowed.
 */
package speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.Objects;

import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.b_main.MainActivity;

import app.common.PopupDialog;
import app.common.Logger;

public class SpeechRecognitionManager {
	private final static String TAG = "a";

	/**
	 * Rebuilt on each start that gets past the checks, then passed to the recognizer.
	 */
	Intent recognizerIntent;
	/**
	 * Set by startListening; stopListening destroys it and sets the field back to null.
	 */
	private SpeechRecognizer speechRecognizer;
	/**
	 * Serves as the running-session marker, because startListening refuses to start while this
	 * dialog is showing.
	 */
	private AppCompatDialog dialog;
	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static final SpeechRecognitionManager INSTANCE = new SpeechRecognitionManager();
	/**
	 * Package string from the latest startListening call, sent back as the first argument of the
	 * JavaScript callback; empty until the first call.
	 */
	private String callingPackage = "";

	//***********************************************************************************************************************************************************************************************
	// 인스턴스 생성자.
	//***********************************************************************************************************************************************************************************************
	private SpeechRecognitionManager() {
	}

	//***********************************************************************************************************************************************************************************************
	// 이벤트 리스너.
	//***********************************************************************************************************************************************************************************************
	private RecognitionListener listener = new RecognitionListener() {
		// 음성 데이터 수신
		@Override
		public void onBufferReceived(byte[] buffer) {
			Logger.debug(TAG, "onBufferReceived");
		}

		@Override
		public void onBeginningOfSpeech() {
			Logger.debug(TAG, "onBeginningOfSpeech");
		}

		@Override
		public void onEndOfSpeech() {
			Logger.debug(TAG, "onEndOfSpeech");
		}

		// 에러 발생
		@Override
		public void onError(int error) {
			Logger.debug(TAG, "onError");
			String message;

			// Maps the error code to a name that is only logged; any code not listed becomes
			// ERROR_UNKNOWN.
			switch (error) {
				case SpeechRecognizer.ERROR_AUDIO:
					message = "ERROR_AUDIO";
					break;

				case SpeechRecognizer.ERROR_CLIENT:
					message = "ERROR_CLIENT";
					break;

				case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
					message = "ERROR_PERMISSIONS";
					break;

				case SpeechRecognizer.ERROR_NETWORK:
					message = "ERROR_NETWORK";
					break;

				case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
					message = "ERROR_NETWORK_TIMEOUT";
					break;

				case SpeechRecognizer.ERROR_NO_MATCH:
					message = "ERROR_NO_MATCH";
					break;

				case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
					message = "ERROR_RECOGNIZER_BUSY";
					break;

				case SpeechRecognizer.ERROR_SERVER:
					message = "ERROR_SERVER";
					break;

				case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
					message = "ERROR_SPEECH_TIMEOUT";
					break;

				default:
					message = "ERROR_UNKNOWN";
			}

			Logger.error(TAG, "onError : " + message);
			// Teardown runs 500 ms later on a Handler bound to the looper of the thread running
			// this callback.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					stopListening();
				}
			}, 500);
		}

		// 부분 인식 결과를 사용할 수 있을 때 호출
		@Override
		public void onPartialResults(Bundle partialResults) {
			Logger.debug(TAG, "onPartialResults");
		}

		// 향후 이벤트를 추가하기 위해 예약
		@Override
		public void onEvent(int eventType, Bundle params) {
			Logger.debug(TAG, "onEvent");
		}

		// 음성입력 준비 완료
		@Override
		public void onReadyForSpeech(Bundle params) {
			Logger.debug(TAG, "onReadyForSpeech");
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		// 사용자가 말하는 것을 인식
		@Override
		public void onResults(Bundle results) {
			Logger.debug(TAG, "onResults");

			try {
				String key = SpeechRecognizer.RESULTS_RECOGNITION;
				// Candidate phrases come in under RESULTS_RECOGNITION; only rs[0] is used, so an
				// empty list throws here and is caught below.
				ArrayList<String> mResult = results.getStringArrayList(key);
				if (mResult != null) {
					String[] rs = new String[mResult.size()];
					mResult.toArray(rs);
					Logger.debug(TAG, "rs:: " + rs[0]);
					// Both values pass through escapeJs, so a phrase such as it's becomes it\'s
					// and cannot close the quoted string early.
					String nosNativeCallback = "javascript:nos.native.callback('" + escapeJs(callingPackage) + "','" + escapeJs(rs[0]) + "')";
					MainActivity.mainWebView.loadUrl(nosNativeCallback);
				}

			} catch (Exception e) {
				Logger.error(TAG, "onResult Exception : " + e);
			} finally {
				// Teardown is scheduled whether or not a result was delivered or an exception was
				// thrown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopListening();
					}
				}, 500);
			}
		}
	};

	// 자바스크립트 작은따옴표 문자열 안에 넣을 값 이스케이프
	private static String escapeJs(String value) {
		// Null is returned as null, which the string concatenation above then writes as the text
		// null.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, because doing it later would also double the backslashes
		// added for quotes and line breaks; for example, a'b becomes a\'b and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Teardown reached from the stop button, onError and onResults; each step is skipped when its
	 * field is already null, so a repeated call does nothing.
	 */
	private void stopListening() {
		Logger.debug(TAG, "음성인식 종료 호출");
		if (speechRecognizer != null) {
			Logger.debug(TAG, "음성인식 종료");
			speechRecognizer.destroy();
			speechRecognizer.cancel();
			speechRecognizer = null;
		}

		if (dialog != null) {
			Logger.debug(TAG, "팝업 종료");
			dialog.dismiss();
			dialog = null;
		}
	}

	//***********************************************************************************************************************************************************************************************
	// 인스턴스 반환.
	//***********************************************************************************************************************************************************************************************
	public static SpeechRecognitionManager getInstance() {
		return INSTANCE;
	}

	//***********************************************************************************************************************************************************************************************
	// 음성 인식 시작.
	//***********************************************************************************************************************************************************************************************
	public void startListening(final Context context, String cPackage) {
		// Stored before the switch to the UI thread, so even a start that is then ignored replaces
		// the package that the active session's callback will use.
		callingPackage = cPackage;
		Logger.debug(TAG, "음성인식 시작 호출");

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					// 음성인식 중복체크
					if (dialog != null && dialog.isShowing()) {
						Logger.debug(TAG, "이미 음성인식 있어 시작 x");
						return;
					}

					// 팝업 체크
					if (PopupDialog.showing) {
						Logger.debug(TAG, "팝업이 보여지고있어 음성인식 시작 x");
						return;
					}

					Logger.debug(TAG, "음성인식 시작");
					dialog = new AppCompatDialog(context);
					// The dialog cannot be cancelled, so back press or an outside touch does not
					// close it; only the stop button or a recognizer callback ends the session.
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.getWindow().setDimAmount(0.65f);
					dialog.setContentView(R.layout.dialog_bottom_point_nc);


					if(dialog == null){
						return;
					}
					dialog.show();
					// The stop button tears down at once, without the 500 ms delay that the
					// listener uses.
					dialog.findViewById(R.id.button_stop).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							stopListening();
						}
					});

					// The request names this app's package as the caller, and every callback of
					// this recognizer goes to the shared listener.
					recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
					recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
					speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
					speechRecognizer.setRecognitionListener(listener);
					speechRecognizer.startListening(recognizerIntent);

					// 녹음 ImageView Animation
					ImageView ivRecording = dialog.findViewById(R.id.iv_recording);
					// If iv_recording is missing, this throws and the catch only logs it, leaving
					// the dialog shown and the recognizer running.
					Objects.requireNonNull(ivRecording);

					// The background must be an AnimationDrawable, or the cast throws and is
					// caught; starting it is posted to the view's queue instead of being done
					// inline.
					final AnimationDrawable background = (AnimationDrawable) ivRecording.getBackground();
					ivRecording.post(new Runnable() {
						@Override
						public void run() {
							background.start();
						}
					});
				} catch (Exception e) {
					Logger.error(TAG, "Exception : " + e);
				}

			}
		});
	}
}
