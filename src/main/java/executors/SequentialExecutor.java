/*
 * Runs submitted tasks one after another on a delegate executor. Tasks go into a deque that also
 * serves as the lock, and the single drainRunnable is handed to the delegate only when no drain is
 * already pending or active. The state and runSequence fields, changed under that lock, coordinate
 * this handoff with the drain.
 */
package executors;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

public final class SequentialExecutor implements Executor {
    public static final Logger LOG = Logger.getLogger(SequentialExecutor.class.getName());
    public final Executor delegate;
    public final ArrayDeque tasks;
    /**
     * State codes used here: 1 at construction, 2 while drainRunnable is being handed to the
     * delegate, 3 once that handoff finished with nothing changed, and 4 treated like 3.
     */
    public int state;
    public long runSequence;
    public final QueueWorker drainRunnable;

    public SequentialExecutor(Executor executor) {
        this.tasks = new ArrayDeque();
        this.state = 1;
        this.runSequence = 0L;
        this.drainRunnable = new QueueWorker(this);
        Preconditions.checkNotNull(executor);
        this.delegate = executor;
    }

    @Override
    public final void execute(Runnable runnable) {
        Preconditions.checkNotNull(runnable);
        long sequence;
        WrappedTask wrappedTask;
        synchronized (this.tasks) {
            // States 3 and 4: a worker is already pending or active and will pick the task up.
            if (this.state == 4 || this.state == 3) {
                this.tasks.add(runnable);
                return;
            }
            // Snapshot taken under the lock and compared after the handoff, to tell whether the
            // drain has already moved on.
            sequence = this.runSequence;
            wrappedTask = new WrappedTask(runnable, 0);
            this.tasks.add(wrappedTask);
            this.state = 2;
        }
        try {
            this.delegate.execute(this.drainRunnable);
        } catch (RuntimeException | Error error) {
            synchronized (this.tasks) {
                // Take the task back out if the worker never got scheduled.
                boolean removed = (this.state == 1 || this.state == 2) && this.tasks.removeLastOccurrence(wrappedTask);
                // A RejectedExecutionException is swallowed only when the task was no longer in
                // the deque, since a drain already took it. Otherwise, or for any other error, the
                // caller sees the throw.
                if (!(error instanceof RejectedExecutionException) || removed) {
                    throw error;
                }
                return;
            }
        }
        if (this.state != 2) {
            return;
        }
        synchronized (this.tasks) {
            // State moves from 2 to 3 only if nothing changed during the handoff. A changed
            // runSequence or state means the drain already updated it, so it is left alone.
            if (this.runSequence == sequence && this.state == 2) {
                this.state = 3;
            }
        }
    }

    @Override
    public final String toString() {
        return "SequentialExecutor@" + System.identityHashCode(this) + "{" + this.delegate + "}";
    }
}
