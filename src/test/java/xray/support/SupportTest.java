/*
 * Checks helpers whose result depends on a constructor kind, plus intent and broadcast wrappers
 * and a per-thread value. ConfigProvider and XrayLogHandler are each built with an int kind or a
 * typed argument, then invoked, and the test checks the returned objects. The wrappers are checked
 * against typed and mistyped extras and a real receiver.
 */
package xray.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.BroadcastOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.xray.core.ServiceAction;
import app.xray.core.V2RayState;
import config.V2RayConfig;
import platform.compat.BroadcastHelper;
import platform.compat.IntentExtrasHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void configProviderKinds() {
        // Kind 0 builds a q_2 whose fields differ from the p_2 defaults: only H2_PRIOR_KNOWLEDGE
        // instead of HTTP_1_1, 0 instead of 10000 in r, s and t, and f false instead of true.
        V3.q_2 client = (V3.q_2) new ConfigProvider(0).invoke();
        assertEquals(List.of(V3.r_2.H2_PRIOR_KNOWLEDGE), client.o);
        assertEquals(List.of(0, 0, 0), List.of(client.r, client.s, client.t));
        assertFalse(client.f);
        assertEquals(33554432, new ConfigProvider(1).invoke());
        assertSame(R3.k_2.a, new ConfigProvider(2).invoke());
        // An R3.m argument gives the same shared empty array as kind 2.
        assertSame(R3.k_2.a, new ConfigProvider(new R3.m()).invoke());
        assertEquals(1, ((e3.b_2) new ConfigProvider(3).invoke()).a);
        assertEquals(0, ((f3.c_2) new ConfigProvider(4).invoke()).a);
        assertEquals(1, ((f3.c_2) new ConfigProvider(5).invoke()).a);
        assertSame(j2.A_2.a, ((R3.h_2) new ConfigProvider(6).invoke()).a);
    }

    @Test
    public void logHandlerKinds() {
        D3.t t = new D3.t();
        // Kind 1 hands back its argument only when it is a D3.t and otherwise returns null.
        assertSame(t, new XrayLogHandler(1).invoke(t));
        assertNull(new XrayLogHandler(1).invoke("x"));

        // Today's date as X1.k_2.b formats it: the UTC calendar day of the current time.
        String today = X1.k_2.b(System.currentTimeMillis());
        N.e_2 a = new N.e_2("a"), b = new N.e_2("b"), c = new N.e_2("c");
        N.b_2 prefs = new N.b_2();
        prefs.e(a, Set.of(today, "2000-01-01"));
        prefs.e(b, Set.of("2000-01-01"));
        prefs.e(c, "text");
        // Trace: a keeps only today, b loses its only old date and is removed, the non-set c is
        // untouched, and the count key is set to 1L.
        assertNull(new XrayLogHandler(new X1.k_2()).invoke(prefs));
        assertEquals(Set.of(today), prefs.m.get(a));
        assertFalse(prefs.m.containsKey(b));
        assertEquals("text", prefs.m.get(c));
        assertEquals(1L, prefs.m.get(X1.k_2.c));

        // nothing kept: the stale set and the counter both go
        N.b_2 stale = new N.b_2();
        stale.e(b, Set.of("2000-01-01"));
        stale.e(X1.k_2.c, 3L);
        new XrayLogHandler(2).invoke(stale);
        assertTrue(stale.m.isEmpty());

        // Kinds 3 to 6 return null for any plain object.
        for (int kind = 3; kind <= 6; kind++) {
            assertNull(new XrayLogHandler(kind).invoke(new Object()));
        }
        // Kind 7 maps this exception to the fixed value m2.k_2.b.
        assertSame(m2.k_2.b, new XrayLogHandler(7).invoke(new J.b_2("corrupt")));
    }

    @Test
    public void platformWrappers() {
        V2RayConfig config = new V2RayConfig();
        Intent typed = new Intent().putExtra("COMMAND", ServiceAction.STOP_SERVICE)
                .putExtra("V2RAY_CONFIG", config).putExtra("STATE", V2RayState.V2RAY_CONNECTED);
        assertEquals(ServiceAction.STOP_SERVICE, IntentExtrasHelper.getCommand(typed));
        assertSame(config, IntentExtrasHelper.getV2RayConfig(typed));
        assertEquals(V2RayState.V2RAY_CONNECTED, IntentExtrasHelper.getSerializableState(typed));
        Intent wrong = new Intent().putExtra("COMMAND", V2RayState.V2RAY_CONNECTED)
                .putExtra("V2RAY_CONFIG", ServiceAction.START_SERVICE).putExtra("STATE", ServiceAction.STOP_SERVICE);
        // Extras of the wrong enum or type give null rather than a cast failure.
        assertNull(IntentExtrasHelper.getCommand(wrong));
        assertNull(IntentExtrasHelper.getV2RayConfig(wrong));
        assertNull(IntentExtrasHelper.getSerializableState(wrong));

        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        // Android 14 requires an exported or not-exported flag here; not-exported still receives
        // the app's own broadcast.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("test.PING"), Context.RECEIVER_NOT_EXPORTED);
        BroadcastOptions options = BroadcastHelper.enableShareIdentity(BroadcastOptions.makeBasic());
        assertTrue(options.isShareIdentityEnabled());
        BroadcastHelper.sendBroadcastWithOptions(context, new Intent("test.PING"), options.toBundle());
        // Delivery happens when the main looper idles, so received stays empty until this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("test.PING"), received);
    }

    @Test
    public void processThreadLocalStartsAtZero() throws InterruptedException {
        ProcessThreadLocal local = new ProcessThreadLocal(new ProcessSupplier());
        // Starts at 0 on the creating thread and, as checked below, on a fresh thread too.
        assertEquals(0, local.get());
        AtomicReference<Object> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(local.get()));
        thread.start();
        thread.join();
        assertEquals(0, other.get());
    }
}
