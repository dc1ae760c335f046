/*
 * Immutable holder of the four values the provider query needs; FontProvider reads the
 * package-private fields directly.
 */
package app.fonts;

import java.util.List;

/** A downloadable-font query: the font provider (authority, package, signing certificates) and the query text. */
public final class FontRequest {
    final String providerAuthority;
    final String providerPackage;
    final String query;
    final List<List<byte[]>> certificates;

    public FontRequest(String providerAuthority, String providerPackage, String query,
                       List<List<byte[]>> certificates) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }

    /** Tells requests apart in the font cache. */
    public String getIdentifier() {
        // Joins authority, package and query with hyphens, e.g. "a", "b", "c" gives "a-b-c"; the
        // certificates play no part in it.
        return providerAuthority + "-" + providerPackage + "-" + query;
    }
}
