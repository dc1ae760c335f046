// Stand-in for the sign-in service's API descriptor (obfuscated name kept): a named API with the
// builder of its client and the key the client is looked up by.
package n1;

import android.content.Context;
import android.os.Looper;

public final class a_2<O> {
    private final String name;
    private final a_3<?, O> clientBuilder;
    private final g_2<?> clientKey;

    public <C extends f_2> a_2(String name, a_3<C, O> clientBuilder, g_2<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    /** Builds the client of an API from the connection's settings and the API's options. */
    public abstract static class a_3<T extends f_2, O> {
        public abstract T a(Context context, Looper looper, p1.b_2 settings, O options,
                            n1.f_2 callbacks, n1.g_2 failedListener);
    }

    /** A connected API client. */
    public interface f_2 {
    }

    /** Key of an API client type. */
    public static final class g_2<C extends f_2> {
    }

    /** Options of an API. */
    public interface d_2 {
    }
}
