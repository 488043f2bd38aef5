// Stand-in for an HTTP client.
package V3;

import java.util.List;

public class q_2 {
    public final List o;
    public final int r, s, t;
    public final boolean f;

    public q_2(p_2 b) {
        o = List.copyOf(b.o);
        r = b.r;
        s = b.s;
        t = b.t;
        f = b.f;
    }
}
