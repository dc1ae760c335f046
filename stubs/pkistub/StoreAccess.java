/* Part of the stand-in for the native PKI core: setter for the external store path. */
package pkistub;

public final class StoreAccess {
    private StoreAccess() {
    }

    public static void setExternalPath(String p) {
        Store.externalPath = p;
    }
}
