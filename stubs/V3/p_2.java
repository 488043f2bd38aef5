// Stand-in for an HTTP client builder.
package V3;

import java.util.List;

public class p_2 {
    public List o = List.of(r_2.HTTP_1_1);
    public int r = 10000, s = 10000, t = 10000;
    public boolean f = true;
}
