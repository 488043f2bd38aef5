// Stand-in for an Android support helper with stream-copy and radix checks.
package android.support.v4.media.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class a_2 {
    public static long e(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long n = 0;
        for (int r; (r = in.read(buf)) >= 0; n += r) out.write(buf, 0, r);
        return n;
    }

    public static int b(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) throw new IllegalArgumentException("radix " + radix + " out of range");
        return radix;
    }
}
