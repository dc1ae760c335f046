// Stand-in for the JSON library's lazily parsed number (obfuscated name kept): delegates to gson's.
package f3;

import com.google.gson.internal.LazilyParsedNumber;

/**
 * Equality is identity here; gson's LazilyParsedNumber compares the number text.
 */
public final class f_2 extends Number {
    private final LazilyParsedNumber value;

    public f_2(String text) {
        value = new LazilyParsedNumber(text);
    }

    @Override
    public int intValue() {
        return value.intValue();
    }

    @Override
    public long longValue() {
        return value.longValue();
    }

    @Override
    public float floatValue() {
        return value.floatValue();
    }

    @Override
    public double doubleValue() {
        return value.doubleValue();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
