/*
 * Static wrappers around single Android platform calls. They fill inset types on a
 * WindowInsets.Builder, create a GPU-usable RGBA ImageReader, put the Xray VPN service in the
 * foreground, mark the VPN unmetered, set or clear the notification delegate, and turn on TLS
 * session tickets. Every method passes its arguments straight through and keeps no state.
 */
package platform.compat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ServiceInfo;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.net.VpnService;
import android.net.ssl.SSLSockets;
import android.view.WindowInsets;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import javax.net.ssl.SSLSocket;

public abstract class PlatformApiHelper {
    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static ImageReader createImageReader(int width, int height) {
        // RGBA_8888 with at most 3 images acquired at once. Buffers can be both sampled as GPU
        // textures and rendered into by the GPU.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    public static void applyMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void startVpnForeground(XrayVPNService service, Notification notification) {
        // Uses notification id 1 and the special-use foreground service type. The given
        // notification stays shown while the service runs in the foreground.
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);

    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static void setUnmetered(VpnService.Builder builder) {
        // The VPN network is reported as not metered.
        builder.setMetered(false);
    }

    public static void setGmsNotificationDelegate(NotificationManager notificationManager) {
        // Lets the named package post notifications on this app's behalf.
        // clearNotificationDelegate undoes this by passing null.
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearNotificationDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(null);
    }
    public static void enableSessionTickets(SSLSocket socket) {
        // Lets TLS resumption use session tickets on this socket.
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
