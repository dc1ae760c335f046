/*
 * Single callback through which the pattern pad reports an event code with its payload.
 */
package app.listener;

/** Events of the pattern pad: 0 = drawn codes (byte[]), 1 = too few nodes, 2 = too many. */
public interface PatternEventListener {
    void onEvent(int event, Object param);
}
