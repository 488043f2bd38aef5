package vpnplugin;

import android.content.Context;
import android.content.IntentFilter;

import bridge.StatusSink;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import platform.compat.ActionReceiver;

/**
 * The Flutter status stream: while listened to, each status broadcast of the VPN service reaches
 * the sink as a list.
 */
public final class StatusStreamHandler {
    public final Context context;
    public StatusSink statusSink;
    private ActionReceiver receiver;

    public StatusStreamHandler(Context context) {
        this.context = context;
    }

    public void onListen(Object arguments, StatusSink sink) {
        statusSink = sink;
        receiver = new ActionReceiver(1, this);
        context.registerReceiver(receiver, new IntentFilter(XrayVPNService.STATUS_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    public void onCancel(Object arguments) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        statusSink = null;
    }
}
