// Stand-in for a library serial task executor.
package taskexec;

import executors.SequentialExecutor;
import java.util.concurrent.Executor;
import tasks.TaskExecutor;

public class SerialTaskExecutor implements TaskExecutor {
    public SequentialExecutor executor;
    public SerialTaskExecutor(Executor executor) { this.executor = new SequentialExecutor(executor); }

    @Override
    public void submit(Runnable task) { executor.execute(task); }
}
