/*
 * Holds the running core's state in static fields shared by the VPN service, its timer and the
 * tests, along with the steps around it. startCore writes the config and launches the process,
 * readOutput drains its output line by line until it ends, and stopCore kills it.
 * queryTrafficStats runs the same binary's stats query. The notification helpers build the
 * foreground notice from the auto-disconnect fields.
 */
package xray.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import app.xray.core.NativeExecResolver;
import app.xray.core.ResolvedExec;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import config.V2RayConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;

import kotlin.io.ByteStreamsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import r.i_2;

/**
 * Shared state of the running Xray core: its process, timing, auto-disconnect, traffic counters
 * and last log lines, with the helpers that start and stop it.
 */
public abstract class XrayCoreManager {
    private static final String TAG = "XrayCoreManager";
    private static final String CHANNEL_ID = "xray_vpn";

    /**
     * Null whenever no core runs. connect's watcher compares against it to tell a core that ended
     * by itself from one that was stopped.
     */
    public static Process process;
    public static long startTime;
    public static boolean autoDisconnectEnabled;
    public static int remainingSeconds;
    public static int statsQueryCountdown;
    public static boolean statsQueryInProgress;
    /** Upload speed, download speed, upload total, download total. */
    public static long[] trafficStats = new long[4];
    public static String lastLogLine;
    public static String lastError;
    public static ResolvedExec executable;
    private static long lastStatsTime;

    /**
     * Writes the config to filesDir and starts the core on it, with the geo assets' folder as
     * XRAY_LOCATION_ASSET and stderr merged into stdout.
     */
    public static Process startCore(XrayVPNService service, ResolvedExec resolved, String json) throws Exception {
        // The same config.json is overwritten on every start, and the tests read it back after a
        // restart.
        File configFile = new File(service.getFilesDir(), "config.json");
        try (FileOutputStream out = new FileOutputStream(configFile)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ProcessBuilder builder = new ProcessBuilder(NativeExecResolver.buildLaunchCommand(resolved, "run", "-c", configFile.getAbsolutePath()));
        // The geo assets are copied into filesDir, so pointing the asset location there lets the
        // core find them.
        builder.environment().put("XRAY_LOCATION_ASSET", service.getFilesDir().getAbsolutePath());
        // Kept so queryTrafficStats can launch the same binary, through the linker when needed.
        executable = resolved;
        process = builder.redirectErrorStream(true).start();
        // Timing and counters restart with each core, so speeds are never computed against a
        // previous run.
        startTime = System.currentTimeMillis();
        lastStatsTime = startTime;
        statsQueryCountdown = 0;
        trafficStats = new long[4];
        return process;
    }

    /** Hands every output line to the log handler until the core ends. */
    public static void readOutput(Process core) {
        XrayLogHandler handler = new XrayLogHandler(0);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(core.getInputStream(), StandardCharsets.UTF_8))) {
            // readLine blocks until a line or the end of the stream arrives, and the stream ends
            // when the process exits or is destroyed. This loop therefore lasts as long as the
            // core.
            for (String line; (line = reader.readLine()) != null; ) {
                handler.invoke(line);
            }
        } catch (Exception e) {
            Log.w(TAG, "core output closed", e);
        }
    }

    public static void stopCore() {
        // process is cleared before destroy, so a watcher that wakes when the output closes
        // already sees a different value.
        Process core = process;
        process = null;
        if (core != null) {
            core.destroy();
        }
        trafficStats = new long[4];
    }

    public static String createNotificationChannel(XrayVPNService service, String name) {
        // Channels exist only from Android 8.0. Earlier releases get the id back without a channel
        // being created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    /** The foreground notification; its text gives the remaining time while auto-disconnect is on. */
    public static Notification buildNotification(XrayVPNService service, V2RayConfig config) {
        i_2 builder = new i_2(service, createNotificationChannel(service, config.notificationTitle));
        builder.H.icon = config.notificationIcon;
        builder.e = i_2.c(config.notificationTitle);
        // Remaining seconds are clamped at 0 and formatted as mm:ss, so 100 gives "Disconnects in
        // 01:40". Unless both the flag and showRemainingTime are set, the text is just Connected.
        builder.f = i_2.c(autoDisconnectEnabled && config.showRemainingTime
                ? "Disconnects in " + DateUtils.formatElapsedTime(Math.max(remainingSeconds, 0)) : "Connected");
        builder.d(Notification.FLAG_ONGOING_EVENT, true);
        return builder.b();
    }

    public static void updateNotification(XrayVPNService service, V2RayConfig config) {
        // Id 1 matches the foreground notification, so this replaces it rather than adding a
        // second one.
        service.getSystemService(NotificationManager.class).notify(1, buildNotification(service, config));
    }

    /**
     * Asks the core's stats API (the inbound tagged as api.tag) for the traffic counters; returns
     * speeds since the last query and totals. A config without api, or a failed query, keeps the
     * last values.
     */
    public static long[] queryTrafficStats(XrayVPNService service) {
        try {
            JSONObject config = new JSONObject(NativeExecResolver.currentConfig.fullJsonConfig);
            JSONObject api = config.optJSONObject("api");
            JSONArray inbounds = config.optJSONArray("inbounds");
            String server = null;
            for (int i = 0; api != null && inbounds != null && i < inbounds.length(); i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                if (api.optString("tag").equals(inbound.optString("tag"))) {
                    server = inbound.optString("listen", "127.0.0.1") + ":" + inbound.getInt("port");
                }
            }
            if (server == null || executable == null) {
                // The current array itself is returned, not a copy.
                return trafficStats;
            }
            Process query = new ProcessBuilder(NativeExecResolver.buildLaunchCommand(executable, "api", "statsquery", "--server=" + server))
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteStreamsKt.copyTo(query.getInputStream(), output, 8192);
            // A non-zero exit throws, so the catch below logs the output and returns the last
            // values.
            if (query.waitFor() != 0) {
                throw new IllegalStateException("statsquery: " + output);
            }
            JSONArray stats = new JSONObject(output.toString("UTF-8")).optJSONArray("stat");
            long uplink = 0;
            long downlink = 0;
            for (int i = 0; stats != null && i < stats.length(); i++) {
                JSONObject stat = stats.getJSONObject(i);
                String name = stat.optString("name");
                // Only outbound counters are summed, so the api inbound's own traffic is left out.
                // optLong also reads values given as numeric strings.
                if (!name.startsWith("outbound>>>")) {
                    continue;
                }
                if (name.endsWith(">>>traffic>>>uplink")) {
                    uplink += stat.optLong("value");
                } else if (name.endsWith(">>>traffic>>>downlink")) {
                    downlink += stat.optLong("value");
                }
            }
            long now = System.currentTimeMillis();
            // A floor of 1 ms keeps the division defined when two queries land in the same
            // millisecond.
            long millis = Math.max(now - lastStatsTime, 1);
            long[] last = trafficStats;
            lastStatsTime = now;
            // Speeds are byte deltas per second, clamped at 0 when totals drop. For example, a
            // last uplink of 1000 and a new one of 4000 read 1500 ms later give 3000 * 1000 / 1500
            // = 2000. trafficStats itself is not updated here.
            return new long[]{Math.max(uplink - last[2], 0) * 1000 / millis, Math.max(downlink - last[3], 0) * 1000 / millis, uplink, downlink};
        } catch (Exception e) {
            Log.w(TAG, "traffic stats query failed", e);
            return trafficStats;
        }
    }
}
