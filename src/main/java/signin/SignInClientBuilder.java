/*
 * Builds the sign-in client from the given arguments, using SignInOptions.DEFAULT when none are
 * passed.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import n1.f_2;
import n1.g_2;

final class SignInClientBuilder extends n1.a_2.a_3 {

    @Override
    public final n1.a_2.f_2 a(Context context, Looper looper, p1.b_2 clientSettings, Object options, f_2 callbacks, g_2 failedListener) {
        // Options of another type make this cast throw ClassCastException.
        SignInOptions signInOptions = (SignInOptions) options;
        if (signInOptions == null) {
            signInOptions = SignInOptions.DEFAULT;
        }
        // The fixed true is passed along with the caller's arguments unchanged.
        return new h2.a_2(context, looper, true, clientSettings, signInOptions, callbacks, failedListener);
    }
}
