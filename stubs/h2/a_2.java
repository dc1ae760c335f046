// Stand-in for the sign-in service's client (obfuscated name kept): it holds the callback set on it;
// there is no sign-in service to talk to.
package h2;

import android.content.Context;
import android.os.Looper;

import signin.SignInClient;
import signin.SignInOptions;

public class a_2 implements SignInClient {
    private c_2 callback;

    public a_2(Context context, Looper looper, boolean requiresSignIn, p1.b_2 settings,
               SignInOptions options, n1.f_2 callbacks, n1.g_2 failedListener) {
    }

    @Override
    public void setCallback(c_2 callback) {
        this.callback = callback;
    }

    @Override
    public void reset() {
        callback = null;
    }
}
