// Stand-in for Firebase Crashlytics' keys map.
package metadata;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import session.SessionMetadata;

public class KeysMap {
    public SessionMetadata sessionMetadata;
    public boolean internal;
    public AtomicReference<Runnable> pendingWrite = new AtomicReference<>();
    public AtomicMarkableReference<KeyValues> entries = new AtomicMarkableReference<>(new KeyValues(), false);

    public KeysMap(SessionMetadata sessionMetadata, boolean internal) {
        this.sessionMetadata = sessionMetadata;
        this.internal = internal;
    }
}
