// Stand-in for a Flutter plugin instance manager.
package instances;

import android.os.Handler;
import android.os.Looper;
import finalization.FinalizationListener;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import platform.compat.TaskRunnable;

public class InstanceManager {
    public boolean stopped;
    public ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public HashMap<IdentifiedReference, Long> identifiers = new HashMap<>();
    public HashMap<Long, IdentifiedReference> weakInstances = new HashMap<>();
    public HashMap<Long, Object> strongInstances = new HashMap<>();
    public FinalizationListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());
    public TaskRunnable cleanupRunnable = new TaskRunnable(10, this);
    public long cleanupInterval = 3000;

    public InstanceManager(FinalizationListener listener) {
        this.listener = listener;
        handler.postDelayed(cleanupRunnable, cleanupInterval);
    }
}
