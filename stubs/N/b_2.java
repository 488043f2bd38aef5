// Stand-in for DataStore mutable preferences.
package N;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    public final Map<e_2, Object> m = new HashMap<>();

    public Map a() {
        return new HashMap<>(m);
    }

    public void e(e_2 key, Object value) {
        m.put(key, value);
    }

    public void d(e_2 key) {
        m.remove(key);
    }
}
