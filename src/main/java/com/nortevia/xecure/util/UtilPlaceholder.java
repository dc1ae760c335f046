/*
 * Declares a final class with no fields or methods, only a public no-argument constructor.
 */
package com.nortevia.xecure.util;

public final class UtilPlaceholder {

    public UtilPlaceholder() {
    }
}
