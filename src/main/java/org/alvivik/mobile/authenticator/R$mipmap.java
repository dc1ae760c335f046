/*
 * Holds the integer resource identifier of the launcher icon.
 */
package org.alvivik.mobile.authenticator;

public final class R$mipmap {
    public static final int ic_launcher = 2131558400;
    
    private R$mipmap() {
    }
}
