package graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

import app.fonts.FontContract;

/** Builds a Typeface from the font files a provider returned; null if none can be read. */
public final class TypefaceBuilder {
    private TypefaceBuilder() {
    }

    public static Typeface buildTypeface(Context context, CancellationSignal signal,
                                         FontContract.FontResultStatus[] entries, int style) {
        FontsContractCompat.FontInfo[] fonts = new FontsContractCompat.FontInfo[entries.length];
        for (int i = 0; i < entries.length; i++) {
            fonts[i] = entries[i].getFontInfo();
        }
        return TypefaceCompat.createFromFontInfo(context, signal, fonts, style);
    }
}
