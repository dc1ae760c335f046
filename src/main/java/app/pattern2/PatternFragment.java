/*
 * Drives a pattern-entry screen inside a fragment and turns widget events and presenter updates
 * into messages for two handlers. onCreate picks the layout and launch mode, onCreateView inflates
 * that layout and wires the widget listener, and onActivityCreated shows the guide text for the
 * mode and sends message 201 to the inherited handler. When handler2 is set and the layout is not
 * the default pattern layout, problems go to handler2 as message codes; otherwise they appear
 * through showMessage. onDestroyView clears the shared references, so presenter updates and widget
 * events must stop before it runs.
 */
package app.pattern2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.alvivik.mobile.authenticator.R;
import org.alvivik.mobile.authenticator.ui.widget.PatternWidget;

import app.base.BaseFragment;
import app.pattern3.AuthConfig;
import app.pattern3.DebugLog;
import app.listener.PatternEventListener;
import logging.ErrorLogger;
import app.viewmodel.ErrorViewModel;
import app.viewmodel.Presenter;
import app.viewmodel.LabelViewModel;
import app.viewmodel.PatternViewModel;

/**
 * View fields are valid only between onCreateView and onDestroyView. handler2 is static, so every
 * instance shares one value.
 */
@SuppressWarnings("deprecation")
public class PatternFragment extends BaseFragment {

    // Widget 영역
    private RelativeLayout loadingLayout;
    /**
     * Set in onCreateView, then reset and nulled in onDestroyView; initPresenter checks it for
     * null before using it.
     */
    private PatternWidget patternWidget;
    private TextView labelView;
    private TextView titleView;
    /**
     * Stays null when the id cannot be resolved; showMessage then falls back to a toast.
     */
    private TextView resultMessageView;

    // 메시지 핸들러
    static Handler handler2;

    // 런타임시 변경되는 패턴 라벨
    private String patternString;
    /**
     * These two strings are displayed only when the launch mode is 7.
     */
    private String patternTitle;

    // 화면 모드 (onSaveInstanceState 에서 저장되어 재생성 시 복구된다)
    private int launchMode = 3;

    /**
     * The default layout turns on the loading overlay and keeps error reporting local; any other
     * layout sends errors to handler2 when it is set.
     */
    private int fragmentResId = R.layout.kaa_pattern_fragment;

