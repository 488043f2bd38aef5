/*
 * Drives a once-per-second tick for the VPN service that reports connection status and enforces an
 * optional time limit. Each tick measures the time since XrayCoreManager.startTime. When
 * auto-disconnect is on with a positive timeout, the tick updates the shared remaining-seconds
 * count and the notification; once that count reaches zero it records a timestamp, broadcasts an
 * auto-disconnected state, may post a notice and asks the service to stop. Otherwise it starts a
 * ServiceTask to refresh XrayCoreManager.trafficStats every third tick and broadcasts the state,
 * duration and traffic figures. All coordination goes through static fields of XrayCoreManager and
 * NativeExecResolver.currentConfig, so startTime has to hold the connection start in milliseconds
 * before the ticks begin.
 */
package xray.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import app.xray.core.NativeExecResolver;
import app.xray.core.ServiceAction;
import app.xray.core.V2RayState;

import config.V2RayConfig;

import kotlin.jvm.internal.Intrinsics;

import r.i_2;

public final class AutoDisconnectTimer extends CountDownTimer {
    /**
     * Last remaining-seconds value seen, so the notification is refreshed only when the
     * whole-second count changes; it starts at 0.
     */
    public int lastRemaining;
    public final XrayVPNService service;
    /**
     * Auto-disconnect limit in seconds; zero or a negative value disables the countdown even when
     * the shared flag is on.
     */
    public final int timeoutSeconds;

