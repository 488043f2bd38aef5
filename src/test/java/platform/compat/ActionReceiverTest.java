/*
 * Checks the app's broadcast-driven parts under Robolectric: the Flutter status stream fed by the
 * running service, the quick settings tile following V2RayState broadcasts, and the WebView
 * activity closing on its action. Tests share static state through NativeExecResolver.state and
 * the core manager, which tearDown resets after each test.
 */
package platform.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import app.xray.core.NativeExecResolver;
import app.xray.core.ServiceAction;
import app.xray.core.V2RayState;

import com.v2rayplus.client.V2RayTileService;
import com.wisecodex.flutter_v2ray.xray.service.XrayVPNService;

import config.V2RayConfig;

import example.Device;
import example.VpnBuilderShadow;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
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
public class ActionReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resetting the static state keeps a connected state or a live core from leaking into the
        // next test.
        XrayCoreManager.stopCore();
        NativeExecResolver.state = V2RayState.V2RAY_DISCONNECTED;
    }

    private void broadcast(Intent intent) {
        // Receivers run only when the main looper idles, so idling here lets each assertion see
        // the broadcast's effect.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusStreamPassesTheServiceStatusUntilCancelled() throws Exception {
        Device.installCore(app, null);
        List<Object> events = new ArrayList<>();
        StatusStreamHandler stream = new StatusStreamHandler(app);
        stream.onListen(null, events::add);
        V2RayConfig config = new V2RayConfig();
        config.fullJsonConfig = Files.readString(Path.of("src/test/java/example/config.json"));
        config.autoDisconnectSeconds = 60;
        XrayVPNService service = Robolectric.setupService(XrayVPNService.class);
        service.onStartCommand(Device.command(app, ServiceAction.START_SERVICE, config), 0, 1);
        Device.run(service, 300);
        // The first event is an 8-item list: five "0" strings, the CONNECTING state, then two
        // nulls.
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "CONNECTING", null, null), events.get(0));
        // Unchecked cast, since events arrive as Object; items 5 and 6 of the second event are
        // CONNECTED and 60, the configured autoDisconnectSeconds.
        List<String> connected = (List<String>) events.get(1);
        assertEquals(List.of("CONNECTED", "60"), connected.subList(5, 7));
        // The count is taken before cancelling; 1100 ms more of pumping must add nothing once
        // onCancel detaches the sink.
        int received = events.size();
        stream.onCancel(null);
        Device.run(service, 1100);
        assertEquals(received, events.size());
    }

    @Test
    public void tileFollowsTheState() {
        // The tile's first state comes from this static field, not from a broadcast.
        NativeExecResolver.state = V2RayState.V2RAY_CONNECTED;
        V2RayTileService service = Robolectric.setupService(V2RayTileService.class);
        service.onStartListening();
        shadowOf(Looper.getMainLooper()).idle();
        Tile tile = service.getQsTile();
        assertEquals(List.of(Tile.STATE_ACTIVE, "Connected"), List.of(tile.getState(), tile.getSubtitle()));
        // One Intent is reused, and each putExtra replaces the STATE extra before the next
        // broadcast.
        Intent status = new Intent(XrayVPNService.STATUS_ACTION);
        broadcast(status.putExtra("STATE", V2RayState.V2RAY_CONNECTING));
        assertEquals(List.of(Tile.STATE_ACTIVE, "Connecting"), List.of(tile.getState(), tile.getSubtitle()));
        broadcast(status.putExtra("STATE", V2RayState.V2RAY_AUTO_DISCONNECTED));
        assertEquals(List.of(Tile.STATE_INACTIVE, "Disconnected"), List.of(tile.getState(), tile.getSubtitle()));
        service.onStopListening();
        // After onStopListening the tile ignores STATUS_ACTION, so CONNECTED leaves it inactive.
        broadcast(status.putExtra("STATE", V2RayState.V2RAY_CONNECTED));
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
    }

    @Test
    public void webViewClosesOnItsAction() {
        Activity activity = Robolectric.setupActivity(WebViewActivity.class);
        // An unrelated action must not finish the activity; only the literal "close action" does.
        broadcast(new Intent("other action"));
        assertFalse(activity.isFinishing());
        broadcast(new Intent("close action"));
        assertTrue(activity.isFinishing());
    }
}
