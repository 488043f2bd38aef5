// Stand-in for a library dispatch runnable.
package dispatch;

import replies.ReplyCallback;
import work.WorkTracker;

public class DispatchRunnable implements Runnable {
    public int kind;
    public Object payload;
    public DispatchRunnable(int kind, Object payload) { this.kind = kind; this.payload = payload; }

    @Override
    public void run() {
        if (kind == 5) {
            Runnable work;
            while ((work = ((WorkTracker) payload).pending.poll()) != null) work.run();
        } else if (kind == 18) { ((ReplyCallback) payload).run(); }
    }
}
