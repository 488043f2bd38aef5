/*
 * Brings the VPN up and down on commands carried by intents. connect copies the geo assets, finds
 * the core binary, establishes the interface, starts the core with a thread that waits for its
 * output to end, and then goes foreground with a timer. disconnect undoes this. Shared state lives
 * in static fields of NativeExecResolver and XrayCoreManager, and state changes are broadcast
 * under STATUS_ACTION with an optional error.
 */
package com.wisecodex.flutter_v2ray.xray.service;

import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.xray.core.GeoAssetCopier;
import app.xray.core.NativeExecResolver;
import app.xray.core.ResolvedExec;
import app.xray.core.ServiceAction;
import app.xray.core.V2RayState;

import config.V2RayConfig;

import executors.MainThreadExecutor;

import java.io.IOException;
import java.net.InetAddress;

import platform.compat.IntentExtrasHelper;
import platform.compat.PlatformApiHelper;

import xray.support.AutoDisconnectTimer;
import xray.support.ServiceTask;
import xray.support.XrayCoreManager;

/**
 * The VPN: runs the Xray core as a child process behind a VPN interface and reports its status
 * by broadcast. Commands arrive as the COMMAND and V2RAY_CONFIG extras.
 */
public final class XrayVPNService extends VpnService {
    public static final String STATUS_ACTION = "com.wisecodex.flutter_v2ray.xray.V2RAY_CONNECTION_INFO";
    private static final String TAG = "XrayVPNService";

    private ParcelFileDescriptor tunnel;
    private AutoDisconnectTimer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which is how the system restarts a sticky service, and an intent without
        // COMMAND both go to a ServiceTask on a new thread: 1 for null, 2 otherwise. The tests
        // show this either reconnects with the stored config or stops.
        if (intent == null || !intent.hasExtra("COMMAND")) {
            new Thread(new ServiceTask(intent == null ? 1 : 2, this)).start();
            return START_STICKY;
        }
        ServiceAction command;
        V2RayConfig config;
        // From API 33 the extras are read through IntentExtrasHelper, and older releases use
        // getSerializableExtra directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            command = (ServiceAction) IntentExtrasHelper.getCommand(intent);
            config = (V2RayConfig) IntentExtrasHelper.getV2RayConfig(intent);
        } else {
            command = (ServiceAction) intent.getSerializableExtra("COMMAND");
            config = (V2RayConfig) intent.getSerializableExtra("V2RAY_CONFIG");
        }
        switch (command) {
            case START_SERVICE -> connect(config);
            case STOP_SERVICE -> {
                disconnect(null);
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            }
            case RESTART_SERVICE -> {
                // Read before disconnect, so a restart intent without a config reuses the stored
                // one.
                V2RayConfig current = NativeExecResolver.currentConfig;
                disconnect(null);
                connect(config != null ? config : current);
            }
            case UPDATE_AUTO_DISCONNECT -> {
                NativeExecResolver.currentConfig = config;
                // timer is non-null only while connected, because disconnect clears it. An update
                // while the VPN is down only stores the config for the next connect.
                if (timer != null) {
                    timer.cancel();
                    startTimer(config);
                }
            }
        }
        return START_STICKY;
    }

    /** Connects again with the last config, or stops when there is none. */
    public void restartWithoutCommand(String reason) {
        Log.i(TAG, "start without command: " + reason);
        V2RayConfig config = NativeExecResolver.currentConfig;
        // config is read on the calling thread, while connect or stopSelf runs on the main thread.
        MainThreadExecutor.INSTANCE.execute(() -> {
            if (config != null) {
                connect(config);
            } else {
                stopSelf();
            }
        });
    }

    @Override
    public void onRevoke() {
        disconnect(null);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        // Skipping an already disconnected service avoids a second DISCONNECTED broadcast.
        if (NativeExecResolver.state != V2RayState.V2RAY_DISCONNECTED) {
            disconnect(null);
        }
        super.onDestroy();
    }

    private void connect(V2RayConfig config) {
        NativeExecResolver.currentConfig = config;
        // CONNECTING is stored and broadcast before any slow step. CONNECTED is stored only after
        // every step below succeeds.
        NativeExecResolver.state = V2RayState.V2RAY_CONNECTING;
        sendStatus(null);
        try {
            GeoAssetCopier.instance.copyGeoAssets(this);
            ResolvedExec resolved = NativeExecResolver.resolve(this);
            if (resolved == null) {
                fail(NativeExecResolver.lastError);
                return;
            }
            Builder builder = new Builder();
            builder.setSession(config.notificationTitle);
            builder.addAddress(InetAddress.getByName("10.10.14.1"), 30);
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
            builder.setMtu(1500);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PlatformApiHelper.setUnmetered(builder);
            }
            // establish returns null when the app has not been prepared for VPN use.
            tunnel = builder.establish();
            if (tunnel == null) {
                fail("VPN interface could not be established");
                return;
            }
            Process core = XrayCoreManager.startCore(this, resolved, config.fullJsonConfig);
            // The watcher blocks until the core's output closes. stopCore clears
            // XrayCoreManager.process first, so after a deliberate stop or restart the check below
            // is false and no failure is reported.
            new Thread(() -> {
                XrayCoreManager.readOutput(core);
                MainThreadExecutor.INSTANCE.execute(() -> {
                    // Still the current core: it ended without a disconnect.
                    if (XrayCoreManager.process == core) {
                        fail(XrayCoreManager.lastError);
                    }
                });
            }).start();
        } catch (Exception e) {
            // A failure after establish still closes the tunnel, since fail goes through
            // disconnect.
            fail(e.toString());
            return;
        }
        NativeExecResolver.state = V2RayState.V2RAY_CONNECTED;
        startTimer(config);
        Notification notification = XrayCoreManager.buildNotification(this, config);
        // From API 34 the foreground start goes through PlatformApiHelper. Before that id 1 is
        // used, the same id that updateNotification later replaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PlatformApiHelper.startVpnForeground(this, notification);
        } else {
            startForeground(1, notification);
        }
    }

    /** The timer sends the status every second and fires auto-disconnect. */
    private void startTimer(V2RayConfig config) {
        // With 0 seconds the flag is off, but a timer is still created and started.
        XrayCoreManager.autoDisconnectEnabled = config.autoDisconnectSeconds > 0;
        XrayCoreManager.remainingSeconds = config.autoDisconnectSeconds;
        timer = new AutoDisconnectTimer(config.autoDisconnectSeconds, this);
        timer.start();
    }

    private void fail(String message) {
        Log.e(TAG, "connect failed: " + message);
        disconnect(message);
        stopSelf();
    }

    private void disconnect(String error) {
        // The timer is cancelled first so no status tick runs during teardown. The core is stopped
        // before the interface is closed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        XrayCoreManager.stopCore();
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the VPN interface", e);
            }
            tunnel = null;
        }
        // error is null on an ordinary stop and carries the message when fail is the caller.
        NativeExecResolver.state = V2RayState.V2RAY_DISCONNECTED;
        sendStatus(error);
    }

    private void sendStatus(String error) {
        Intent intent = new Intent(STATUS_ACTION);
        intent.putExtra("STATE", NativeExecResolver.state);
        intent.putExtra("ERROR", error);
        sendBroadcast(intent);
    }
}
