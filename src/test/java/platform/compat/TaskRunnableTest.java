/*
 * Exercises TaskRunnable, which picks its work from an integer kind and applies it to the payload
 * it was built with. Each test builds a payload, mostly an object with public fields, and runs the
 * matching kind through a fresh TaskRunnable. It then checks the resulting fields, files,
 * preferences or messages.
 */
package platform.compat;

import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.google.firebase.messaging.FirebaseMessaging;
import compat.CompatCallback;
import emoji.FontMetadataLoader;
import engine.*;
import instances.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import messaging.*;
import metadata.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import prefs.PrefsQueue;
import serial.SerialQueue;
import session.SessionMetadata;
import work.WorkTracker;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context app = RuntimeEnvironment.getApplication();
    List<Object> got = new ArrayList<>();

    static void run(int kind, Object payload) {
        new TaskRunnable(kind, payload).run();
    }

    File f(String path) {
        return new File(tmp.getRoot(), path);
    }

    @Test
    public void trackerWorkRunsOnSerialExecutor() {
        // The delegate records itself and runs inline, so the order in got shows one hand-off
        // wrapping both pending tasks.
        var t = new WorkTracker(new taskexec.SerialTaskExecutor(r -> {
            got.add("delegate");
            r.run();
        }));
        t.pending.addAll(List.of(() -> got.add("a"), () -> got.add("b")));
        run(1, t);
        assertEquals(List.of("delegate", "a", "b"), got);
    }

    @Test
    public void markedMetadataIsWrittenOnce() throws Exception {
        var s = new SessionMetadata("s", new MetadataStore(tmp.getRoot()));
        // True marks the value as changed; kind 2 writes it, and the second run below writing
        // nothing shows the first run cleared the mark.
        s.userId.set("u1", true);
        run(2, s);
        assertEquals("{\"userId\":\"u1\"}", Files.readString(f("s/user-data.json").toPath()));
        f("s/user-data.json").delete();
        run(2, s);
        assertFalse(f("s/user-data.json").exists());

        // With true as the second argument the keys go to internal-keys.json, not keys.json, and
        // the write clears both the mark and pendingWrite.
        var k = new KeysMap(s, true);
        k.entries.getReference().values.put("k", "v");
        k.entries.set(k.entries.getReference(), true);
        k.pendingWrite.set(() -> {});
        run(3, k);
        assertEquals("{\"k\":\"v\"}", Files.readString(f("s/internal-keys.json").toPath()));
        assertFalse(f("s/keys.json").exists() || k.entries.isMarked());
        assertNull(k.pendingWrite.get());
    }

    @Test
    public void serialQueueRunsOneTaskPerPass() {
        List<Runnable> scheduled = new ArrayList<>();
        var q = new SerialQueue(scheduled::add);
        q.queue.addAll(List.of(() -> got.add(1), () -> got.add(2)));
        // Kind 4 runs only the head task and schedules one follow-up pass; that pass runs task 2
        // and, with the queue empty, schedules nothing.
        run(4, q);
        assertEquals(List.of(1), got);
        scheduled.remove(0).run();
        assertEquals(List.of(1, 2), got);
        assertEquals(List.of(), scheduled);
    }

    @Test
    public void emojiFontLoadsOrFails() throws Exception {
        File font = tmp.newFile();
        // A 32-byte big-endian font with one table record at 12 whose tag readMetadata matches.
        // readMetadata takes offset 28 from byte 20 and length 4 from byte 24, so its slice is
        // bytes 28 to 32, 4 remaining.
        var b = java.nio.ByteBuffer.allocate(32).putInt(0x10000).putShort((short) 1);
        Files.write(font.toPath(), b.putInt(12, 0x6D657461).putInt(20, 28).putInt(24, 4).array());
        var cb = new CompatCallback();
        var l = new FontMetadataLoader(app, font, cb);
        run(5, l);
        assertEquals(4, cb.loaded.metadata.remaining());
        // On success and on failure alike, the loader drops its callback reference.
        assertNull(l.callback);

        cb = new CompatCallback();
        l = new FontMetadataLoader(app, f("none"), cb);
        run(5, l);
        assertNull(cb.loaded);
        assertEquals("fetchFonts result is not OK. (1)", cb.failure.getMessage());
        assertNull(l.callback);
    }

    @Test
    public void smallDelegatingKinds() {
        var jni = new FlutterJNI();
        run(6, new FontPrefetchTask(new FlutterLoader(jni)));
        assertTrue(jni.prefetched);
        var geo = new io.flutter.plugin.platform.o_2();
        run(11, geo);
        assertEquals(false, geo.value);
        run(13, new bridge.DeferredCall(() -> got.add(13)));
        assertEquals(List.of(13), got);
        var r = new ServiceIntentRequest(new Intent());
        run(9, r);
        assertTrue(r.completion.isDone());
    }

    static String state(ProcessLifecycleOwner o) {
        return o.registry.currentState + " " + o.pauseSent + " " + o.stopSent;
    }

    @Test
    public void lifecyclePauseThenStop() {
        var o = new ProcessLifecycleOwner();
        o.resumedCounter = 1;
        // nothing started, but no pause sent yet: no stop either
        run(7, o);
        assertEquals("INITIALIZED false false", state(o));
        // Once resumed drops to 0 with one activity started, a pause goes out, and the registry
        // jumps to ON_PAUSE's target state, STARTED.
        o.resumedCounter = 0;
        o.startedCounter = 1;
        run(7, o);
        assertEquals("STARTED true false", state(o));
        // With nothing started and a pause already sent, a stop follows, and ON_STOP targets
        // CREATED.
        o.startedCounter = 0;
        run(7, o);
        assertEquals("CREATED true true", state(o));
    }

    @Test
    public void prefsQueueIsStored() {
        var p = app.getSharedPreferences("q", 0);
        var q = new PrefsQueue(p, "key", ";");
        q.items.addAll(List.of("a", "b"));
        run(8, q);
        // Each item is written followed by the separator, the last one included: a and b with ";"
        // give "a;b;".
        assertEquals("a;b;", p.getString("key", null));
    }

    static void release(InstanceManager m, long id) {
        // Mimics a collected instance: one reference is registered in all three maps under id,
        // then enqueued on the manager's reference queue as the collector would do.
        var ref = new IdentifiedReference(m, m.referenceQueue);
        m.identifiers.put(ref, id);
        m.weakInstances.put(id, ref);
        m.strongInstances.put(id, m);
        ref.enqueue();
    }

    @Test
    public void releasedInstanceIsDropped() {
        var m = new InstanceManager(new finalization.FinalizationListener(
                new InstanceManagerApi((ch, msg, reply) -> got.addAll(List.of(ch, msg, reply)))));
        // Removes the cleanup the manager scheduled on its own, so only the explicit kind-10 run
        // below does the first cleanup.
        m.handler.removeCallbacks(m.cleanupRunnable);
        release(m, 7);
        run(10, m);
        assertTrue(m.identifiers.isEmpty() && m.weakInstances.isEmpty() && m.strongInstances.isEmpty());
        String ch = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference";
        // The messenger lambda adds channel, message and reply, three items per send, so the first
        // send fills indices 0 to 2.
        assertEquals(List.of(ch, List.of(7L)), got.subList(0, 2));
        var reply = (dispatch.DispatchRunnable) got.get(2);
        reply.run();
        assertTrue(((replies.ReplyCallback) reply.payload).arrived);

        // reposted itself; once stopped it neither cleans nor reposts
        var looper = shadowOf(Looper.getMainLooper());
        release(m, 8);
        // Advancing by one interval runs the reposted cleanup, whose send of [8] lands at indices
        // 3 to 5.
        looper.idleFor(m.cleanupInterval, MILLISECONDS);
        assertEquals(List.of(8L), got.get(4));
        m.stopped = true;
        release(m, 9);
        looper.idleFor(m.cleanupInterval, MILLISECONDS);
        // Still 6 items: the stopped manager sent nothing for id 9 and left no cleanup queued.
        assertEquals(6, got.size());
        assertFalse(m.handler.hasCallbacks(m.cleanupRunnable));
    }

    @Test
    public void autoInitSyncsOnlyWhenEnabled() {
        var fm = new FirebaseMessaging();
        var s = new AutoInitState(fm, false);
        // The same task runs twice, and enabled is read at run time.
        var task = new TaskRunnable(Map.entry(new AutoInitListener(s), 1), new markers.EntryMarker());
        task.run();
        assertEquals(0, fm.tokenSyncStarts);
        s.enabled = true;
        task.run();
        assertEquals(1, fm.tokenSyncStarts);
    }
}
