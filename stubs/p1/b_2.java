// Stand-in for the sign-in service's client settings (obfuscated name kept).
package p1;

public final class b_2 {
}
