// Stand-in for a Flutter plugin weak reference.
package instances;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class IdentifiedReference extends WeakReference<Object> {
    public IdentifiedReference(Object referent, ReferenceQueue<Object> queue) { super(referent, queue); }
}
