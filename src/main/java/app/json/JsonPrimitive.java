package app.json;

import java.math.BigInteger;

import f3.a_2;
import f3.f_2;

/**
 * A class representing a JSON primitive value.  A primitive value
 * is either a String, a Boolean or a Number.
 *
 * @see JsonElement
 *
 */
public final class JsonPrimitive extends JsonElement {
  /**
   * Holds a String, Boolean or Number; each constructor passes its argument through a_2.b before
   * storing it.
   */
  private final Object value;

  public JsonPrimitive(Boolean bool) {
    value = a_2.b(bool);
  }

  public JsonPrimitive(Number number) {
    value = a_2.b(number);
  }

  public JsonPrimitive(String string) {
    value = a_2.b(string);
  }

  /**
   * Only BigInteger, Long, Integer, Short and Byte count; a Double holding 2.0 or a numeric string
   * does not.
   */
  private static boolean isIntegral(JsonPrimitive primitive) {
    Object value = primitive.value;
    if (value instanceof Number) {
      Number number = (Number) value;
      return number instanceof BigInteger || number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }
    return false;
  }

  /**
   * Returns {@code true} if this primitive object is equal to {@code obj}.
   *
   * @param obj the object to compare this with.
   * @return {@code true} if this primitive object is equal to {@code obj}; {@code
   * false} otherwise.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || JsonPrimitive.class != obj.getClass()) {
      return false;
    }
    JsonPrimitive otherPrimitive = (JsonPrimitive) obj;
    if (value == null) {
      return otherPrimitive.value == null;
    }

    // Integral numbers are compared by their long value
    if (isIntegral(this) && isIntegral(otherPrimitive)) {
      // So Integer 1, Long 1 and BigInteger 1 are all equal, whatever the boxed type.
      return getAsNumber().longValue() == otherPrimitive.getAsNumber().longValue();
    }
    // Any other pair of numbers compares as doubles, so Integer 1 equals Double 1.0.
    if (value instanceof Number && otherPrimitive.value instanceof Number) {
      double a = getAsNumber().doubleValue();
      // Two NaN values count as equal.
      double b = otherPrimitive.getAsNumber().doubleValue();
      return a == b || Double.isNaN(a) && Double.isNaN(b);
    }
    // Strings and booleans use their own equals; the string "1" never equals the number 1.
    return value.equals(otherPrimitive.value);
  }

  @Override
  public int hashCode() {
    if (value == null) {
      return 31;
    }

    // Integral values hash their long value, so Integer 1 and Long 1 get the same hash.
    if (isIntegral(this)) {
      long value = getAsNumber().longValue();
      return (int) (value ^ (value >>> 32));
    }
    if (value instanceof Number) {
      // Other numbers hash the bits of their double value, folded to 32 bits the same way as the
      // long case.
      long value = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int) (value ^ (value >>> 32));
    }
    return value.hashCode();
  }

  /**
   * Convenience method to check if this primitive contains a boolean value.
   *
   * @return true if this primitive contains a boolean value; false otherwise.
   */
  public boolean isBoolean() {
    return value instanceof Boolean;
  }

  /**
   * convenience method to get this element as a {@link Number}. If this primitive is a string,
   * a number built from that string is returned.
   *
   * @return get this element as a {@link Number}.
   */
  public Number getAsNumber() {
    // A string yields a new f_2 on each call; a Boolean value fails the cast with
    // ClassCastException.
    return value instanceof String ? new f_2((String) value) : (Number) value;
  }

  /**
   * convenience method to get this element as a string.
   *
   * @return get this element as a string.
   */
  public String getAsString() {
    if (isNumber()) {
      return getAsNumber().toString();
    } else if (isBoolean()) {
      return ((Boolean) value).toString();
    } else {
      return (String) value;
    }
  }

  /**
   * Convenience method to check if this primitive contains a number.
   *
   * @return {@code true} if this primitive contains a {@link Number}; {@code false} otherwise.
   */
  public boolean isNumber() {
    return value instanceof Number;
  }

  /**
   * Returns this element as a double value.
   *
   * @return get this element as a double value.
   * @throws NumberFormatException if this is a string that cannot be parsed
   * as a double.
   */
  public double getAsDouble() {
    // A boolean reaches the parse as "true" or "false" and throws NumberFormatException.
    return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
  }

  /**
   * Returns this element as a int value.
   *
   * @return get this element as an int value.
   * @throws NumberFormatException if this is a string that cannot be parsed
   * as an int.
   */
  public int getAsInt() {
    // A number is truncated, so 2.9 gives 2, but the string "2.9" fails Integer.parseInt.
    return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
  }

  /**
   * Returns this element as a long value.
   *
   * @return get this element as a long value.
   * @throws NumberFormatException if this is a string that cannot be parsed
   * as a long.
   */
  public long getAsLong() {
    return isNumber() ? getAsNumber().longValue() : Long.parseLong(getAsString());
  }

  /**
   * Convenience method to check if this primitive is a string value.
   *
   * @return true if this primitive is a string value; false otherwise.
   */
  public boolean isString() {
    return value instanceof String;
  }

  /**
   * convenience method to get this element as a boolean.
   *
   * @return get this element as a primitive boolean.
   */
  public boolean getAsBoolean() {
    if (isBoolean()) {
      return (Boolean) value;
    } else {
      // Only the text "true", in any letter case, gives true; a number such as 1 gives false.
      return Boolean.parseBoolean(getAsString());
    }
  }
}
