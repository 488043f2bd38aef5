// Stand-in for a library task executor.
package tasks;

public interface TaskExecutor {
    void submit(Runnable task);
}
