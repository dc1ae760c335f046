// Stand-in for the sign-in service's connection-failed listener (obfuscated name kept).
package n1;

public interface g_2 {
    void onConnectionFailed(int errorCode);
}
