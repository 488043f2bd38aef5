/*
 * Drives XrayVPNService end to end under Robolectric with a shadowed VPN builder and a core
 * installed by the Device helper, collecting each status broadcast through a StatusStreamHandler.
 * Each status is a list of strings. The assertions read index 0 as a counter that starts at 0, 1
 * and 2 as speeds, 3 and 4 as traffic totals, 5 as the state, 6 as the remaining auto-disconnect
 * time and 7 as the error. Static state in NativeExecResolver and XrayCoreManager outlives a test,
 * so tearDown resets it.
 */
package com.wisecodex.flutter_v2ray.xray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.xray.core.NativeExecResolver;
import app.xray.core.ServiceAction;
import app.xray.core.V2RayState;

import config.V2RayConfig;

import example.Device;
import example.VpnBuilderShadow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vpnplugin.StatusStreamHandler;

import xray.support.XrayCoreManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnBuilderShadow.class)
public class XrayVPNServiceTest {
    private final List<List<String>> statuses = new ArrayList<>();
    private String json;
    private Application app;
    private File lib;
    private XrayVPNService service;

    @Before
    public void setUp() throws Exception {
        json = Files.readString(Path.of("src/test/java/example/config.json"));
        app = RuntimeEnvironment.getApplication();
        lib = Device.installCore(app, null);
        // Registered before the service is created, so the first CONNECTING broadcast is captured.
        new StatusStreamHandler(app).onListen(null, status -> statuses.add((List<String>) status));
        service = Robolectric.setupService(XrayVPNService.class);
    }

    @After
    public void tearDown() {
        // Otherwise the core process and the static state would leak into the next test.
        XrayCoreManager.stopCore();
        NativeExecResolver.state = V2RayState.V2RAY_DISCONNECTED;
        NativeExecResolver.currentConfig = null;
    }

    private V2RayConfig config(String fullJson, int seconds) {
        V2RayConfig config = new V2RayConfig();
        config.fullJsonConfig = fullJson;
        config.notificationTitle = "VPN";
        config.autoDisconnectSeconds = seconds;
        return config;
    }

    private void send(ServiceAction action, V2RayConfig config, long millis) throws Exception {
        service.onStartCommand(Device.command(app, action, config), 0, 1);
        Device.run(service, millis);
    }

    private List<String> last() {
        return statuses.get(statuses.size() - 1);
    }

    private String notificationText(int id) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Within 2200 ms one CONNECTING status is followed by at least two later ones, the first with
     * counter 0. With auto-disconnect off, index 6 is null and the notification reads Connected.
     */
    @Test
    public void startRunsTheCoreAndReportsEverySecond() throws Exception {
        send(ServiceAction.START_SERVICE, config(json, 0), 2200);
        assertTrue(XrayCoreManager.process.isAlive());
        assertEquals(json, Files.readString(new File(app.getFilesDir(), "config.json").toPath()));
        assertTrue(new File(app.getFilesDir(), "geosite.dat").isFile());
        assertTrue(XrayCoreManager.lastLogLine.endsWith("started"));
        assertEquals("CONNECTING", statuses.get(0).get(5));
        List<List<String>> connected = statuses.subList(1, statuses.size());
        assertTrue(connected.size() >= 2);
        assertEquals(List.of("0", "CONNECTED"), List.of(connected.get(0).get(0), connected.get(0).get(5)));
        assertTrue(Integer.parseInt(last().get(0)) >= 1);
        assertNull(last().get(6));
        assertEquals("Connected", notificationText(1));
    }

