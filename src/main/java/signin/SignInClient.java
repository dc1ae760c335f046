/*
 * Extends n1.a_2.f_2 with a setter for an h2.c_2 callback and a reset.
 */
package signin;

public interface SignInClient extends n1.a_2.f_2 {
    void setCallback(h2.c_2 callback);

    void reset();
}