    public AutoDisconnectTimer(int timeoutSeconds, XrayVPNService xrayVPNService) {
        // Long.MAX_VALUE as the total duration means the timer does not finish on its own, so
        // onFinish stays empty and ticks keep coming every 1000 ms until the timer is cancelled.
        super(Long.MAX_VALUE, 1000L);
        this.timeoutSeconds = timeoutSeconds;
        this.service = xrayVPNService;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long j) {
        long elapsedMillis = System.currentTimeMillis() - XrayCoreManager.startTime;
        // Integer division truncates, e.g. 125,900 ms elapsed gives 125 seconds.
        int elapsedSeconds = (int) (elapsedMillis / 1000);
        if (XrayCoreManager.autoDisconnectEnabled && this.timeoutSeconds > 0) {
            // For example, a 600-second timeout at 125 seconds elapsed leaves 475; the value is
            // shared so the broadcast below can report it.
            XrayCoreManager.remainingSeconds = this.timeoutSeconds - elapsedSeconds;
            if (XrayCoreManager.remainingSeconds != this.lastRemaining) {
                this.lastRemaining = XrayCoreManager.remainingSeconds;
                V2RayConfig v2RayConfig = NativeExecResolver.currentConfig;
                if (v2RayConfig != null && v2RayConfig.showRemainingTime) {
                    XrayCoreManager.updateNotification(this.service, v2RayConfig);
                }
            }
            if (XrayCoreManager.remainingSeconds <= 0) {
                XrayVPNService xrayVPNService = this.service;
                Log.d("XrayCoreManager", "Auto-disconnect time expired");
                // Clearing the flag first keeps later ticks from repeating this shutdown sequence
                // while the service stops.
                XrayCoreManager.autoDisconnectEnabled = false;
                V2RayConfig v2RayConfig2 = NativeExecResolver.currentConfig;
                AutoDisconnectTimer.saveAutoDisconnectTimestamp(xrayVPNService);
                // Recomputed from the clock; a zero startTime reports a duration of 0 instead of
                // the time since the epoch.
                int durationSeconds = XrayCoreManager.startTime > 0 ? (int) ((System.currentTimeMillis() - XrayCoreManager.startTime) / 1000) : 0;
                Intent intent = new Intent("com.wisecodex.flutter_v2ray.xray.V2RAY_CONNECTION_INFO");
                intent.putExtra("STATE", V2RayState.V2RAY_AUTO_DISCONNECTED);
                intent.putExtra("DURATION", String.valueOf(durationSeconds));
                // Speeds and totals are sent as zero because the connection is ending.
                intent.putExtra("UPLOAD_SPEED", 0L);
                intent.putExtra("DOWNLOAD_SPEED", 0L);
                intent.putExtra("UPLOAD_TRAFFIC", 0L);
                intent.putExtra("DOWNLOAD_TRAFFIC", 0L);
                xrayVPNService.sendBroadcast(intent);
                // The notice is posted only when a config exists and its autoDisconnectNotice
                // equals 1.
                if (v2RayConfig2 != null && v2RayConfig2.autoDisconnectNotice == 1) {
                    String str = XrayCoreManager.createNotificationChannel(xrayVPNService, v2RayConfig2.notificationTitle);
                    Intent launchIntentForPackage = xrayVPNService.getPackageManager().getLaunchIntentForPackage(xrayVPNService.getPackageName());
                    if (launchIntentForPackage != null) {
                        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    PendingIntent activity = PendingIntent.getActivity(xrayVPNService, 1, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    i_2 builder = new i_2(xrayVPNService, str);
                    builder.H.icon = v2RayConfig2.notificationIcon;
                    builder.e = i_2.c(v2RayConfig2.notificationTitle);
                    builder.f = i_2.c(v2RayConfig2.autoDisconnectMessage);
                    builder.g = activity;
                    builder.k = Notification.PRIORITY_HIGH;
                    builder.d(Notification.FLAG_AUTO_CANCEL, true);
                    Notification notification = builder.b();
                    Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
                    Object systemService = xrayVPNService.getSystemService("notification");
                    NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
                    if (notificationManager != null) {
                        // Posted under id 2, so a later notice replaces this one instead of
                        // stacking.
                        notificationManager.notify(2, notification);
                    }
                }
                // Stopping goes through an intent carrying STOP_SERVICE, and the return skips the
                // status broadcast below for this tick.
                Intent intent2 = new Intent(xrayVPNService, XrayVPNService.class);
                intent2.putExtra("COMMAND", ServiceAction.STOP_SERVICE);
                xrayVPNService.startService(intent2);
                return;
            }
        }
        // Refresh the traffic statistics on a background thread every few ticks.
        if (XrayCoreManager.statsQueryCountdown <= 0) {
            // If a previous query is still running, the countdown is not reset and keeps falling
            // below zero, so a new query starts on the first tick after the running one clears
            // statsQueryInProgress.
            if (!XrayCoreManager.statsQueryInProgress) {
                XrayCoreManager.statsQueryCountdown = 3;
                XrayCoreManager.statsQueryInProgress = true;
                new Thread(new ServiceTask(0, this.service)).start();
            }
        }
        // Runs on every tick, including the one that reset the countdown: 3 becomes 2 at once,
        // then 1, then 0, so a query starts every third tick.
        XrayCoreManager.statsQueryCountdown--;
        V2RayState v2RayState = NativeExecResolver.state;
        Intent intent3 = new Intent("com.wisecodex.flutter_v2ray.xray.V2RAY_CONNECTION_INFO");
        intent3.putExtra("STATE", v2RayState);
        intent3.putExtra("DURATION", String.valueOf(elapsedSeconds));
        // The four trafficStats slots are read, in order, as upload speed, download speed, upload
        // total and download total.
        intent3.putExtra("UPLOAD_SPEED", XrayCoreManager.trafficStats[0]);
        intent3.putExtra("DOWNLOAD_SPEED", XrayCoreManager.trafficStats[1]);
        intent3.putExtra("UPLOAD_TRAFFIC", XrayCoreManager.trafficStats[2]);
        intent3.putExtra("DOWNLOAD_TRAFFIC", XrayCoreManager.trafficStats[3]);
        // REMAINING_TIME is left out when no countdown runs, so receivers have to treat it as
        // optional.
        if (XrayCoreManager.autoDisconnectEnabled && XrayCoreManager.remainingSeconds >= 0) {
            intent3.putExtra("REMAINING_TIME", String.valueOf(XrayCoreManager.remainingSeconds));
        }
        this.service.sendBroadcast(intent3);
    }

    /**
     * commit writes synchronously, so the timestamp is stored before the stop command is sent.
     */
    private static void saveAutoDisconnectTimestamp(Context context) {
        context.getSharedPreferences("flutter_v2ray_prefs", Context.MODE_MULTI_PROCESS).edit().putLong("auto_disconnect_timestamp", System.currentTimeMillis()).commit();
        Log.d("XrayCoreManager", "Auto-disconnect timestamp saved to SharedPreferences (Synced)");
    }
}