    /**
     * waitFor proves the process really ended, not just that the field was cleared.
     */
    @Test
    public void stopEndsTheCoreAndTheService() throws Exception {
        send(ServiceAction.START_SERVICE, config(json, 0), 300);
        Process core = XrayCoreManager.process;
        send(ServiceAction.STOP_SERVICE, null, 100);
        assertTrue(core.waitFor(5, TimeUnit.SECONDS));
        assertEquals("DISCONNECTED", last().get(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Changing the port string gives a different config, so the rewritten config.json shows the
     * new one was used. The old process ends and a live new one replaces it.
     */
    @Test
    public void restartRunsTheNewConfig() throws Exception {
        send(ServiceAction.START_SERVICE, config(json, 0), 300);
        Process old = XrayCoreManager.process;
        String changed = json.replace("10808", "10809");
        send(ServiceAction.RESTART_SERVICE, config(changed, 0), 300);
        assertTrue(old.waitFor(5, TimeUnit.SECONDS));
        assertNotSame(old, XrayCoreManager.process);
        assertTrue(XrayCoreManager.process.isAlive());
        assertEquals(changed, Files.readString(new File(app.getFilesDir(), "config.json").toPath()));
        assertEquals("CONNECTED", last().get(5));
    }

    /**
     * Raising the limit to 100 s while connected restarts the timer, which reports at least 98
     * after about a second. Setting it back to 0 clears index 6, and the VPN stays connected.
     */
    @Test
    public void updateAutoDisconnectChangesTheRemainingTime() throws Exception {
        send(ServiceAction.START_SERVICE, config(json, 0), 300);
        send(ServiceAction.UPDATE_AUTO_DISCONNECT, config(json, 100), 1100);
        assertTrue(Integer.parseInt(last().get(6)) >= 98);
        send(ServiceAction.UPDATE_AUTO_DISCONNECT, config(json, 0), 1100);
        assertNull(last().get(6));
        assertEquals("CONNECTED", last().get(5));
    }

    /**
     * With 1 s and notice 1, AUTO_DISCONNECTED is reported and DISCONNECTED follows. A timestamp
     * no older than the start is saved, notification 2 carries the message, the service stops
     * itself and the core is gone.
     */
    @Test
    public void autoDisconnectSavesNoticesAndStops() throws Exception {
        long before = System.currentTimeMillis();
        V2RayConfig config = config(json, 1);
        config.autoDisconnectNotice = 1;
        config.autoDisconnectMessage = "Time is up";
        send(ServiceAction.START_SERVICE, config, 2500);
        List<String> states = statuses.stream().map(status -> status.get(5)).toList();
        int fired = states.indexOf("AUTO_DISCONNECTED");
        assertEquals("DISCONNECTED", states.get(fired + 1));
        assertTrue(app.getSharedPreferences("flutter_v2ray_prefs", 0).getLong("auto_disconnect_timestamp", 0) >= before);
        assertEquals("Time is up", notificationText(2));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(XrayCoreManager.process);
    }

    /**
     * 100 seconds format as 01:40, and the text stays in the 01: range while fewer than 41 seconds
     * have passed.
     */
    @Test
    public void notificationShowsTheRemainingTime() throws Exception {
        V2RayConfig config = config(json, 100);
        config.showRemainingTime = true;
        send(ServiceAction.START_SERVICE, config, 1200);
        assertTrue(notificationText(1).startsWith("Disconnects in 01:"));
    }

    /**
     * The stats file holds an outbound uplink of 3000 given as a string, a downlink of 5000 and an
     * inbound counter of 7. The totals come out as 3000 and 5000, which shows the inbound is
     * skipped and the string is read as a number. Both speeds are positive.
     */
    @Test
    public void trafficComesFromTheStatsApi() throws Exception {
        Files.writeString(lib.toPath().resolve("stats.json"), "{\"stat\":[{\"name\":\"outbound>>>proxy>>>traffic>>>uplink\",\"value\":\"3000\"},"
                + "{\"name\":\"outbound>>>proxy>>>traffic>>>downlink\",\"value\":5000},{\"name\":\"inbound>>>api>>>traffic>>>uplink\",\"value\":7}]}");
        send(ServiceAction.START_SERVICE, config(json, 0), 1500);
        assertEquals(List.of("3000", "5000"), last().subList(3, 5));
        assertTrue(Long.parseLong(last().get(1)) > 0 && Long.parseLong(last().get(2)) > 0);
    }

    @Test
    public void startWithoutCommandReconnectsOrStops() throws Exception {
        // A null intent with a stored config reconnects.
        NativeExecResolver.currentConfig = config(json, 0);
        service.onStartCommand(null, 0, 1);
        Device.run(service, 500);
        assertTrue(XrayCoreManager.process.isAlive());
        assertEquals(V2RayState.V2RAY_CONNECTED, NativeExecResolver.state);
        // tearDown clears the stored config, so the second start, an intent without COMMAND, has
        // nothing to reconnect to and stops.
        tearDown();
        XrayVPNService fresh = Robolectric.setupService(XrayVPNService.class);
        fresh.onStartCommand(new Intent(app, XrayVPNService.class), 0, 1);
        Device.run(fresh, 300);
        assertTrue(shadowOf(fresh).isStoppedBySelf());
        assertNull(XrayCoreManager.process);
    }

    /**
     * With a config that has no outbounds, the reported error equals XrayCoreManager.lastError and
     * the log shows an error line. When the native folder path does not exist, the resolver fails
     * instead and its message differs from the core's last error.
     */
    @Test
    public void failedStartsReportTheError() throws Exception {
        send(ServiceAction.START_SERVICE, config("{\"inbounds\": []}", 0), 500);
        assertEquals("DISCONNECTED", last().get(5));
        assertTrue(last().get(7).startsWith("no outbounds in "));
        assertEquals(last().get(7), XrayCoreManager.lastError);
        assertTrue(XrayCoreManager.lastLogLine.contains("[Error]"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        app.getApplicationInfo().nativeLibraryDir = lib + "/missing";
        send(ServiceAction.START_SERVICE, config(json, 0), 100);
        assertTrue(last().get(7).startsWith("libxray.so unavailable; nativeDir=" + lib + "/missing"));
        assertFalse(last().get(7).equals(XrayCoreManager.lastError));
    }
}
