/*
 * Builder for pad settings: each setter records a value and returns this, and apply pushes the
 * recorded values into AuthConfig. Unset means -1 for the grid and null for the boxed fields, so
 * only values that were set overwrite the current configuration.
 */
package app.pattern3;

import errors.AuthException;

/** Collects pad settings and applies them to AuthConfig at once; unset values stay as they are. */
public class PatternInitializer {
    private int rows = -1, columns = -1, minNodes = -1;
    private Integer pathColor, pathWidth;
    private Boolean pathVisible, errorPathVisible;
    /** Kept for the caller; the pad draws the same with or without bio. */
    private boolean bioEnabled;

    public PatternInitializer setBioEnabled(boolean bioEnabled) {
        this.bioEnabled = bioEnabled;
        return this;
    }

    public PatternInitializer setGrid(int rows, int columns, int minNodes) {
        this.rows = rows;
        this.columns = columns;
        this.minNodes = minNodes;
        return this;
    }

    public PatternInitializer setLineColor(int color, int width) {
        return setPathStyle(color, width);
    }

    public PatternInitializer setPathStyle(int color, int width) {
        this.pathColor = color;
        this.pathWidth = width;
        return this;
    }

    public PatternInitializer setPathVisible(boolean visible) {
        this.pathVisible = visible;
        return this;
    }

    public PatternInitializer setErrorPathVisible(boolean visible) {
        this.errorPathVisible = visible;
        return this;
    }

    public void apply() throws AuthException {
        if (rows != -1) {
            // For example, 3x3 with min 4 passes, while min 3 (below the limit of 4) or min 10
            // (more than 9 nodes) throws. This check runs only if setGrid was called.
            if (rows < 2 || columns < 2 || minNodes < AuthConfig.getMinTryLimit() || minNodes > rows * columns) {
                // Thrown before anything is written, so a bad grid leaves every AuthConfig setting
                // unchanged, the path style included.
                throw new AuthException("잘못된 패턴 설정(grid=" + rows + "x" + columns + ", min=" + minNodes + ")");
            }
            AuthConfig.setGrid(rows, columns, minNodes);
        }
        if (pathColor != null) AuthConfig.setPathColor(pathColor);
        if (pathWidth != null) AuthConfig.setPathWidth(pathWidth);
        if (pathVisible != null) AuthConfig.setPathVisible(pathVisible);
        if (errorPathVisible != null) AuthConfig.setErrorPathVisible(errorPathVisible);
    }
}
