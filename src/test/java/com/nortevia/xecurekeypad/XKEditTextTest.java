/*
 * Tests XKEditText end to end across its keypad forms: the full view, the overlay number pad, the
 * random number pad, a host's custom screen, an inline keypad inside the host, and an E2E session.
 * Each test configures the field, clicks it, opens the started keypad through KeypadTestSupport
 * and taps keys by label. The assertions then cover what the field holds in plain, masked, byte,
 * E2E and encrypted form, or what the listeners saw. setUp makes AsyncTasks run in place and
 * places the field in a fresh host, so every test starts from an empty field.
 */
package com.nortevia.xecurekeypad;

import static com.nortevia.xecurekeypad.KeypadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.common.VibrationHelper;
import securekey.SecureInput;

@RunWith(RobolectricTestRunner.class)
public class XKEditTextTest {
    private Activity host;
    private XKEditText field;

    @Before
    public void setUp() {
        // Must run before any field exists, so keypad background work started on click finishes
        // within the click.
        runTasksInPlace();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        field = fieldIn(host);
    }

    @Test
    public void fullViewQwertyGivesTypedValueInEveryForm() {
        field.setXKViewType(1);
        field.setXKKeypadType(1);
        field.setUseInputButton(true);
        field.performClick();
        Activity keypad = openStarted(host);
        // View type 1 opens XKKeypadFullView as a separate activity.
        assertTrue(keypad instanceof XKKeypadFullView);

        typeText(keypad, "ax");
        // Trace: "ax", then backspace leaves "a", shift gives "B", lower case returns, the symbol
        // page gives "!", and switching back plus "7" makes "aB!7".
        type(keypad, "백스페이스", "대문자변경", "B", "소문자변경", "특수문자변경", "!", "영문변경");
        typeText(keypad, "7");
        type(keypad, "입력완료");

        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        assertTrue(keypad.isFinishing());
        assertEquals("aB!7", field.getData());
        // Both the field and the keypad's own text box show one default mask character per typed
        // character.
        assertEquals("****", field.getText().toString());
        assertEquals("****", ((EditText) keypad.findViewById(id(keypad, "xk_keypad_fullview_edittext"))).getText().toString());
        assertArrayEquals("aB!7".getBytes(StandardCharsets.UTF_8), field.getDataByte());
        // The E2E form holds one comma-separated piece per typed character, so four characters
        // give four pieces.
        assertEquals(4, field.getDataE2E().split(",").length);
        byte[] rnd = new byte[20];
        rnd[3] = 9;
        // The 20-byte random is caller-supplied, and equality with SecureInput.encrypt shows the
        // field encrypts its plain UTF-8 bytes under it.
        String enc = field.getEncryptedData(rnd);
        assertEquals(SecureInput.encrypt(rnd, "aB!7".getBytes(StandardCharsets.UTF_8)), enc);
        assertArrayEquals("aB!7".getBytes(StandardCharsets.UTF_8), SecureInput.decrypt(rnd, enc));
    }

