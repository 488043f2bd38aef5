package executors;

/**
 * Runs a task under an identity of its own (equality is not overridden).
 */
public final class WrappedTask implements Runnable {
    public final Runnable task;
    public final int kind;

    public WrappedTask(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.task.run();
    }
}
