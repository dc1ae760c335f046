/*
 * Subclasses hold the work; the window only calls onCallBack.
 */
package com.nortevia.xecure.util;

/** A step that a window runs once the user has confirmed (e.g. delete after the password check). */
public abstract class CallBack {
    public abstract void onCallBack();
}
