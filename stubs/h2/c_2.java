// Stand-in for the sign-in service's result callback (obfuscated name kept).
package h2;

public interface c_2 {
    void onSignInComplete(int statusCode);
}
