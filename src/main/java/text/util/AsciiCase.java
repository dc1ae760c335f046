/*
 * Lowercases only ASCII A–Z, leaving every other character alone, and returns the same instance
 * when nothing changed. A static initializer resolves the platform line separator through a
 * privileged action, with two fallbacks.
 */
package text.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class AsciiCase
{
    private static String lineSeparator;

    static
    {
        try
        {
            // On failure, String.format("%n") is tried, then a plain "\n".
            lineSeparator = (String)AccessController.doPrivileged(new PrivilegedAction()
            {
                public Object run()
                {
                    return System.getProperty("line.separator");
                }
            });

        }
        catch (Exception e)
        {
            try
            {
                lineSeparator = String.format("%n", new Object[0]);
            }
            catch (Exception ex)
            {
                lineSeparator = "\n";
            }
        }
    }

    public static String toLowerAscii(String input)
    {
        boolean changed = false;
        char[] chars = input.toCharArray();
        int i = 0;
        while (i != chars.length)
        {
            int j = chars[i];
            // Range 65–90 is 'A'–'Z'; adding 32 gives lowercase, e.g. 'Q' 81 becomes 113 'q'.
            // Characters like 'É' are outside it.
            if ((65 <= j) && (90 >= j))
            {
                chars[i] = (char)(j - 65 + 97);
                changed = true;
            }
            i++;
        }
        // Returning input when unchanged avoids a new String; a null input throws at toCharArray.
        return changed ? new String(chars) : input;
    }
}
