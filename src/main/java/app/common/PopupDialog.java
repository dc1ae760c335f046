/*
 * Shows modal message and confirm dialogs by inflating one of three layouts, filling views found
 * by tag and adding the result to the dialog window. Button taps go to a PopupListener that is
 * read at tap time, so it can be set after a create method; only createPopup closes itself when no
 * listener is set. show and dismiss maintain the static showing flag shared by every instance, and
 * show also notifies PopupObserver. createPopup and createConfirmPopup show the dialog themselves,
 * while the titled and button variants need a separate show call.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.ib.asp.android.kamco.mb.R;

public class PopupDialog extends Dialog {

	private static final String logTag = PopupDialog.class.getSimpleName();

	private Context context;
	/**
	 * Static, so one flag is shared by all popups: show sets it and dismiss clears it.
	 */
	public static boolean showing;
	private PopupListener listener;
	private String cancelTag;

	public interface PopupListener {
		public void Ok(View v);

		public void Cancle(View v);
	}

	public PopupDialog(Context context) {
		super(context);
		this.context = context;
		initWindow();
	}

	private void initWindow() {
		// A transparent window background lets the inflated layout draw its own shape, while the
		// screen behind is dimmed to 30 percent.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setDimAmount(0.3f);
		// The title feature must be requested before any content is added. That holds here because
		// every create method runs after the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 다이얼로그의 타이틀 바 제거
		// The back key and outside taps cannot close the dialog, so only a button handler or a
		// dismiss call closes it.
		setCancelable(false);
	}

	public void createPopup(String msg) {
		Logger.debug(logTag, "createPopup msg : " + msg);
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_dialog, null);
		FrameLayout.LayoutParams paramll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, not density-independent units, so the gap looks smaller on denser
		// screens.
		paramll.leftMargin = 80;
		paramll.rightMargin = 80;
		// Views are found by tag, so the layout must contain views tagged layout_title, content
		// and ok, or these calls throw NullPointerException.
		View title = layout.findViewWithTag("layout_title");
		title.setVisibility(View.GONE);
		TextView content = (TextView) layout.findViewWithTag("content");
		content.setText(msg);
		View btnOk = layout.findViewWithTag("ok");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Ok(v);
				} else {
					// Without a listener the OK button cancels the dialog; with one, the listener
					// alone decides whether it closes.
					PopupDialog.super.cancel();
				}
			}
		});
		// Each create call adds another layout to the same window, so an instance should receive
		// only one create call.
		addContentView(layout, paramll);

		show();
	}

	/** Shows a one-button message (the keypad password screens' name for createPopup). */
	public void showMessage(String msg) {
		createPopup(msg);
	}

	public void createTitledPopup(String msg, String msg2) {
		Logger.debug(logTag, "createPopup title : " + msg + " , msg : " + msg2);
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_dialog, null);
		FrameLayout.LayoutParams paramll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramll.leftMargin = 80;
		paramll.rightMargin = 80;
		TextView title = (TextView) layout.findViewWithTag("title");
		// The title stays visible here, unlike createPopup, which hides the layout_title view.
		title.setText(msg);
		TextView content = (TextView) layout.findViewWithTag("content");
		content.setText(msg2);
		View btnOk = layout.findViewWithTag("ok");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Ok(v);
				}
			}
		});
		// This variant does not call show, and its OK button does nothing without a listener, so
		// callers must call show and set a listener that can close the dialog.
		addContentView(layout, paramll);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		Logger.debug(logTag, "팝업 종료");
		// Clears the shared flag so the next show does not dismiss first.
		showing = false;
	}

	public void createConfirmPopup(String msg) {
		Logger.debug(logTag, "createPopup2 msg : " + msg);
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_dialog_confirm, null);
		FrameLayout.LayoutParams paramll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramll.leftMargin = 80;
		paramll.rightMargin = 80;
		View title = layout.findViewWithTag("layout_title");
		title.setVisibility(View.GONE);
		TextView content = (TextView) layout.findViewWithTag("content");
		content.setText(msg);
		cancelTag = layout.findViewWithTag("cancle").toString();
		View btnOk = layout.findViewWithTag("ok");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Ok(v);
				}
			}
		});
		View btnCancle = layout.findViewWithTag("cancle");
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Cancle(v);
				}
			}
		});
		addContentView(layout, paramll);

		show();
	}

	public void createTitledConfirmPopup(String title, String msg) {
		Logger.debug(logTag, "createPopup2 title : " + title + " , msg : " + msg);
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_dialog_confirm, null);
		FrameLayout.LayoutParams paramll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramll.leftMargin = 80;
		paramll.rightMargin = 80;
		TextView tvTitle = (TextView) layout.findViewWithTag("title");
		tvTitle.setText(title);
		TextView content = (TextView) layout.findViewWithTag("content");
		content.setText(msg);
		View btnOk = layout.findViewWithTag("ok");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Ok(v);
				}
			}
		});
		View btnCancle = layout.findViewWithTag("cancle");
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Cancle(v);
				}
			}
		});
		// Like createTitledPopup, this adds content without showing it.
		addContentView(layout, paramll);

	}

	/**
	 * 빈팝업에 버튼 넣기
	 */
	public void createButtonPopup() {
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_dialog_btn, null);
		FrameLayout.LayoutParams paramll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The button-only layout uses narrower 50-pixel margins than the message layouts.
		paramll.leftMargin = 50;
		paramll.rightMargin = 50;
		View btnOk = layout.findViewWithTag("ok");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Ok(v);
				}
			}
		});
		View btnCancle = layout.findViewWithTag("cancle");
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.Cancle(v);
				}
			}
		});
		addContentView(layout, paramll);
	}

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		// If any popup has set the shared flag, this instance's own dismiss runs first, clearing
		// the flag before it is set again below.
		if (showing) {
			dismiss();
		}
		super.show();
		Logger.debug(logTag, "팝업 시작");
		showing = true;
		// Every show is reported to the shared PopupObserver, including repeated shows of the same
		// dialog.
		PopupObserver.getInstance().onPopupShown();
	}
}
