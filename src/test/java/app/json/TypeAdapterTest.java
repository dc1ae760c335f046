/*
 * Checks TypeAdapter's tree conversion and its null-safe wrapper, using a small Integer adapter
 * over the j3 writer and reader. Also checks JsonPrimitive's string conversions and its equality
 * by value.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class TypeAdapterTest {
    private final TypeAdapter<Integer> ints = new TypeAdapter<Integer>() {
        @Override
        public void write(j3.c_2 out, Integer value) throws IOException {
            out.value(value);
        }

        @Override
        public Integer read(j3.a_2 in) {
            try {
                return in.nextInt();
            } catch (IOException e) {
                // read declares no checked exception, so the IOException from nextInt is wrapped
                // in the unchecked JsonIOException.
                throw new JsonIOException(e);
            }
        }
    };

    @Test
    public void treesAndNullSafeReadsAndWrites() {
        // Integer 5 must equal a primitive built from 5.0, so numbers compare by value and not by
        // boxed type.
        assertEquals(new JsonPrimitive(5.0), ints.toJsonTree(5));
        assertSame(JsonNull.INSTANCE, ints.nullSafe().toJsonTree(null));
        // A JSON null gives Java null instead of failing in nextInt.
        assertNull(ints.nullSafe().read(new j3.a_2(new StringReader("null"))));
        assertEquals(Integer.valueOf(42), ints.nullSafe().read(new j3.a_2(new StringReader("42"))));
    }

    @Test
    public void primitivesConvertStringsAndCompareNumbersByValue() {
        assertEquals(12, new JsonPrimitive("12").getAsInt());
        assertEquals(1.5, new JsonPrimitive("1.5").getAsNumber().doubleValue(), 0);
        // 1L and 1 compare equal by value, so their hashes must match too.
        assertEquals(new JsonPrimitive(1L).hashCode(), new JsonPrimitive(1).hashCode());
        // The string "1" does not equal the number 1: the kind of value counts even when the text
        // looks the same.
        assertEquals(false, new JsonPrimitive("1").equals(new JsonPrimitive(1)));
        // Boolean conversion of a string ignores case, so "TRUE" reads as true.
        assertEquals(true, new JsonPrimitive("TRUE").getAsBoolean());
    }
}
