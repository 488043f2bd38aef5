// Stand-in for Firebase Crashlytics session metadata.
package session;

import java.util.concurrent.atomic.AtomicMarkableReference;
import metadata.MetadataStore;

public class SessionMetadata {
    public String sessionId;
    public MetadataStore store;
    public AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);
    public SessionMetadata(String sessionId, MetadataStore store) { this.sessionId = sessionId; this.store = store; }
}
