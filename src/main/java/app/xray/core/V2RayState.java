/*
 * Connection states. NativeExecResolver.state begins at V2RAY_DISCONNECTED.
 */
package app.xray.core;

import java.io.Serializable;

public enum V2RayState implements Serializable {
    V2RAY_CONNECTED,
    V2RAY_DISCONNECTED,
    V2RAY_CONNECTING,
    V2RAY_AUTO_DISCONNECTED
}
