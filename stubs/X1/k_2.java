// Stand-in for a Firebase sessions preferences helper.
package X1;

import java.time.Instant;
import java.time.ZoneOffset;

public class k_2 {
    public static final N.e_2 c = new N.e_2("count");

    public static String b(long t) {
        return Instant.ofEpochMilli(t).atOffset(ZoneOffset.UTC).toLocalDate().toString();
    }
}
