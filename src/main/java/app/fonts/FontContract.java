/*
 * Thin read-only wrappers over the androidx fetch result. FontsResult exposes the family status
 * code, and FontResultStatus exposes one font's status code and its FontInfo.
 */
package app.fonts;

import androidx.core.provider.FontsContractCompat;

/** What a font provider answered: a result code (0 ok, 1 wrong certificates) and one status per font file. */
public final class FontContract {
    private FontContract() {
    }

    public static final class FontsResult {
        private final FontsContractCompat.FontFamilyResult result;

        FontsResult(FontsContractCompat.FontFamilyResult result) {
            this.result = result;
        }

        public int getResultCode() {
            return result.getStatusCode();
        }

        public FontResultStatus[] getEntries() {
            // A null font array is passed on as null rather than as an empty array, so callers
            // must check for both.
            FontsContractCompat.FontInfo[] fonts = result.getFonts();
            if (fonts == null) {
                return null;
            }
            FontResultStatus[] entries = new FontResultStatus[fonts.length];
            // Builds new wrappers on every call, and each wrapper keeps a reference to the same
            // FontInfo object.
            for (int i = 0; i < fonts.length; i++) {
                entries[i] = new FontResultStatus(fonts[i]);
            }
            return entries;
        }
    }

    public static final class FontResultStatus {
        private final FontsContractCompat.FontInfo info;

        FontResultStatus(FontsContractCompat.FontInfo info) {
            this.info = info;
        }

        public int getResultCode() {
            return info.getResultCode();
        }

        public FontsContractCompat.FontInfo getFontInfo() {
            return info;
        }
    }
}
