// Stand-in for Kotlin stdlib collection helpers.
package k3;

import java.util.ArrayList;
import java.util.Collection;

public class h_2 {
    public static ArrayList c0(Collection c) {
        return new ArrayList(c);
    }
}
