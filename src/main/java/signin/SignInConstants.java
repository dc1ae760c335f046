/*
 * Holds static definitions for two APIs, each an n1.a_2 that pairs a name with a builder and its
 * own key instance. The public signInApi builds clients through SignInClientBuilder. The private
 * internal API uses UnsupportedClientBuilder, whose build method always throws.
 */
package signin;

import com.google.android.gms.common.api.Scope;

public final class SignInConstants {
    private static final n1.a_2.g_2<h2.a_2> signInClientKey = new n1.a_2.g_2<>();
    private static final n1.a_2.g_2<h2.a_2> internalClientKey = new n1.a_2.g_2<>();
    public static final n1.a_2.a_3<h2.a_2, SignInOptions> signInClientBuilder = new SignInClientBuilder();
    private static final n1.a_2.a_3<h2.a_2, Object> internalClientBuilder = new UnsupportedClientBuilder();
    private static final Scope profileScope = new Scope("profile");
    private static final Scope emailScope = new Scope("email");
    public static final n1.a_2<SignInOptions> signInApi = new n1.a_2<>("SignIn.API", SignInConstants.signInClientBuilder, SignInConstants.signInClientKey);
    private static final n1.a_2<Object> internalApi = new n1.a_2<>("SignIn.INTERNAL_API", SignInConstants.internalClientBuilder, SignInConstants.internalClientKey);

}
