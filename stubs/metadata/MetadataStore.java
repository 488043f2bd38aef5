// Stand-in for Firebase Crashlytics' metadata store.
package metadata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import org.json.JSONObject;

public class MetadataStore {
    public File dir;
    public MetadataStore(File dir) { this.dir = dir; }

    public void writeUserId(String sessionId, String userId) {
        write(sessionId, "user-data.json", Collections.singletonMap("userId", userId));
    }

    public void writeKeys(String sessionId, Map<String, String> keys, boolean internal) {
        write(sessionId, internal ? "internal-keys.json" : "keys.json", keys);
    }

    private void write(String sessionId, String name, Map<String, String> values) {
        File sessionDir = new File(dir, sessionId);
        sessionDir.mkdirs();
        // A failed write throws here; the real Crashlytics store logs the error instead.
        try {
            Files.writeString(new File(sessionDir, name).toPath(), new JSONObject(values).toString());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
