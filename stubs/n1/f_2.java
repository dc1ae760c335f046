// Stand-in for the sign-in service's connection callbacks (obfuscated name kept).
package n1;

public interface f_2 {
    void onConnected(android.os.Bundle connectionHint);
}