    @Test
    public void overlayNumberKeypadTypesAndBackDiscards() {
        field.setXKKeypadType(0);
        // The mask string replaces the default "*", so four digits show as "####".
        field.setMaskString("#");
        field.performClick();
        Activity keypad = openStarted(host);
        assertTrue(keypad instanceof XKKeypadView);
        typeText(keypad, "2024");
        type(keypad, "입력완료");
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        assertEquals("2024", field.getData());
        assertEquals("####", field.getText().toString());

        field.performClick();
        keypad = openStarted(host);
        // Opening the keypad again clears the earlier value before any key is typed.
        assertEquals("a new keypad starts empty", "", field.getData());
        typeText(keypad, "9");
        // Back finishes the keypad without accepting, so the typed "9" is dropped and the field
        // stays empty.
        keypad.onBackPressed();
        assertEquals("", field.getData());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void randomNumberKeypadKeepsTokensAcrossRefreshAndStopsAtMaxLength() {
        field.setXKViewType(1);
        field.setXKKeypadType(2);
        // The maximum length is 3: after "5", "3" and "8" the "0" is ignored, giving "538".
        field.setXKKeypadMaxLength(3);
        field.performClick();
        Activity keypad = openStarted(host);
        typeText(keypad, "5");
        // Reshuffling the key layout keeps the characters already typed, because they are held as
        // entered and not as key positions.
        type(keypad, "재배열");
        typeText(keypad, "3");
        type(keypad, "재배열");
        typeText(keypad, "80");
        assertEquals("538", field.getData());
        assertEquals("***", field.getText().toString());
    }

    @Test
    public void customFullViewIsStartedAndCompletesThroughTheField() {
        field.setXKViewType(2);
        // View type 2 starts the activity class given here, instead of a built-in keypad.
        field.setCustomFullView(CustomKeypad.class);
        field.performClick();
        Activity custom = openStarted(host);
        assertTrue(custom instanceof CustomKeypad);
        assertSame(field, ((CustomKeypad) custom).params.getXKEditText());
        // inputAutoComplete works only because the custom screen registered itself, and it
        // finishes that screen with RESULT_OK.
        field.inputAutoComplete();
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
        assertTrue(custom.isFinishing());
    }

    /** A host's own keypad screen (view type 2). */
    public static class CustomKeypad extends Activity {
        /**
         * Filled in onCreate from the intent extra, and carries the field that started this
         * screen.
         */
        XKParcelableParams params;

        @Override
        protected void onCreate(android.os.Bundle b) {
            super.onCreate(b);
            params = getIntent().getParcelableExtra(XKConstants.XKKeypadParcelableParams);
            // Registering with the field lets the field finish this activity when input completes.
            params.getXKEditText().setXKKeypadViewActivity(this);
        }
    }

    @Test
    public void inlineKeypadIsShownByTheHostAndHidesOnComplete() {
        final List<String> events = new ArrayList<>();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) field.getParent()).removeView(field);
        EditText dummy = new EditText(host);
        root.addView(dummy);
        root.addView(field);
        final XKKeypad inline = new XKKeypad(host);
        root.addView(inline, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(root);
        idle();
        field.setXKViewType(3);
        field.setXKKeypadNormalCustomListener(new XKKeypadNormalCustomListener() {
            @Override
            public void keypadShouldShow(XKEditText edit, XKParcelableParams params) {
                // The plain EditText receives the masked text, which is shown as "**" after two
                // keys.
                inline.setXKEditText(edit, dummy);
                inline.setXKCoreWrapper(params.getXKCoreWrapper());
                // View type 3 starts no activity and calls keypadShouldShow, leaving the host to
                // show its own XKKeypad.
                inline.showXKKeypad();
            }

            @Override
            public void keypadCreateStart(XKEditText edit) {
                events.add("start");
            }

            @Override
            public void keypadCreateCompleted(XKEditText edit, int result) {
                events.add("done " + result);
            }
        });
        field.setXKKeypadActionListener(() -> events.add("complete"));

        field.performClick();
        idle();
        // The inline keypad lives in the host's view tree, so keys are found and tapped on the
        // host itself.
        typeText(host, "k9");
        type(host, "입력완료");

        // Creation start, creation done with result 0, then the action listener on completion, in
        // that order.
        assertEquals(List.of("start", "done 0", "complete"), events);
        assertEquals("k9", field.getData());
        assertEquals("**", dummy.getText().toString());
        // Completing input hides the inline keypad by setting it GONE.
        assertEquals(View.GONE, inline.getVisibility());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void e2eSessionTimerEndsTheSession() {
        final List<Context> finished = new ArrayList<>();
        field.setXKViewType(1);
        // Setting an E2E URL makes the field open a session, whose id has 8 characters.
        field.setE2EURL("https://keypad.example/e2e");
        field.setXKKeypadCustomInterface(finished::add);
        field.performClick();
        Activity keypad = openStarted(host);
        typeText(keypad, "q");
        assertEquals(8, field.getE2ESessionID().length());
        // After one key, the E2E form holds a single piece.
        assertEquals(1, field.getDataE2E().split(",").length);
        XKKeypadTopLayout top = keypad.findViewById(id(keypad, "xk_keypad_top_layout"));
        // Moving the main looper's clock ahead 301 seconds runs the session timer out, which calls
        // the custom interface once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(301));
        assertEquals(1, finished.size());
        assertNotNull(top.getTimerTextView().getText());
    }

    @Test
    public void eachTypedKeyVibrates() {
        // The helper must be attached before the keypad opens, so that each key press can use it.
        VibrationHelper.attachVibrator(field);
        field.setXKViewType(1);
        field.performClick();
        Activity keypad = openStarted(host);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        typeText(keypad, "z");
        assertTrue(shadowOf(vibrator).isVibrating());
        // Each key press requests a 50 ms vibration.
        assertEquals(50L, shadowOf(vibrator).getMilliseconds());
    }

    private static int id(Activity a, String name) {
        // Looks up a view id by resource name in the keypad activity's package, and getIdentifier
        // returns 0 when no id has that name.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
