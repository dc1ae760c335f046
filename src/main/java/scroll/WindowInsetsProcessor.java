/*
 * Turns one WindowInsetsCompatBuilder into another, with no view involved.
 */
package scroll;

public interface WindowInsetsProcessor {

  WindowInsetsCompatBuilder processWindowInsets(WindowInsetsCompatBuilder insets);
}
