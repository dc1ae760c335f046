// Stand-in for the closed secure-keypad activity com.quarira.transkey.TransKeyActivity: a plain
// on-screen keypad (digits for pad type 4, printable ASCII otherwise) that returns what was typed
// sealed by f_2 (SEED) in the extras TransKeyUtil reads.
package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

public class TransKeyActivity extends Activity {
    private final ByteArrayOutputStream typed = new ByteArrayOutputStream();
    private TextView display;
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxLength = getIntent().getIntExtra("mTK_maxLength", -1);
        boolean numeric = getIntent().getIntExtra("mTK_keypadType", 5) == 4;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(getIntent().getStringExtra("mTK_label"));
        display = new TextView(this);
        root.addView(label);
        root.addView(display);
        LinearLayout keys = new LinearLayout(this);
        keys.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(keys);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout row = null;
        for (char c = numeric ? '0' : '!'; c <= (numeric ? '9' : '~'); c++) {
            if (row == null || row.getChildCount() == 10) {
                row = new LinearLayout(this);
                keys.addView(row);
            }
            final char key = c;
            row.addView(button(String.valueOf(c), v -> press(key)), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(button("⌫", v -> erase()));
        root.addView(button("OK", v -> done()));
        root.addView(button("Cancel", v -> {
            setResult(RESULT_CANCELED, new Intent().putExtra("mTK_errorMessage", "cancelled"));
            finish();
        }));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setTag(text);
        b.setOnClickListener(l);
        return b;
    }

    private void press(char c) {
        if (maxLength <= 0 || typed.size() < maxLength) {
            typed.write(c);
            display.setText(mask(typed.size()));
        }
    }

    private void erase() {
        byte[] b = typed.toByteArray();
        typed.reset();
        typed.write(b, 0, Math.max(0, b.length - 1));
        Arrays.fill(b, (byte) 0);
        display.setText(mask(typed.size()));
    }

    private void done() {
        byte[] key = getIntent().getByteArrayExtra("mTK_secureKey");
        if (getIntent().getIntExtra("mTK_cryptType", 0) != 1 || key == null) {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
        }
        byte[] plain = typed.toByteArray();
        Intent data = new Intent()
                .putExtra("mTK_cipherData", f_2.seal(key, getIntent().getByteArrayExtra("mTK_Pbkdf_randkey"), plain))
                .putExtra("mTK_dummyData", mask(plain.length))
                .putExtra("mTK_secureKey", key)
                .putExtra("mTK_dataLength", plain.length);
        Arrays.fill(plain, (byte) 0);
        typed.reset();
        setResult(RESULT_OK, data);
        finish();
    }

    private static String mask(int n) {
        char[] m = new char[n];
        Arrays.fill(m, '*');
        return new String(m);
    }
}
