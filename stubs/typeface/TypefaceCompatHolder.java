// Stand-in for AndroidX TypefaceCompat's impl holder.
package typeface;

import compat.CompatCallback;

public class TypefaceCompatHolder {
    public static CompatCallback impl = new CompatCallback();
}
