/*
 * Copies the app's FontRequest field by field into the androidx request, fetches the fonts, and
 * wraps the androidx result in FontContract.FontsResult.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontsContractCompat;

/** Asks the font provider named in the request for the matching font files. */
final class FontProvider {
    private FontProvider() {
    }

    static FontContract.FontsResult query(Context context, FontRequest request, CancellationSignal signal)
            throws PackageManager.NameNotFoundException {
        androidx.core.provider.FontRequest compat = new androidx.core.provider.FontRequest(
                request.providerAuthority, request.providerPackage, request.query, request.certificates);
        // Queries the provider on the calling thread. The signal, if given, can cancel the query,
        // and an unknown provider package surfaces as NameNotFoundException.
        return new FontContract.FontsResult(FontsContractCompat.fetchFonts(context, signal, compat));
    }
}
