/*
 * Receives the outcome of one font load as a FontLoader.FontResult.
 */
package app.fonts;

interface FontCallback {
    void onFontResult(FontLoader.FontResult result);
}
