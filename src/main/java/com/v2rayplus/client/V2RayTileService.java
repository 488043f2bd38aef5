/*
 * Keeps a quick-settings tile in step with the VPN. While the tile is listening, a non-exported
 * receiver is registered for the service's status broadcast and a task is posted to the main
 * thread. refresh reads the shared state and updateTile paints it.
 */
package com.v2rayplus.client;

import android.content.IntentFilter;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.xray.core.NativeExecResolver;
import app.xray.core.V2RayState;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import executors.MainThreadExecutor;

import platform.compat.ActionReceiver;
import platform.compat.TaskRunnable;

/**
 * Quick-settings tile showing the VPN's state while it is listening.
 */
public final class V2RayTileService extends TileService {
    private ActionReceiver receiver;

    @Override
    public void onStartListening() {
        super.onStartListening();
        receiver = new ActionReceiver(0, this);
        registerReceiver(receiver, new IntentFilter(XrayVPNService.STATUS_ACTION), RECEIVER_NOT_EXPORTED);
        MainThreadExecutor.INSTANCE.execute(new TaskRunnable(0, this));
    }

    @Override
    public void onStopListening() {
        // The null check makes a stop without a matching start, or a second stop, do nothing.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onStopListening();
    }

    public void refresh() {
        V2RayState state = NativeExecResolver.state;
        // Connecting also counts as active, so the tile turns on at once and only the subtitle
        // tells Connecting from Connected.
        boolean connected = state == V2RayState.V2RAY_CONNECTED;
        updateTile(connected || state == V2RayState.V2RAY_CONNECTING, connected);
    }

    public void updateTile(boolean active, boolean connected) {
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        tile.setState(active ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setSubtitle(connected ? "Connected" : active ? "Connecting" : "Disconnected");
        tile.updateTile();
    }
}
