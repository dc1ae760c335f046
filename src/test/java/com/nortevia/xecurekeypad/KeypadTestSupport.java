/*
 * Test helpers that drive the secure keypad through its real views under Robolectric. A test makes
 * AsyncTasks run in place and builds a host with fieldIn, then taps the field and calls
 * openStarted. openStarted turns the recorded start-for-result request into a live keypad
 * activity. Keys are found by a depth-first walk for XKKeyButton views whose content description
 * matches a label, and are clicked one at a time. The main looper is drained after each click so
 * the field has handled one key before the next. When a key is missing, labels lists every key on
 * screen in the failure message.
 */
package com.nortevia.xecurekeypad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives a keypad as a person would: tap the field, open the keypad it starts, tap keys by their label. */
public final class KeypadTestSupport {
    private KeypadTestSupport() {
    }

    /** AsyncTasks run in place; their UI steps run when the main looper idles. */
    public static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A host screen holding one field inside a layout with an id (the overlay keypad's layout identifier). */
    public static XKEditText fieldIn(Activity host) {
        FrameLayout root = new FrameLayout(host);
        // The root needs a real id because the field stores it with setLayoutIdentifier, and a
        // generated id cannot clash with other views.
        root.setId(View.generateViewId());
        XKEditText field = new XKEditText(host);
        root.addView(field, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(root);
        field.setLayoutIdentifier(root.getId());
        return field;
    }

    /** The keypad activity that the host was asked to start for a result, created and shown. */
    public static Activity openStarted(Activity host) {
        // The click may post the start request to the looper, so the looper is drained before
        // reading the next started activity.
        idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Only a start under the keypad request code counts, and any other or no request fails the
        // test.
        if (started == null || started.requestCode != XKConstants.XKKeypadRequestCode) {
            throw new AssertionError("no keypad started");
        }
        // The recorded intent is replayed unchanged, so the keypad activity gets exactly the
        // extras the field put in it.
        Activity keypad = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
        idle();
        return keypad;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The target class is taken from the intent's component name, and an unknown class
            // becomes an assertion failure.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps each key whose label is given: a character (letters carry a second, Korean, label letter) or a function key's word. */
    public static void type(Activity keypad, String... labels) {
        for (String label : labels) {
            View key = find(keypad.getWindow().getDecorView(), label);
            if (key == null) {
                throw new AssertionError("no key " + label + " in " + labels(keypad.getWindow().getDecorView(), new StringBuilder()));
            }
            key.performClick();
            // Draining after each tap lets UI steps posted by that key run before the next key is
            // looked up.
            idle();
        }
    }

    /** Taps the secure field, types the text on the keypad that opens (symbols through the symbol page) and completes. */
    public static void enter(Activity screen, int field, String text) {
        ((XKEditText) screen.findViewById(field)).performClick();
        Activity keypad = openStarted(screen);
        for (char c : text.toCharArray()) {
            // Letters and digits are tapped directly, and any other character is reached by
            // switching to the symbol page, tapping it, and switching back.
            if (Character.isLetterOrDigit(c)) type(keypad, String.valueOf(c));
            else type(keypad, "특수문자변경", String.valueOf(c), "영문변경");
        }
        // The completion key ends input and lets the keypad return its result to the field.
        type(keypad, "입력완료");
    }

    /** Taps the keys of each character of the text. */
    public static void typeText(Activity keypad, String text) {
        for (char c : text.toCharArray()) {
            type(keypad, String.valueOf(c));
        }
    }

    static StringBuilder labels(View v, StringBuilder sb) {
        if (v instanceof XKKeyButton) {
            // Keys that are not clickable get an "(x)" mark, so a disabled key can be told apart
            // from a missing one in the failure text.
            sb.append(v.getContentDescription()).append(v.isClickable() ? "" : "(x)").append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                labels(((ViewGroup) v).getChildAt(i), sb);
            }
        }
        return sb;
    }

    static View find(View v, String label) {
        CharSequence d = v.getContentDescription();
        // Only clickable keys match, so a disabled key with the same label is passed over and the
        // search goes on.
        if (v instanceof XKKeyButton && d != null && v.isClickable()) {
            String s = d.toString();
            // A one-character label also matches a two-character description that starts with it
            // and ends in any character above U+3000; for example, label "q" matches "q" followed
            // by such a letter.
            if (s.equals(label) || (label.length() == 1 && s.length() == 2 && s.charAt(0) == label.charAt(0) && s.charAt(1) > 0x3000)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The search is depth-first and returns the first match, so with duplicate labels
                // the earlier view in tree order wins.
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
