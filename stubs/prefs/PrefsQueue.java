// Stand-in for Firebase's prefs-backed queue.
package prefs;

import android.content.SharedPreferences;
import java.util.ArrayDeque;

public class PrefsQueue {
    public SharedPreferences preferences;
    public String key, separator;
    public ArrayDeque<String> items = new ArrayDeque<>();

    public PrefsQueue(SharedPreferences preferences, String key, String separator) {
        this.preferences = preferences;
        this.key = key;
        this.separator = separator;
    }
}
