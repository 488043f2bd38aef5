// Stand-in for a Firebase Messaging auto-init listener.
package messaging;

import engine.AutoInitState;

public class AutoInitListener {
    public AutoInitState settings;
    public AutoInitListener(AutoInitState settings) { this.settings = settings; }
}
