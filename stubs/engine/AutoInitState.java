// Stand-in for Firebase Messaging auto-init settings.
package engine;

public class AutoInitState {
    public Object owner;
    public boolean enabled;
    public AutoInitState(Object owner, boolean enabled) { this.owner = owner; this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
}
