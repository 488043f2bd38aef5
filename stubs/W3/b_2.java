// Stand-in for an HTTP client timeout-duration check.
package W3;

import java.util.concurrent.TimeUnit;

public class b_2 {
    public static int b() {
        long ms = TimeUnit.SECONDS.toMillis(0);
        if (ms < 0 || ms > Integer.MAX_VALUE) throw new IllegalArgumentException("timeout out of range");
        return (int) ms;
    }
}
