// Stand-in for EmojiCompat's font metadata loader.
package emoji;

import android.content.Context;
import android.net.Uri;
import compat.CompatCallback;
import fonts.FontInfo;
import java.io.File;

public class FontMetadataLoader {
    public Context context;
    public File font;
    public Object lock = new Object();
    public CompatCallback callback;

    public FontMetadataLoader(Context context, File font, CompatCallback callback) {
        this.context = context;
        this.font = font;
        this.callback = callback;
    }

    /**
     * Reads a local file, whereas the real loader queries a font provider.
     */
    public FontInfo retrieveFontInfo() { return new FontInfo(Uri.fromFile(font), font.isFile() ? 0 : 1); }

    public void cleanUp() { synchronized (lock) { callback = null; } }
}
