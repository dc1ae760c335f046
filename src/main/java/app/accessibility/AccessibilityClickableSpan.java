/*
 * Makes a span of text trigger an accessibility action: each click packs the span's id into a new
 * Bundle and asks the dispatcher to perform the stored action code with it.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 클릭 시 span id 를 담아 지정된 accessibility action 을 수행하는 {@link ClickableSpan}.
 */
public final class AccessibilityClickableSpan extends ClickableSpan {

	private final int spanId;
	private final ActionDispatcher dispatcher;
	private final int actionCode;

	public AccessibilityClickableSpan(int spanId, ActionDispatcher dispatcher, int actionCode) {
		this.spanId = spanId;
		this.dispatcher = dispatcher;
		this.actionCode = actionCode;
	}

	@Override
	public void onClick(View widget) {		
		Bundle data = new Bundle();
		data.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
		dispatcher.performAction(actionCode, data);
	}
}
