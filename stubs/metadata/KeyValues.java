// Stand-in for Firebase Crashlytics' key values.
package metadata;

import java.util.HashMap;

public class KeyValues {
    public HashMap<String, String> values = new HashMap<>();
}
