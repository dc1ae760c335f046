/*
 * Static, process-wide pad settings whose defaults are a 3x3 grid, at least four nodes, five
 * errors, a visible path and a 300 ms delay. The grid changes only through the package-private
 * setGrid, which PatternInitializer calls after checking the values. The other setters accept any
 * value without checks.
 */
package app.pattern3;

import org.alvivik.mobile.authenticator.R;

/** Process-wide settings of the pattern pad, set by PatternInitializer and the kftc_pattern_* resources. */
public class AuthConfig {
    /** The fewest nodes a pattern may be set to need. */
    private static final int MIN_TRY_LIMIT = 4;
    /**
     * Encoded once with the platform default charset; salt() hands out a clone, so callers cannot
     * alter the shared array.
     */
    private static final byte[] SALT = "kaa-pattern-node-codes".getBytes();

    private static int rowCount = 3, columnCount = 3, minNodeCount = MIN_TRY_LIMIT;
    private static int maxErrorCount = 5;
    private static int pathColor = 0xFF2E6BD6, pathWidth = 10;
    private static boolean pathVisible = true, errorPathVisible = true, customUi = false;
    private static long pathVisibleDelayMillis = 300;

    public static int getRowCount() { return rowCount; }
    public static int getColumnCount() { return columnCount; }
    /**
     * Computed on each call: the default 3x3 grid gives 9 nodes and a 4x3 grid gives 12.
     */
    public static int getNodeCount() { return rowCount * columnCount; }
    public static int getMinNodeCount() { return minNodeCount; }
    public static int getMinTryLimit() { return MIN_TRY_LIMIT; }

    /**
     * Performs no checks; the values arrive from PatternInitializer.apply after it has rejected
     * bad grids.
     */
    static void setGrid(int rows, int columns, int minNodes) {
        rowCount = rows;
        columnCount = columns;
        minNodeCount = minNodes;
    }

    /**
     * Returns the limit set by setMaxErrorCount, 5 by default.
     */
    public static int getMaxTryCount() { return maxErrorCount; }
    public static void setMaxErrorCount(int count) { maxErrorCount = count; }

    public static int getPathColor() { return pathColor; }
    public static void setPathColor(int color) { pathColor = color; }
    public static int getPathWidth() { return pathWidth; }
    public static void setPathWidth(int width) { pathWidth = width; }
    public static boolean isPathVisible() { return pathVisible; }
    public static void setPathVisible(boolean visible) { pathVisible = visible; }
    public static boolean isErrorPathVisible() { return errorPathVisible; }
    public static void setErrorPathVisible(boolean visible) { errorPathVisible = visible; }
    public static long getPathVisibleDelayMillis() { return pathVisibleDelayMillis; }
    public static void setPathVisibleDelayMillis(long millis) { pathVisibleDelayMillis = millis; }

    /** Custom UI: the caller's settings win over the kftc_pattern_* resources. */
    public static void setCustomUi(boolean custom) { customUi = custom; }
    /**
     * Resource settings apply until setCustomUi(true) is called, and customUi starts as false.
     */
    public static boolean isResourceConfigEnabled() { return !customUi; }

    /** State list of a node: enabled = part of the drawn path. */
    public static int getNodeImageResource() { return R.drawable.kaa_pattern_node; }

    /** Salt of the node-code digest. */
    public static byte[] salt() { return SALT.clone(); }
    /** One code per node. */
    public static int keyLength() { return getNodeCount(); }

    /** A mismatch flashes the drawn path. */
    public static boolean isEnabled() { return errorPathVisible; }
    /** A registration result waits until the drawn path has been shown. */
    public static boolean isDelayEnabled() { return pathVisible && pathVisibleDelayMillis > 0; }
    /**
     * With the defaults, isDelayEnabled is true and this returns 300. A hidden path or a 0 ms
     * delay makes isDelayEnabled false, whatever this returns.
     */
    public static long getDelay() { return pathVisibleDelayMillis; }
}
