// Stand-in for a Firebase serial executor.
package serial;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import platform.compat.TaskRunnable;

public class SerialQueue implements Executor {
    public Executor executor;
    public ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public AtomicBoolean running = new AtomicBoolean();
    public SerialQueue(Executor executor) { this.executor = executor; }

    @Override
    public void execute(Runnable task) { queue.offer(task); executor.execute(new TaskRunnable(4, this)); }
}
