package keypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import net.ib.asp.android.kamco.mb.R;

import java.security.SecureRandom;
import java.util.Locale;

import app.common.Logger;

/**
 * The page's secure keypad (JsBridge.openXKeypad): opens the full-screen keypad for one field of
 * the main page and hands what was typed back to the page as
 * nos.native.callback('&lt;targetId&gt;', '&lt;value&gt;'). The value is the typed text, or with secure
 * input the JSON {"random":"&lt;hex of 20 random bytes&gt;","encrypted":"&lt;hex&gt;"} in the shared
 * encrypted-input form. The host (MainActivity) routes its onActivityResult here; the page is its
 * main WebView (R.id.main_webview, MainActivity.mainWebView).
 */
public class XKeypadManager {
    private static final String TAG = "XKeypadManager";

    private XKEditText field;
    private Activity activity;
    private String targetId;
    private boolean secure;

    /**
     * @param noShuffle 0: keys take random places, 1: a number keypad keeps its digits in order
     * @param keypadType 1: QWERTY, 0: numbers
     * @param secure 1: the page gets the encrypted form
     * @param e2eUrl E2E server address, "" for none
     * @param value hint shown in the keypad's field ("" for the default)
     */
    public void show(Context ctx, int noShuffle, int keypadType, int secure, String e2eUrl, String targetId, String value) {
        if (field == null || field.getContext() != ctx) {
            field = new XKEditText(ctx);
        }
        activity = (Activity) ctx;
        this.targetId = targetId;
        this.secure = secure == 1;
        field.setXKKeypadType(keypadType == 1 ? 1 : (noShuffle == 0 ? 2 : 0));
        field.setXKViewType(1);
        field.setUseInputButton(true);
        field.setE2EURL(e2eUrl == null || e2eUrl.length() == 0 ? null : e2eUrl);
        field.setEditHint(value == null || value.length() == 0 ? null : value);
    }

    public void start() {
        field.startKeypad();
    }

    /** Takes the keypad's result; false for any other request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != XKConstants.XKKeypadRequestCode || field == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        String result;
        if (secure) {
            byte[] random = new byte[20];
            new SecureRandom().nextBytes(random);
            String encrypted = field.getEncryptedData(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            result = "{\"random\":\"" + hex + "\",\"encrypted\":\"" + encrypted + "\"}";
        } else {
            result = field.getData();
        }
        WebView webView = activity.findViewById(R.id.main_webview);
        if (webView == null) {
            Logger.error(TAG, "no main web view for " + targetId);
            return true;
        }
        webView.loadUrl("javascript:nos.native.callback('" + jsLiteral(targetId) + "','" + jsLiteral(result) + "')");
        return true;
    }

    private static String jsLiteral(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
