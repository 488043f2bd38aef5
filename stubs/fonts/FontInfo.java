// Stand-in for AndroidX font info.
package fonts;

import android.net.Uri;

public class FontInfo {
    public Uri uri;
    public int resultCode;
    public FontInfo(Uri uri, int resultCode) { this.uri = uri; this.resultCode = resultCode; }
}
