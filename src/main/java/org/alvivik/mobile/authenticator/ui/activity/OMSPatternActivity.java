/*
 * Receives Message objects from the pattern flow and routes them by their what code. Some codes
 * close the pattern fragment and finish the activity, some replace the fragment's presenter, and
 * one forwards the entered pattern bytes to dispatchPatternData. A missing payload, a payload of
 * the wrong type or an unknown code is sent to onError with a message naming the class and the
 * current step. patternFragment, launchMode, initPattern, dispatchPatternData and onError are
 * inherited from DefaultPatternActivity.
 */
package org.alvivik.mobile.authenticator.ui.activity;

import android.os.Bundle;
import android.os.Message;

import i4.AppConfig;

import app.viewmodel.LabelViewModel;

import org.alvivik.mobile.authenticator.R;

import app.viewmodel.Presenter;

public class OMSPatternActivity extends DefaultPatternActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent without extras makes the activity close itself right after the parent's setup.
        if (getIntent().getExtras() == null) {
            finish();
        }

        // 값은 읽기만 하고 사용하지 않음
        int value = AppConfig.value;
    }

    @Override
    public void dispatchMessage(Message onAction) {
        String errorMessage;

        // A null message has no what code to switch on, so it is reported and the method returns
        // at once.
        if (onAction == null) {
            onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(onAction.message=null) 전달", null);
            return;
        }

        switch (onAction.what) {
            case 201:
                initPattern();
                break;

            case 101:
                // For 101 a byte[] payload just closes the fragment and the activity. A null or
                // differently typed payload is reported first and then closes the same way, so
                // every branch of this case ends the activity.
                if (onAction.obj == null) {
                    errorMessage = "[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=null) 전달";
                } else if (onAction.obj instanceof byte[]) {
                    getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                    finish();
                    break;
                } else {
                    errorMessage = "[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=" + onAction.obj.getClass().getSimpleName() + ") 전달";
                }
                onError(errorMessage, null);
                getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                finish();
                break;

            // Codes 102 and 203 remove the fragment and finish without looking at obj.
            case 102:
                getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                finish();
                break;

            // STEP 패턴등록 - 화면갱신 요청
            case 204:
                // Switches launchMode to 1 and shows the pattern_guide_reg label through a fresh
                // LabelViewModel.
                launchMode = 1;
                patternFragment.initPresenter(new LabelViewModel(R.string.pattern_guide_reg));
                break;

            // 화면갱신 요청
            case 103:
                // Unlike 101, a bad payload here is only reported and the screen stays open.
                if (onAction.obj == null) {
                    errorMessage = "[" + getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=null) 전달";
                } else if (onAction.obj instanceof Presenter) {
                    patternFragment.initPresenter((Presenter) onAction.obj);
                    break;
                } else {
                    errorMessage = "[" + getClass().getSimpleName() + "] 화면갱신 실패 - 잘못된 파라메터(obj=" + onAction.obj.getClass().getSimpleName() + ") 전달";
                }
                onError(errorMessage, null);
                break;

            // 입력된 패턴 데이터 전달
            case 202:
                // The byte[] payload goes to dispatchPatternData. A bad payload is reported and
                // the activity stays open for another entry.
                if (onAction.obj == null) {
                    errorMessage = "[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=null) 전달";
                } else if (onAction.obj instanceof byte[]) {
                    dispatchPatternData((byte[]) onAction.obj);
                    break;
                } else {
                    errorMessage = "[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(obj=" + onAction.obj.getClass().getSimpleName() + ") 전달";
                }
                onError(errorMessage, null);
                break;

            case 203:
                getSupportFragmentManager().beginTransaction().remove(patternFragment).commit();
                finish();
                break;

            // The unknown numeric code is put into the error text and the activity is not
            // finished.
            default:
                onError("[" + getClass().getSimpleName() + "] " + getPatternStepName() + " 실패 - 잘못된 파라메터(actionCode=" + onAction.what + ") 전달", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Adds no handling of its own; the parent decides what Back does.
        super.onBackPressed();
    }
}
