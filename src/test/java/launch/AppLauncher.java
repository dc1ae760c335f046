/*
 * Runs the app as a user would, from a plain main that runs the single method run through JUnit
 * and exits with 0 on success or 1 on failure. run prepares the device (loopback server, keystore
 * provider, antivirus package, signature, app registration, device id), starts the launcher
 * activity, then executes each ';'-separated step, settling and printing after each one.
 * Robolectric starts no activity by itself, so the class keeps its own stack of activity
 * controllers, each with the request code it was started with; settle builds what the activities
 * ask to start and pops finished ones, handing their results down. The two inner shadows record
 * every URL and script given to any WebView into pageCalls and let back run the activity's own
 * finish.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.alvivik.mobile.authenticator.ui.widget.PatternWidget;
import net.ib.asp.android.kamco.mb.c_cert.CertManagerTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's start for a person: launches the manifest's LAUNCHER activity under Robolectric through the
 * real Application class, prints each screen, and runs the steps of -Dapp.clicks (separated by ';'; the README
 * lists them and what the run prints).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppLauncher.RecordingWebView.class, AppLauncher.PlatformBack.class, CertManagerTest.FrameworkActivityGroup.class,
        CertManagerTest.FrameworkTabActivity.class, CertManagerTest.FrameworkTabHost.class,
        CertManagerTest.FrameworkTabSpec.class, CertManagerTest.NoSdkSandbox.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /** Every script that the app hands to any WebView, in order. */
    public static final List<String> pageCalls = Collections.synchronizedList(new ArrayList<>());
    // Controllers of the activities this launcher built, the launcher activity at the bottom;
    // requestCodes holds the matching request code at the same index.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // The launcher activity gets -1, and only codes of 0 or more have their result delivered when
    // popped.
    private final List<Integer> requestCodes = new ArrayList<>();
    // Index of the first entry of pageCalls not yet printed.
    private int printedCalls;
    // The last screen text printed, so an unchanged screen is not printed again.
    private String lastScreen;
    // Created on the first js step and kept for the rest of the run.
    private android.os.HandlerThread javaBridge;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs only the method run, with Robolectric's runner from the class's RunWith.
        org.junit.runner.Result result = new JUnitCore().run(Request.method(AppLauncher.class, "run"));
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println("!! failed: " + f.getException());
            f.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        String page;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Every URL is recorded, but only a non-script URL becomes page, so the screen listing
            // shows the page rather than the last callback.
            pageCalls.add(url);
            if (!url.startsWith("javascript:")) page = url;
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            // Scripts get the same javascript: prefix as loadUrl calls, so pageCalls reads
            // uniformly.
            pageCalls.add("javascript:" + script);
        }
    }

    /** Back as the platform does it: the activity's own finish() runs (Robolectric's only flags it finished). */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        @org.robolectric.annotation.RealObject Activity real;

        @Implementation
        @Override
        protected void onBackPressed() {
            // Calling finish on the activity itself lets its own finish code run; settle then sees
            // it finishing and pops it.
            real.finish();
        }
    }

    @Test
    public void run() throws Exception {
        // Everything the app reaches at start (server, key store, antivirus package, signature) is
        // set up before the first activity is built.
        loopback.LoopbackServer.start();
        androidkeystore.AndroidKeyStoreProvider.install();
        net.ib.asp.android.kamco.mb.a_intro.IntroActivityTest.installAntivirus();
        kr.or.alvivik.openauth.KFTCBioOpenManagerTest.signApp();
        // The app is registered only when the loopback.appDigest property is empty or unset.
        if (System.getProperty("loopback.appDigest", "").isEmpty()) app.verify.AppVerifyTaskTest.registerApp(); // the release registers the app as built
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5c1f0a9e7d3b2a41"); // a device has its id
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Request code -1, and settle never pops the bottom of the stack, so this activity stays
        // for the whole run.
        start(launch, -1);
        String steps = System.getProperty("app.clicks", "");
        // The default run when app.clicks is unset: a wait, taps by visible text, granting the
        // permission request, and a final wait.
        if (steps.isEmpty()) steps = "wait 2000;시작하기;allow;다시 보지 않기;확인;wait 1000";
        for (String step : steps.split(";")) {
            step = step.trim();
            // Empty pieces from ";;" or a trailing ';' are skipped.
            if (step.isEmpty()) continue;
            System.out.println("\n>> " + step);
            step(step);
            settle();
            print();
        }
        String shot = System.getProperty("app.shot", "");
        // app.shot names a PNG file written after the last step.
        if (!shot.isEmpty()) screenshot(shot);
    }

    private void start(Intent intent, int requestCode) throws Exception {
        // asSubclass throws if the component is not an Activity, so only activities are ever
        // built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("\n== " + type.getSimpleName() + " " + intent);
        // visible() attaches the window, so views are laid out and have sizes for printing and
        // screenshots.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup().visible();
        stack.add(c);
        requestCodes.add(requestCode);
        settle();
        print();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the app's worker threads until the screen stops changing. */
    private void settle() throws Exception {
        // Always makes 40 rounds; rounds where nothing changed sleep 25 ms, so a quiet settle
        // gives worker threads about a second to post their work.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // Looks from the top of the stack down and handles only one started activity per
            // round; getNextStartedActivityForResult takes it off that activity's queue.
            for (int k = stack.size() - 1; k >= 0; k--) {
                ShadowActivity.IntentForResult next = shadowOf(stack.get(k).get()).getNextStartedActivityForResult();
                if (next != null) {
                    Intent inner = next.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class); // a chooser's
                    // Only explicit intents are built and pushed; start settles again inside, so a
                    // chain of starts unwinds in one call.
                    if (next.intent.getComponent() != null) {
                        start(next.intent, next.requestCode);
                    } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) { // not the permission dialog (allow/deny)
                        System.out.println("\nstarted: " + shown(next.intent) + (inner != null ? " of " + shown(inner) : ""));
                    }
                    changed = true;
                    break;
                }
            }
            Activity top = top();
            // The bottom activity is never popped, even when it finishes.
            if (stack.size() > 1 && top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                int code = requestCodes.remove(requestCodes.size() - 1);
                Activity parent = top();
                System.out.println("\n== back to " + parent.getClass().getSimpleName());
                if (code >= 0) { // a tab's result goes to the tab, as ActivityGroup hands it on (Robolectric loses who asked)
                    Activity tab = parent instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) parent).getCurrentActivity() : null;
                    shadowOf(tab != null ? tab : parent).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                }
                // The result is handed over before the finished activity is paused, stopped and
                // destroyed.
                done.pause().stop().destroy();
                changed = true;
            }
            if (!changed) Thread.sleep(25);
        }
    }

    private void step(String step) throws Exception {
        if (step.startsWith("wait ")) {
            // "wait N" moves the main looper's clock N ms ahead, running every task due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5).trim())));
        } else if (step.equals("back")) {
            Dialog d = topDialog();
            // Back goes to the showing dialog first, and to the top activity only when there is
            // none.
            if (d != null) d.onBackPressed();
            else top().onBackPressed();
        } else if (step.startsWith("type ")) {
            View root = topDialog() != null ? topDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
            View focus = root.findFocus();
            // The focused field wins; without one the first EditText in the tree gets the text,
            // which replaces any it had.
            EditText field = focus instanceof EditText ? (EditText) focus : first(root, EditText.class);
            if (field == null) throw new IllegalStateException("no text field");
            field.setText(step.substring(5));
        } else if (step.equals("allow") || step.equals("deny")) {
            // A plain deny passes null, which refuses everything; allow passes an empty list,
            // which refuses nothing.
            answer(step.equals("deny") ? null : List.of());
        } else if (step.startsWith("deny ")) {
            // "deny A, B" splits on commas with any spaces around them.
            answer(List.of(step.substring(5).trim().split("\\s*,\\s*")));
        } else if (step.equals("loaded")) {
            WebView web = first(top().getWindow().getDecorView(), WebView.class);
            // Fires onPageFinished on the first WebView's client by hand with its current URL, for
            // code that waits for the page to finish loading.
            shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        } else if (step.startsWith("draw ")) {
            PatternWidget pad = first(top().getWindow().getDecorView(), PatternWidget.class);
            app.pattern3.PatternTestSupport.waitFor(() -> app.pattern3.PatternTestSupport.ready(pad));
            // "draw 0,1,2" gives node indices, separated by commas, drawn once the widget is
            // ready.
            app.pattern3.PatternTestSupport.draw(pad, java.util.Arrays.stream(step.substring(5).split(",")).mapToInt(n -> Integer.parseInt(n.trim())).toArray());
        } else if (step.startsWith("js ")) {
            js(step.substring(3).trim());
        } else if (step.startsWith("shot ")) {
            screenshot(step.substring(5).trim());
        } else {
            View v = null;
            Dialog d = topDialog();
            // A showing dialog is searched first, so its views win over same-named ones on the
            // activity behind it.
            if (d != null) v = find(d.getWindow().getDecorView(), step);
            if (v == null) v = find(top().getWindow().getDecorView(), step);
            if (v == null) throw new IllegalStateException("nothing to click: " + step);
            // Climbs to the nearest clickable ancestor, but stops at a list row so the list
            // handles it.
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            if (!v.isClickable() && v.getParent() instanceof AdapterView) { // a list row: the list's item click
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int row = list.getPositionForView(v);
                list.performItemClick(v, row, list.getItemIdAtPosition(row));
            } else if (!(v.isFocusableInTouchMode() && !v.isFocused() && v.requestFocus())) { // as on the platform, a tap on an unfocused field only focuses it
                v.performClick();
            }
        }
    }

    /** The intent as Intent.toString() writes it, with its data not abridged. */
    private static String shown(Intent intent) {
        // Flags: data not hidden, component and extras shown, clip data left out.
        return "Intent { " + intent.toShortString(false, true, true, false) + " }";
    }

    /** Answers the permission request on screen as the user would: refuses those named (CAMERA or android.permission.CAMERA; all if null), grants the rest. */
    private void answer(List<String> refused) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("no permission request on screen");
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String p = request.requestedPermissions[i];
            // A permission matches by full name or by the part after its last '.', so "deny
            // CAMERA" refuses android.permission.CAMERA.
            if (refused == null || refused.contains(p) || refused.contains(p.substring(p.lastIndexOf('.') + 1))) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                // Granted entries keep 0 in results, PERMISSION_GRANTED, and are also granted on
                // the application so later permission checks pass.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p);
            }
        }
        // The answer goes straight to the top activity with the request's own code, as the
        // platform would deliver it.
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** "NAME.method a|b": the page calling a JS object that the app added to its WebView (the sub WebView's first). */
    private void js(String call) throws Exception {
        // The call must hold a '.', or substring fails: the name runs to the first '.', the method
        // to the first space.
        int dot = call.indexOf('.');
        int space = call.indexOf(' ');
        String name = call.substring(0, dot);
        String method = call.substring(dot + 1, space < 0 ? call.length() : space);
        // The -1 limit keeps trailing empty arguments, so "x.f a|" gives two arguments, "a" and
        // ""; with no space there are none.
        String[] args = space < 0 ? new String[0] : call.substring(space + 1).split("\\|", -1);
        Object bridge = bridge(top().getWindow().getDecorView(), name, method, args.length);
        if (bridge == null) throw new IllegalStateException("no JS object " + name + " with " + method + " of " + args.length + " arguments");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    // int and boolean parameters are parsed from their text (a non-number throws
                    // before the call); every other parameter gets the text itself.
                    values[i] = t == int.class ? Integer.parseInt(args[i]) : t == boolean.class ? Boolean.parseBoolean(args[i]) : args[i];
                }
                // the WebView calls its JS objects on its own looper thread (one for its life), never on the main one
                if (javaBridge == null) {
                    javaBridge = new android.os.HandlerThread("JavaBridge");
                    javaBridge.start();
                }
                m.setAccessible(true); // the WebView calls a JS object's public methods whatever its class's access (the sub WebView's)
                java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
                new android.os.Handler(javaBridge.getLooper()).post(() -> {
                    try {
                        Object result = m.invoke(bridge, values);
                        // An exception from the method is printed, not rethrown, so the step goes
                        // on either way.
                        if (m.getReturnType() != void.class) System.out.println("returned: " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    done.countDown();
                });
                // After at most 500 ms the step returns even if the call is still running on the
                // JavaBridge thread; the settle after the step lets what it waits for appear.
                done.await(500, java.util.concurrent.TimeUnit.MILLISECONDS); // a call that waits for a screen goes on
                return;
            }
        }
        throw new IllegalStateException("no method " + method + " with " + args.length + " arguments on " + name);
    }

    /** The JS object NAME with the method, of the WebView on top first (the sub WebView lies over the main one). */
    private static Object bridge(View v, String name, String method, int count) {
        // Children are searched last to first and before the view itself, so the WebView added
        // last, drawn on top, is found first; a non-group starts at -1 and skips the loop.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            Object found = bridge(((ViewGroup) v).getChildAt(i), name, method, count);
            if (found != null) return found;
        }
        Object o = v instanceof WebView ? ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(v)).getJavascriptInterface(name) : null;
        // An object is returned only if it has the method with that argument count, so a
        // same-named object lacking it lets the search go on.
        for (Method m : o != null ? o.getClass().getMethods() : new Method[0]) {
            if (m.getName().equals(method) && m.getParameterCount() == count) return o;
        }
        return null;
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs newest first and skips those no longer showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** Prints what the page got since the last print, then the screen unless it is unchanged. */
    private void print() {
        // Iterating a synchronized list needs its lock held, since the JavaBridge thread may add
        // calls meanwhile.
        synchronized (pageCalls) {
            for (; printedCalls < pageCalls.size(); printedCalls++) System.out.println("page <- " + unescape(pageCalls.get(printedCalls)));
        }
        Dialog d = topDialog();
        StringBuilder out = new StringBuilder("-- screen: " + top().getClass().getSimpleName() + (d != null ? " + dialog" : "") + "\n");
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // Permissions are listed only while the top activity is not finishing.
        if (request != null && !top().isFinishing()) {
            out.append("  asks for permissions: ").append(String.join(", ", request.requestedPermissions)).append('\n');
        }
        print(top().getWindow().getDecorView(), "  ", out);
        if (d != null) {
            out.append("-- dialog:\n");
            print(d.getWindow().getDecorView(), "  ", out);
        }
        if (!out.toString().equals(lastScreen)) System.out.print(out);
        lastScreen = out.toString();
    }

    /** The page a WebView shows: the last URL it loaded that is not a script. */
    private static String pageOf(WebView web) {
        String url = ((RecordingWebView) org.robolectric.shadow.api.Shadow.extract(web)).page;
        return url != null ? url : "";
    }

    /** The script as the page's JS engine reads it (the bridge writes quotes and non-ASCII as \\uXXXX). */
    private static String unescape(String script) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c == '\\' && i + 5 < script.length() && script.charAt(i + 1) == 'u') {
                out.append((char) Integer.parseInt(script.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private void print(View v, String indent, StringBuilder out) {
        // An invisible view hides its whole subtree from the listing.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // ids made at run time have no name
            }
        }
        if (v.getTag() instanceof String) line.append(" tag=").append(v.getTag());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof WebView) line.append(" page=").append(pageOf((WebView) v));
        if (v.isClickable() && !(v instanceof ViewGroup)) line.append(" [clickable]");
        // A group with nothing to say beyond its class name is left out and its children keep its
        // indent, flattening layout wrappers.
        boolean plain = v instanceof ViewGroup && line.toString().equals(v.getClass().getSimpleName());
        if (!plain) out.append(indent).append(line).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), plain ? indent : indent + "  ", out);
        }
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Checks the view before its children, in this order: exact text, tag, content description
        // of a clickable view, then id name.
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (key.equals(v.getTag())) return v;
        // the secure keypad's keys have only a drawn label: their description, letters with their Korean one ("qㅂ")
        CharSequence label = v.getContentDescription();
        if (label != null && v.isClickable() && (key.contentEquals(label)
                || key.length() == 1 && label.length() == 2 && label.charAt(0) == key.charAt(0))) return v;
        if (v.getId() != View.NO_ID) {
            try {
                if (key.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (Exception ignored) {
                // ids made at run time have no name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private <T> T first(View v, Class<T> type) {
        // Pre-order search: the view itself, then its children in order, depth first.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = first(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void screenshot(String file) throws Exception {
        Dialog d = topDialog();
        View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        View screen = top().getWindow().getDecorView();
        // The bitmap has the activity window's size, 720 x 1280 px under the w360dp-h640dp-xhdpi
        // qualifiers.
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        screen.draw(canvas);
        if (root != screen) {
            // A dialog is drawn over the screen dimmed with black at alpha 77 of 255 and centred:
            // a 600 x 400 px dialog on 720 x 1280 is moved to (60, 440).
            canvas.drawARGB(77, 0, 0, 0);
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
