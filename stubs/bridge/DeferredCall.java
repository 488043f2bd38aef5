// Stand-in for a Flutter plugin deferred call.
package bridge;

public class DeferredCall {
    public Runnable action;
    public DeferredCall(Runnable action) { this.action = action; }
    public void call() { action.run(); }
}
