// Stand-in for AndroidX LifecycleRegistry.
package androidx.lifecycle;

public class LifecycleRegistry {
    public Lifecycle.State currentState = Lifecycle.State.INITIALIZED;
    /**
     * No observers or main-thread check here, unlike AndroidX.
     */
    public void handleLifecycleEvent(Lifecycle.Event event) { currentState = event.getTargetState(); }
}
