/*
 * Runs on the UI thread to show MainActivity's keypad manager with an XKeypadTask's target, value
 * and flags, turning shuffle false and secure true into 1.
 */
package net.ib.asp.android.kamco.mb.b_main;

import keypad.XKeypadManager;

class XKeypadShow implements Runnable {

    final XKeypadTask task;
    XKeypadShow(XKeypadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        int s = (!task.shuffle) ? 1 : 0;
        int m = (task.secure) ? 1 : 0;
        XKeypadManager xkeypad = ((MainActivity)task.jsBridge.context).keypadManager;
        xkeypad.show(task.jsBridge.context, s, 1, m, "", task.target, task.value);
        xkeypad.start();
    }
}
