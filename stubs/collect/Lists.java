// Stand-in for a library list helper.
package collect;

import java.util.Collections;
import java.util.List;

public class Lists {
    public static <T> List<T> listOf(T item) { return Collections.singletonList(item); }
}
