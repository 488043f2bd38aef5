// Stand-in for AndroidX ProcessLifecycleOwner.
package androidx.lifecycle;

/**
 * Public constructor and fields here; AndroidX exposes one instance through get().
 */
public class ProcessLifecycleOwner {
    public LifecycleRegistry registry = new LifecycleRegistry();
    public int resumedCounter, startedCounter;
    public boolean pauseSent, stopSent;
}
