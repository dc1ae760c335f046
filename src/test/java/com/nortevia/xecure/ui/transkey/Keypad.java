/*
 * Acts as a user on the keypad activity. A click on a keypad-bound field makes the host start
 * TransKeyActivity for a result, and the helper builds that activity from the intent. It then
 * clicks the views tagged with each character and OK, and feeds the keypad's result back into the
 * host's onActivityResult.
 */
package com.nortevia.xecure.ui.transkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quarira.transkey.TransKeyActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: a user taps a keypad-bound field, types on the keypad stand-in and presses OK. */
final class Keypad {
    private Keypad() {
    }

    static void type(Activity host, int fieldId, String text) {
        View field = host.findViewById(fieldId);
        // The click is what makes the host start the keypad; an unbound field leaves nothing for
        // the next step to take.
        field.performClick();
        typeOnOpenKeypad(host, text);
    }

    /** Types on the keypad the host started last; returns the keypad's start intent. */
    static Intent typeOnOpenKeypad(Activity host, String text) {
        // Consumes the host's latest for-result start; if nothing was started, the result is null
        // and the next line throws.
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        TransKeyActivity kp = Robolectric.buildActivity(TransKeyActivity.class, req.intent).setup().get();
        press(kp, text);
        // Returns the result with the same request intent, so the host sees the request code it
        // used.
        shadowOf(host).receiveResult(req.intent, shadowOf(kp).getResultCode(), shadowOf(kp).getResultIntent());
        return req.intent;
    }

    /** Clicks the keypad's key of each character, then its OK key. */
    static void press(Activity keypad, String text) {
        View screen = keypad.getWindow().getDecorView();
        for (int i = 0; i < text.length(); i++) {
            // Each key must carry its character as its tag; findViewWithTag returns null for a
            // missing key, and the click then throws.
            screen.findViewWithTag(String.valueOf(text.charAt(i))).performClick();
        }
        screen.findViewWithTag("OK").performClick();
    }
}
