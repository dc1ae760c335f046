// Stand-in for the JSON library's internal precondition helper (obfuscated name kept).
package f3;

public final class a_2 {
    private a_2() {
    }

    public static <T> T b(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
