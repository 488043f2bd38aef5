/*
 * Runs one of three background jobs for the VPN service on a worker thread, chosen by kind: 0
 * refreshes XrayCoreManager.trafficStats, while 1 and every other value call restartWithoutCommand
 * with different reason strings.
 */
package xray.support;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;


public final class ServiceTask implements Runnable {
    public final int kind;

    public final XrayVPNService service;

    public ServiceTask(int kind, XrayVPNService xrayVPNService) {
        this.kind = kind;
        this.service = xrayVPNService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int taskKind = this.kind;
        XrayVPNService xrayVPNService = this.service;
        switch (taskKind) {
            case 0:
                // statsQueryInProgress is cleared on success and on failure, so
                // AutoDisconnectTimer can start the next query; a failure is rethrown after the
                // flag is cleared.
                try {
                    XrayCoreManager.trafficStats = XrayCoreManager.queryTrafficStats(xrayVPNService);
                    XrayCoreManager.statsQueryInProgress = false;
                    return;
                } catch (Throwable th) {
                    XrayCoreManager.statsQueryInProgress = false;
                    throw th;
                }
            case 1:
                xrayVPNService.restartWithoutCommand("sticky restart");
                return;
            default:
                xrayVPNService.restartWithoutCommand("system start without command");
                return;
        }
    }
}
