/*
 * Carries openXKeypad's arguments and, when the Handler runs it, posts an XKeypadShow to the
 * activity's UI thread.
 */
package net.ib.asp.android.kamco.mb.b_main;

import android.app.Activity;

import app.common.Logger;

class XKeypadTask implements Runnable {
    final JsBridge jsBridge;
    final boolean shuffle;
    final boolean secure;
    final String value;
    final String target;

    XKeypadTask(JsBridge jsBridge, boolean shuffle, boolean secure,String target, String value) {
        this.jsBridge = jsBridge;
        this.shuffle = shuffle;
        this.secure = secure;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        // If posting fails, for example when the Context is not an Activity, the error is logged
        // with JsBridge's tag.
        try {
            ((Activity) jsBridge.context).runOnUiThread(new XKeypadShow(this));
        } catch (Exception e) {
            Logger.error(jsBridge.logTag, "openXKeypad Exception : " + e);
        }
    }
}
