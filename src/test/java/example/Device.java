package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.xray.core.ServiceAction;

import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import config.V2RayConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The host's part of running the app under Robolectric. */
public final class Device {
    private Device() {
    }

    /** Puts the stand-in core into the native library dir as libxray.so, with an optional stats file. */
    public static File installCore(Application app, String statsFile) throws Exception {
        File dir = Files.createTempDirectory(Path.of("target"), "lib").toFile();
        Path core = dir.toPath().resolve("libxray.so");
        Files.copy(Path.of("stubs/xray/xray"), core);
        core.toFile().setExecutable(true);
        if (statsFile != null) {
            Files.copy(Path.of(statsFile), dir.toPath().resolve("stats.json"), StandardCopyOption.REPLACE_EXISTING);
        }
        app.getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        return dir;
    }

    public static Intent command(Application app, ServiceAction action, V2RayConfig config) {
        return new Intent(app, XrayVPNService.class).putExtra("COMMAND", action).putExtra("V2RAY_CONFIG", config);
    }

    /** Lets real time pass on the main looper, delivering each service start the app asks for. */
    public static void run(XrayVPNService service, long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long passed = 0;
        while (passed < millis) {
            Thread.sleep(20);
            long now = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
            passed = now;
            for (Intent next; (next = shadowOf(service.getApplication()).getNextStartedService()) != null; ) {
                service.onStartCommand(next, 0, 1);
            }
        }
    }
}
