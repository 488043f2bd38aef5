/*
 * Drives the VPN service once under Robolectric, printing each status the Flutter stream would get
 * alongside the app's log. Device installs the core, a printing sink subscribes to
 * StatusStreamHandler, and a config built from system properties starts the service. Device.run
 * then pumps real time on the main looper. A service that has not stopped itself by then is sent a
 * stop and pumped 100 ms more.
 */
package example;

import android.app.Application;

import app.xray.core.ServiceAction;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import config.V2RayConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import vpnplugin.StatusStreamHandler;

/**
 * Starts the app with Robolectric as the device and prints every status the Flutter side would
 * get, with the app's log: mvn -q test -Dtest=StartApp -Dconfig=FILE -Dseconds=AUTO_DISCONNECT -Drun=SECONDS [-Dstats=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnBuilderShadow.class)
public class StartApp {
    /**
     * Set by the sink on every status, so at the end it holds the last one, or null if none
     * arrived.
     */
    private Object lastStatus;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Device.installCore(app, System.getProperty("stats"));
        new StatusStreamHandler(app).onListen(null, status -> {
            System.out.println("status " + status);
            lastStatus = status;
        });
        V2RayConfig config = new V2RayConfig();
        config.fullJsonConfig = Files.readString(Path.of(System.getProperty("config", "src/test/java/example/config.json")));
        config.notificationTitle = "VPN";
        // An unset -Dseconds gives 0; the message below reuses it, so -Dseconds=30 reads
        // "Disconnected after 30 s".
        config.autoDisconnectSeconds = Integer.getInteger("seconds", 0);
        config.showRemainingTime = true;
        config.autoDisconnectNotice = 1;
        config.autoDisconnectMessage = "Disconnected after " + config.autoDisconnectSeconds + " s";
        XrayVPNService service = Robolectric.setupService(XrayVPNService.class);
        service.onStartCommand(Device.command(app, ServiceAction.START_SERVICE, config), 0, 1);
        // -Drun defaults to 5 seconds, i.e. 5000 ms of pumping.
        Device.run(service, Integer.getInteger("run", 5) * 1000L);
        if (!Shadows.shadowOf(service).isStoppedBySelf()) {
            service.onStartCommand(Device.command(app, ServiceAction.STOP_SERVICE, null), 0, 1);
            Device.run(service, 100);
        }
        System.out.println("last status " + lastStatus);
    }
}
