// Stand-in for a Kotlin stdlib single-element list factory.
package k4;

import java.util.Collections;
import java.util.List;

public class a_2 {
    public static List v(Object o) {
        return Collections.singletonList(o);
    }
}
