// Stand-in for a library work tracker.
package work;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import tasks.TaskExecutor;

public class WorkTracker {
    public TaskExecutor taskExecutor;
    public Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    public WorkTracker(TaskExecutor taskExecutor) { this.taskExecutor = taskExecutor; }
}
