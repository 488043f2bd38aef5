/*
 * Checks that SequentialExecutor runs tasks one at a time, in submission order, on a delegate, and
 * that MainThreadExecutor hands work to the main looper. The delegate here is a list, so the test
 * decides when each submitted worker runs.
 */
package executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.*;
import java.util.concurrent.RejectedExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {
    List<Runnable> pool = new ArrayList<>();
    List<Integer> ran = new ArrayList<>();

    @Test
    public void runsInOrderOnDelegatePastThrowingTask() {
        var ex = new SequentialExecutor(pool::add);
        ex.execute(() -> ran.add(1));
        ex.execute(() -> {
            ran.add(2);
            throw new IllegalStateException();
        });
        ex.execute(() -> ran.add(3));
        // nothing runs before the delegate does, and one worker drains all three
        assertEquals(List.of(), ran);
        assertEquals(1, pool.size());
        // Running the worker does not let task 2's exception out, and task 3 still runs after it.
        pool.remove(0).run();
        // Submitted after the queue emptied, so a new worker must reach the pool, else the next
        // remove(0) fails.
        ex.execute(() -> ran.add(4));
        pool.remove(0).run();
        assertEquals(List.of(1, 2, 3, 4), ran);
    }

    @Test
    public void rejectionIsRethrownAndTaskDropped() {
        boolean[] reject = {true};
        var ex = new SequentialExecutor(r -> {
            if (reject[0]) throw new RejectedExecutionException();
            pool.add(r);
        });
        assertThrows(RejectedExecutionException.class, () -> ex.execute(() -> ran.add(1)));
        reject[0] = false;
        ex.execute(() -> ran.add(2));
        // Only 2 runs: the rejected task was dropped, not left queued for the next worker.
        pool.remove(0).run();
        assertEquals(List.of(2), ran);
    }

    @Test
    public void mainThreadExecutorRunsOnMainLooper() throws Exception {
        Thread[] ranOn = {null};
        var poster = new Thread(() -> MainThreadExecutor.INSTANCE.execute(() -> ranOn[0] = Thread.currentThread()));
        poster.start();
        poster.join();
        // Robolectric's main looper holds posted work until it is idled.
        assertNull(ranOn[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
