package executors;

import java.util.logging.Level;

/**
 * The drain loop of a SequentialExecutor: runs its queued tasks one at a time until the queue is
 * empty.
 */
public final class QueueWorker implements Runnable {
    public final SequentialExecutor executor;

    public QueueWorker(SequentialExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final void run() {
        synchronized (this.executor.tasks) {
            // Another worker is already draining.
            if (this.executor.state == 4) {
                return;
            }
            this.executor.state = 4;
            this.executor.runSequence++;
        }
        while (true) {
            Runnable task;
            synchronized (this.executor.tasks) {
                task = (Runnable) this.executor.tasks.poll();
                if (task == null) {
                    this.executor.state = 1;
                    return;
                }
            }
            // Tasks run outside the lock; one that throws is logged and the loop goes on.
            try {
                task.run();
            } catch (RuntimeException e) {
                SequentialExecutor.LOG.log(Level.SEVERE, "Exception while executing runnable " + task, e);
            }
        }
    }
}