    @Override
    public void initPresenter(Presenter presenter) {
        // Loadding 화면을 Hide 한다. 패턴이 아닌경우 애초에 Visible 처리 안함
        if(fragmentResId == R.layout.kaa_pattern_fragment) {
            // loadingLayout is bound only for the default layout, so this check keeps the code
            // from touching a null field. It also hides the overlay that event 0 shows.
            loadingLayout.setVisibility(View.GONE);
        }

        if (presenter instanceof ErrorViewModel) {
            showMessage(((ErrorViewModel) presenter).getMessage());
        } else if(presenter instanceof PatternViewModel) {
            if(patternWidget != null){
                patternWidget.setModel((PatternViewModel) presenter);
                patternWidget.setVisibility(View.VISIBLE);
            } else {
                // A missing widget is reported the same way as other errors: code 6 goes to
                // handler2 for a custom layout, otherwise the no-retry text is shown, and 102 is
                // always sent to the base handler.
                ErrorLogger.getInstance().log("[PatternFragment] 패턴뷰 처리중 오류 발생 - 잘못된 파라메터(patternWidget=null) 전달", null);
                if (handler2 != null && fragmentResId != R.layout.kaa_pattern_fragment) {
                    handler2.obtainMessage(6).sendToTarget();
                } else {
                    showMessage(commHelper.getString(R.string.default_err_message_no_retry));
                }
                handler.obtainMessage(102).sendToTarget();
            }
        } else if(presenter instanceof LabelViewModel) {
            DebugLog.log("[PatternFragment] viewModel instanceof LabelViewModel");
            LabelViewModel viewModel = (LabelViewModel) presenter;
            labelView.setText(commHelper.getString(viewModel.getLabelResId()));
        } else {
            ErrorLogger.getInstance().log("[PatternFragment] 패턴뷰 처리중 오류 발생 - 잘못된 파라메터(viewModel=" + presenter.getClass().getSimpleName() + ") 전달", null);
            if (handler2 != null && fragmentResId != R.layout.kaa_pattern_fragment) {
                handler2.obtainMessage(6).sendToTarget();
            } else {
                showMessage(commHelper.getString(R.string.default_err_message_no_retry));
            }
            handler.obtainMessage(102).sendToTarget();
            // The early return keeps an unsupported presenter from replaying its pending message.
            return;
        }

        if(presenter.hasPendingAction()) {
            DebugLog.log("[PatternFragment] viewModel.hasPendingAction()");
            // The pending message is sent only after the model has been applied to the views.
            handler.sendMessage(presenter.getPendingMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 아래 값들은 재생성 이후 화면 구성에 사용할 수 있도록 상태 번들에 저장한다.
        outState.putInt("launchMode", launchMode);
        // These keys must match the ones onCreate reads back.
        outState.putInt("fragmentResId", fragmentResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values come first from saved state, then from arguments, then from the defaults. For
        // example, arguments with launchMode 7 and no saved state give mode 7, and because
        // savedInstanceState is replaced with the arguments, pttnString is also read from them.
        if(savedInstanceState != null){
            launchMode = savedInstanceState.getInt("launchMode", 3);
            fragmentResId = savedInstanceState.getInt("fragmentResId", R.layout.kaa_pattern_fragment);
        } else if(getArguments() != null) {
            launchMode = getArguments().getInt("launchMode", 3);
            fragmentResId = getArguments().getInt("fragmentResId", R.layout.kaa_pattern_fragment);
            // 저장된 상태가 없으면 라벨 문자열은 아규먼트에서 읽는다
            savedInstanceState = getArguments();
        } else {
            launchMode = 3;
            fragmentResId = R.layout.kaa_pattern_fragment;
        }

        // On recreation this reads the saved bundle. onSaveInstanceState does not put pttnString
        // there, so the default guide text is used. The title is always read from the arguments.
        patternString = savedInstanceState != null
                ? savedInstanceState.getString("pttnString", commHelper.getString(R.string.pattern_guide_reg))
                : commHelper.getString(R.string.pattern_guide_reg);
        patternTitle = getArguments() != null
                ? getArguments().getString("pttnTitle", commHelper.getString(R.string.pattern_title_auth))
                : commHelper.getString(R.string.pattern_title_auth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        View fragmentView = inflater.inflate(fragmentResId, container, false);

        labelView = (TextView) fragmentView.findViewById(R.id.label);

        // id.tv_kftc_pattern_title 리소스가 존재하는 경우에만 titleView를 찾아서 연결한다.
        try {
            // getResourceName throws when the id cannot be resolved; the catch then leaves
            // titleView null.
            if(getResources().getResourceName(R.id.tv_kftc_pattern_title) != null){
                titleView = (TextView) fragmentView.findViewById(R.id.tv_kftc_pattern_title);
            }
        } catch (Throwable e){
            // NOT FOUND 무시
        }

        // id.tv_kftc_pattern_result_msg 리소스가 존재하는 경우에만 resultMessageView를 찾아서 연결한다.
        try{
            if(getResources().getResourceName(R.id.tv_kftc_pattern_result_msg) != null){
                resultMessageView = (TextView) fragmentView.findViewById(R.id.tv_kftc_pattern_result_msg);
            }
        } catch (Throwable e){
            // NOT FOUND 무시
        }

        patternWidget= (PatternWidget) fragmentView.findViewById(R.id.pattern);

        // getDimension returns pixels already scaled for screen density; 0 means no override.
        float patternHeight = getActivity().getResources().getDimension(R.dimen.kftc_pattern_height);
        float patternWidth = getActivity().getResources().getDimension(R.dimen.kftc_pattern_width);

        // 리소스들 중에 하나라도 설정값이 없을경우, 그냥 PatternWidget의 Height/Width를 설정할 수 없으므로 그냥 넘어간다.
        if(patternHeight != 0 && patternWidth != 0){
            // Both sizes must be nonzero before either is applied. For example, height 300 with
            // width 0 keeps the layout's own size.
            ViewGroup.LayoutParams layout = patternWidget.getLayoutParams();

            // PatternWidget의 Height 속성값 오버라이딩
            if(patternHeight != 0){
                // The cast truncates, so 300.75 becomes 300 pixels.
                layout.height = (int) patternHeight;
            }

            // PatternWidget의 Width 속성값 오버라이딩
            if(patternWidth != 0) {
                layout.width = (int) patternWidth;
            }

            patternWidget.setLayoutParams(layout);
        }

        // Pattern Widget 이벤트 연결
        patternWidget.setOnEventListener(new PatternEventListener() {
            @Override
            public void onEvent(int event, Object param) {
                Message msg = null;
                switch (event) {
                    case 0:
                        if(fragmentResId == R.layout.kaa_pattern_fragment) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        // Event 0 shows the loading overlay on the default layout and sends the
                        // widget's param with code 202 to the base handler.
                        msg = handler.obtainMessage(202, param);
                        break;

                    case 1:
                        if (handler2 != null && fragmentResId != R.layout.kaa_pattern_fragment) {
                            msg = handler2.obtainMessage(2);
                        } else {
                            showMessage(commHelper.getString(R.string.pattern_ex_lack_node, AuthConfig.getMinNodeCount()));
                            // Returning here skips sendToTarget, because msg is still null on this
                            // path.
                            return;
                        }
                        break;

                    case 2:
                        // Event 2 is logged as a warning and offers a retry, unlike the default
                        // case.
                        ErrorLogger.getInstance().warn("[PatternFragment] 패턴뷰 처리중 오류 발생 - " + param);
                        if (handler2 != null && fragmentResId != R.layout.kaa_pattern_fragment) {
                            msg = handler2.obtainMessage(6);
                        } else {
                            showMessage(commHelper.getString(R.string.default_err_message_with_retry));
                            return;
                        }
                        break;

                    default:
                        ErrorLogger.getInstance().log("[PatternFragment] 패턴뷰 처리중 오류 발생 - 잘못된 파라메터(eventType=" + event + ") 전달" , null);
                        if (handler2 != null && fragmentResId != R.layout.kaa_pattern_fragment) {
                            handler2.obtainMessage(6).sendToTarget();
                        } else {
                            showMessage(commHelper.getString(R.string.default_err_message_no_retry));
                        }
                        // An unknown event notifies both handler2 (or the user) and the base
                        // handler.
                        msg = handler.obtainMessage(102);
                        break;
                }
                // Every path that reaches this line has set msg.
                msg.sendToTarget();
            }
        });

        // 기본 패턴 레이아웃인 경우에만 Loadding Layout을 연결하여 필요시 표시한다.
        if(fragmentResId == R.layout.kaa_pattern_fragment) {
            loadingLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_loading);
        }
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so labelView is bound by now.
        showGuide(launchMode);
        handler.obtainMessage(201).sendToTarget();
    }

    /**
     * Shows the text for one second in resultMessageView if it exists, otherwise as a short toast.
     * The clearing runnable uses a Handler on the calling thread's looper, so this must be called
     * from a thread that has a looper.
     */
    private void showMessage(String message){
        if(resultMessageView != null) {
            resultMessageView.setText(message);

            // 1초 후 메시지를 지운다
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultMessageView.setText("");
                }
            }, 1000);

        } else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Modes 1 and 2 format the guide with the minimum node count, mode 7 uses the strings taken
     * from arguments, and mode 0 leaves the label unchanged.
     */
    public void showGuide(int mode){
        switch (mode){
            case 0:
                break;

            case 3:
                labelView.setText(commHelper.getString(R.string.pattern_guide_etc));
                break;

            case 1:
                labelView.setText(commHelper.getString(R.string.pattern_guide_reg, AuthConfig.getMinNodeCount()));
                break;

            case 2:
                labelView.setText(commHelper.getString(R.string.pattern_guide_reg, AuthConfig.getMinNodeCount()));
                break;

            case 4:
                labelView.setText(commHelper.getString(R.string.pattern_guide_reg_again));
                break;

            case 5:
                labelView.setText(commHelper.getString(R.string.pattern_guide_etc));
                break;

            case 6:
                labelView.setText(commHelper.getString(R.string.pattern_guide_etc));
                break;

            case 7:
                labelView.setText(patternString);
                if(titleView != null) {
                    titleView.setText(patternTitle);
                }
                break;

            default:
                ErrorLogger.getInstance().log("[PatternFragment] 라벨뷰 처리중 오류 발생 - 잘못된 파라메터(launchMode=" + launchMode + ") 전달" , null);
                if (handler2 != null && fragmentResId != R.layout.kaa_pattern_fragment) {
                    handler2.obtainMessage(6).sendToTarget();
                } else {
                    showMessage(commHelper.getString(R.string.default_err_message_no_retry));
                }
                // As with other errors, 102 goes to the base handler after the local or handler2
                // report.
                handler.obtainMessage(102).sendToTarget();
                return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The base handler and helper are cleared too, so showGuide, initPresenter and widget
        // events must not run after this point.
        handler = null;
        commHelper = null;
        // The widget must be reset before its reference is nulled two lines below.
        patternWidget.reset();
        labelView = null;
        patternWidget = null;
        loadingLayout = null;
        // Because the field is static, this clears handler2 for every instance, not just this one.
        handler2 = null;
    }

    /**
     * This writes the shared static field. It must be called before events occur for them to be
     * routed to handler2.
     */
    public void setHandler2(Handler handler2) {
        this.handler2 = handler2;
    }
}
