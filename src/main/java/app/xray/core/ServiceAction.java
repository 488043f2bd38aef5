/*
 * Four named service commands: start, stop, restart and an auto-disconnect update.
 */
package app.xray.core;

import java.io.Serializable;

public enum ServiceAction implements Serializable {
    START_SERVICE,
    STOP_SERVICE,
    RESTART_SERVICE,
    UPDATE_AUTO_DISCONNECT
}
