// Stand-in for AndroidX TypefaceCompat and EmojiCompat callbacks.
package compat;

import android.content.Context;
import android.graphics.Typeface;
import fonts.FontInfo;
import messaging.MessageChannel;

public class CompatCallback {
    public MessageChannel loaded;
    public Throwable failure;

    /**
     * Always loads the first font straight from its URI path and ignores context and style,
     * whereas TypefaceCompat picks the font that best matches the style.
     */
    public Typeface createTypeface(Context context, FontInfo[] fonts, int style) {
        return Typeface.createFromFile(fonts[0].uri.getPath());
    }
    public void onLoaded(MessageChannel repo) { loaded = repo; }
    public void onFailed(Throwable throwable) { failure = throwable; }
}
